package se.tortevio.web;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class ServerAndVersionsTest extends WebTestSupport {

    @Test
    void versionsOfTheServerItsPartsAndTheServletContainer() throws Exception {
        MockHttpSession session = login();
        mvc.perform(getControl("/api/versions/utilities").session(session))
                .andExpect(jsonPath("$[*].name").value(org.hamcrest.Matchers.contains("esl-r3server", "Java", "Jetty")))
                .andExpect(jsonPath("$[1].version").value(System.getProperty("java.version")))
                .andExpect(jsonPath("$[2].version").value("MockServletContext"));
        mvc.perform(getControl("/api/versions/server").session(session))
                .andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].version").value(startsWith("1.0-SNAPSHOT build ")));
        mvc.perform(getControl("/api/versions/system").session(session))
                .andExpect(jsonPath("$.version").value("1.0-SNAPSHOT"))
                .andExpect(jsonPath("$.buildNumber").value(org.hamcrest.Matchers.matchesPattern("\\d{12}")));
    }
}
