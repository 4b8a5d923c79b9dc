// Stand-in for the ESL server's version information: the stand-in's own version and the Java
// version it runs on.
package se.tortevio.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

import lombok.Data;
import se.tortevio.basesupport.pojo.general.SystemVersion;

@Service
public class VersionUtilInternal {

    private static final String VERSION = "1.0-SNAPSHOT";

    @Data
    public static class VersionInfo {
        private final Map<String, String> allVersions;
    }

    public SystemVersion getSystemVersion() {
        return new SystemVersion(VERSION);
    }

    public VersionInfo getVersionInfo() {
        Map<String, String> versions = new LinkedHashMap<>();
        versions.put("esl-r3server", VERSION);
        versions.put("Java", System.getProperty("java.version"));
        return new VersionInfo(versions);
    }
}
