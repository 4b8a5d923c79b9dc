/*
 * Tests the version, server-command and server-status endpoints through MockMvc. Each test first
 * gets a session from login() and sends it with every request. Some steps change a system
 * parameter, and a finally block sets it back. Other steps leave files behind, such as the
 * diagnostics file, and the test then reads them from disk.
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import se.tortevio.basesupport.util.R3ServerFileUtil.R3Folder;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.web.service.SystemParametersService;

class ServerAndVersionsTest extends WebTestSupport {

    @Test
    void versionsOfTheServerItsPartsAndTheServletContainer() throws Exception {
        MockHttpSession session = login();
        // contains() requires exactly these three names in this order. The Java entry must match
        // the running JVM's java.version. The container entry reads "MockServletContext" because
        // requests run against Spring's mock servlet context.
        mvc.perform(getControl("/api/versions/utilities").session(session))
                .andExpect(jsonPath("$[*].name").value(org.hamcrest.Matchers.contains("esl-r3server", "Java", "Jetty")))
                .andExpect(jsonPath("$[1].version").value(System.getProperty("java.version")))
                .andExpect(jsonPath("$[2].version").value("MockServletContext"));
        // Exactly one server entry, whose version is the project version followed by " build " and
        // the build number.
        mvc.perform(getControl("/api/versions/server").session(session))
                .andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].version").value(startsWith("1.0-SNAPSHOT build ")));
        // The system version keeps the version and the build number apart, and the build number
        // must be exactly twelve digits.
        mvc.perform(getControl("/api/versions/system").session(session))
                .andExpect(jsonPath("$.version").value("1.0-SNAPSHOT"))
                .andExpect(jsonPath("$.buildNumber").value(org.hamcrest.Matchers.matchesPattern("\\d{12}")));
    }

    @Test
    void serverCommandsAndKeyCodeDigits() throws Exception {
        MockHttpSession session = login();
        mvc.perform(getControl("/api/server/ping").session(session)).andExpect(content().string("OK"));
        // Stores 12.34 as the key code, so the next query expects four digits and that same
        // default key code.
        mvc.perform(postControl("/api/server/update-key-code/12.34").session(session)).andExpect(status().isOk());
        mvc.perform(getControl("/api/server/num-key-code-digits").session(session))
                .andExpect(jsonPath("$.number").value("4")).andExpect(jsonPath("$.defaultKeyCode").value("12.34"));
        SystemParametersService parameters = context.getBean(SystemParametersService.class);
        // With this flag set to "true" the digit count drops to 2. The finally block puts "false"
        // back so the change does not reach other tests in the shared context.
        parameters.setSystemParameter(SystemParameters.SHOW_VIEW_SMARTTAG_ENABLE, "true");
        try {
            mvc.perform(getControl("/api/server/num-key-code-digits").session(session)).andExpect(jsonPath("$.number").value("2"));
        } finally {
            parameters.setSystemParameter(SystemParameters.SHOW_VIEW_SMARTTAG_ENABLE, "false");
        }
        // Each command is checked only for a 200 status.
        for (String command : new String[] {"restart", "refresh-all-esls", "forced-update", "force-recalibrate", "generate-diagnostics"}) {
            mvc.perform(postControl("/api/server/" + command).session(session)).andExpect(status().isOk());
        }
        // generate-diagnostics must have written this file. Reading it throws if the file is
        // absent, and its first line must begin with "Transmitting: ".
        File diagnostics = new File(R3Folder.PRICER_HOME.getFolder(), "R3Server/logs/diagnostics.txt");
        assertTrue(Files.readAllLines(diagnostics.toPath()).get(0).startsWith("Transmitting: "));
    }

    @Test
    void serverStatusKeepsToThePlaceholderWithoutTheCentralMonitorLicence() throws Exception {
        MockHttpSession session = login();
        // Calls twice to show that the second call still returns the placeholder: a build number
        // with the missing-licence suffix, -1 counts and no report names.
        for (int call = 0; call < 2; call++) {
            mvc.perform(getControl("/serverstatus").session(session))
                    .andExpect(jsonPath("$.systemVersion.buildNumber").value(org.hamcrest.Matchers.matchesPattern("\\d{12} CENTRAL MONITOR LICENSE MISSING")))
                    .andExpect(jsonPath("$.basicServerStatus.basestations").value(-1))
                    .andExpect(jsonPath("$.itemStatus.numberOfItems").value(-1))
                    .andExpect(jsonPath("$.reportNames", hasSize(0)));
        }
        mvc.perform(getControl("/serverstatus/generateReport/store").session(session))
                .andExpect(jsonPath("$.resultName").value(org.hamcrest.Matchers.endsWith(".pdf")));
        // An unknown report type gives a null resultName rather than an error status.
        mvc.perform(getControl("/serverstatus/generateReport/unknown").session(session))
                .andExpect(jsonPath("$.resultName").value((Object) null));
    }
}
