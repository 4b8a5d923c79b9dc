/*
 * Serves version information under api/versions, and the class-level @Secured limits every
 * endpoint to ROLE_PAGE_VERSIONS. Utility versions come from VersionUtilInternal with the servlet
 * container's version added last. Server versions come from JarVersionParser, and the system
 * version comes from VersionUtilInternal.
 */
package se.tortevio.web.controller.api;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.general.SystemVersion;
import se.tortevio.basesupport.pojo.general.VersionEntry;
import se.tortevio.commons.version.JarVersionParser;
import se.tortevio.util.VersionUtilInternal;

@Controller
@RequestMapping("api/versions")
@Secured("ROLE_PAGE_VERSIONS")
public class VersionsController {
    private static final Logger log = LogManager.getLogger(VersionsController.class);

    private final VersionUtilInternal versionUtilInternal;

    public VersionsController(VersionUtilInternal versionUtilInternal) {
        this.versionUtilInternal = versionUtilInternal;
    }

    @GetMapping("/utilities")
    @ResponseBody
    public List<VersionEntry> getComponentsVersions(HttpServletRequest request) {
        List<VersionEntry> versions;

        // Any failure while reading the version info is logged and replaced by an empty list, so
        // the response still carries the Jetty entry.
        try {
            versions = versionUtilInternal.getVersionInfo().getAllVersionsAsVersionEntries();
        } catch (Exception e) {
            log.error("E18433 : Exception Occured while getting Versions", e);
            versions = new ArrayList<>();
        }

        String jettyVersion = request.getServletContext().getServerInfo();
        // Keeps the text after the first slash: for "name/1.2" indexOf gives 4 and the result is
        // "1.2". With no slash indexOf is -1, so substring(0) keeps the whole string.
        jettyVersion = jettyVersion.substring(jettyVersion.indexOf("/") + 1);
        versions.add(new VersionEntry("Jetty", jettyVersion));

        return versions;
    }

    @GetMapping("/server")
    @ResponseBody
    public List<VersionEntry> getServerComponentsVersions() {
        return JarVersionParser.getVersionsWithBuildNumber();
    }

    @GetMapping("/system")
    @ResponseBody
    public SystemVersion getSystemVersion() {
        return versionUtilInternal.getSystemVersion();
    }
}
