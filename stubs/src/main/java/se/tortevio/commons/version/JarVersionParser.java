// Stand-in for the ESL server's version reader: the version of the stand-in's jar, and as build number
// the time it was built.
package se.tortevio.commons.version;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.tortevio.basesupport.pojo.general.VersionEntry;

public class JarVersionParser {

    public static String getR3ServerVersion() {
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

    public static String getBuildNumber() {
        try {
            File built = new File(JarVersionParser.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(built.lastModified()));
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<VersionEntry> getVersionsWithBuildNumber() {
        List<VersionEntry> versions = new ArrayList<>();
        versions.add(new VersionEntry("esl-r3server", getR3ServerVersion() + " build " + getBuildNumber()));
        return versions;
    }
}
