/*
 * Serves the desktop client launcher download page and the files the launcher needs. A signed-in
 * user can download the launcher binary that matches the OS path segment. The binary is read from
 * the eccl folder under the configured home directory and named after the running system version.
 * The user can also download a configuration file, built from a classpath Velocity template, that
 * holds the server address, the port, the user name and that user's persistent login token. The
 * supported launcher version is exposed as plain text.
 */
package se.tortevio.web.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.version.JarVersionParser;
import se.tortevio.util.VersionUtilInternal;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.service.WebLoginTokenService;
import se.tortevio.web.util.WebInstoreUIConfig;

@Controller
@RequestMapping("/ecc")
public class ClientLauncherController {

    private final WebLoginTokenService webLoginTokenService;
    private final WebInstoreUIConfig uiConfig;
    private final SystemParametersService systemParametersService;
    private final VersionUtilInternal versionUtil;

    @Autowired
    public ClientLauncherController(WebLoginTokenService webLoginTokenService, WebInstoreUIConfig uiConfig, SystemParametersService systemParametersService, VersionUtilInternal versionUtil) {
        this.webLoginTokenService = webLoginTokenService;
        this.uiConfig = uiConfig;
        this.systemParametersService = systemParametersService;
        this.versionUtil = versionUtil;
    }

    @RequestMapping(value = "")
    @Secured("ROLE_USER")
    public String index() {
        return "launchECC";
    }

    @RequestMapping(value = "/supportedVersion")
    public
    @ResponseBody
    String getSupportedVersion() {
        return JarVersionParser.getLauncherVersion();
    }

    @RequestMapping(value = "/launcher/{os}")
    @Secured("ROLE_USER")
    public String getLauncher(HttpServletResponse response, @PathVariable String os) throws IOException {

        // Only windows and linux map to an extension. Any other segment leaves it empty, so for os
        // mac and version 2.1 the lookup is for the fixed prefix followed by just 2.1.
        String ext = "";
        switch (os) {
            case "windows":
                ext = ".exe";
                break;
            case "linux":
                ext = ".sh";
                break;
            default:
                break;
        }

        // With version 2.1 and os windows this gives the fixed prefix followed by 2.1.exe. The
        // same name is offered to the browser and used to find the file on disk.
        String launcherFileName = "pricer-ecc-" + versionUtil.getSystemVersion().getVersion() + ext;
        response.setHeader("Pragma", "no-cache");
        response.setContentType("application/octet-stream");
        // We must set the Content-Disposition -header, so that the file name sticks
        response.setHeader("Content-Disposition", "attachment; filename=" + launcherFileName);

        // The stream is closed by try-with-resources. If the file does not exist,
        // FileNotFoundException propagates after the download headers have already been set.
        try (FileInputStream in = new FileInputStream(new File(new File(uiConfig.getPricerHome(), "eccl"), launcherFileName))) {
            IOUtils.copy(in, response.getOutputStream());
        }
        // Null is returned because the body has already been written directly to the response.
        return null;
    }

    @RequestMapping(value = "/launcherConfiguration")
    @Secured("ROLE_USER")
    public String getLauncherConfiguration(HttpServletRequest request, HttpServletResponse response) throws IOException {

        response.setContentType("text/plain");
        response.setHeader("Content-Disposition", "attachment; filename=pricer-eccl.cfg");
        response.setHeader("Pragma", "no-cache");

        // The name of the current authenticated user decides whose persistent token goes into the
        // file.
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();

        String username = auth.getName();
        String token = webLoginTokenService.getPersistentToken(username);

        String ipAddress = (String)systemParametersService.getSystemParameter(SystemParameters.LOCAL_IP_ADDRESS);
        // A configured local IP address is used first. When it is unset or empty, the address the
        // request arrived on is used instead, while the port always comes from the request.
        if(ipAddress == null || ipAddress.length() == 0) {
            ipAddress = request.getLocalAddr();
        }
        int port = request.getLocalPort();

        final PrintWriter writer = response.getWriter();
        createConfigurationFile(ipAddress, port, username, token, writer);
        // The writer is not closed here, so flushing is what pushes the merged template out to the
        // client.
        writer.flush();

        return null;
    }

    private void createConfigurationFile(String ipAddress, int port, String user, String token, Writer w) {
        // A new engine is built on every call and set to load templates from the classpath in
        // UTF-8. The properties are set before getTemplate so that the lookup goes through the
        // classpath loader.
        VelocityEngine ve = new VelocityEngine();
        ve.setProperty("resource.loader", "class");
        ve.setProperty("input.encoding", "UTF-8");
        ve.setProperty("output.encoding", "UTF-8");
        ve.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getCanonicalName());

        // These four keys are the names the template can reference. The port is stored as an int,
        // not a string.
        final VelocityContext context = new VelocityContext();
        context.put("ip", ipAddress);
        context.put("port", port);
        context.put("username", user);
        context.put("token", token);

        final Template t = ve.getTemplate("/pricer-eccl.cfg.vm", "UTF-8");
        t.merge(context, w);
    }

}
