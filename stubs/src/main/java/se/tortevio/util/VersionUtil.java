// Stand-in for the ESL server's version lookup: the stand-in's own version and build, read afresh on
// each call.
package se.tortevio.util;

import se.tortevio.basesupport.pojo.general.SystemVersion;
import se.tortevio.commons.version.JarVersionParser;

public class VersionUtil {

    public SystemVersion getSystemVersion() {
        return new SystemVersion(JarVersionParser.getR3ServerVersion(), JarVersionParser.getBuildNumber());
    }
}
