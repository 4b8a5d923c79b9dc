// Stand-in for the ESL server's version lookup with the versions of the parts it runs on: the server
// itself and Java. One bean serves both version lookups.
package se.tortevio.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.general.VersionEntry;
import se.tortevio.commons.version.JarVersionParser;

@Service
public class VersionUtilInternal extends VersionUtil {

    public VersionInfo getVersionInfo() {
        Map<String, String> versions = new LinkedHashMap<>();
        versions.put("esl-r3server", JarVersionParser.getR3ServerVersion());
        versions.put("Java", System.getProperty("java.version"));
        return new VersionInfo(versions);
    }

    public static class VersionInfo {
        private final Map<String, String> versions;

        VersionInfo(Map<String, String> versions) {
            this.versions = versions;
        }

        public Map<String, String> getAllVersions() {
            return versions;
        }

        public List<VersionEntry> getAllVersionsAsVersionEntries() {
            List<VersionEntry> entries = new ArrayList<>();
            versions.forEach((name, version) -> entries.add(new VersionEntry(name, version)));
            return entries;
        }
    }
}
