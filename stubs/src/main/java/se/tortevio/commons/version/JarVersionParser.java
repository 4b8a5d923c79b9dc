// Stand-in for the ESL server's version reader: the version of the stand-in's jar.
package se.tortevio.commons.version;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class JarVersionParser {

    private static String getR3ServerVersion() {
        String version = JarVersionParser.class.getPackage().getImplementationVersion();
        return version == null ? "1.0-SNAPSHOT" : version;
    }

    /**
     * The launcher served is the one made for the server's version.
     */
    public static String getLauncherVersion() {
        return getR3ServerVersion();
    }

    public static String getUrlEncodedR3ServerVersion() {
        return URLEncoder.encode(getR3ServerVersion(), StandardCharsets.UTF_8);
    }
}
