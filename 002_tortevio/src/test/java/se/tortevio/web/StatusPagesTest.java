/*
 * Exercises the status pages under /control through MockMvc: the alert list and its history, the
 * report list and report generation, the log level settings and the log viewer. Each test gets a
 * session from a login post and sends it with every later request. Each test then checks the JSON,
 * the model, the forwarded JSP or the form object the request left as an attribute. Two tests
 * depend on state outside the requests: Swedish texts put into ResourceService, and a log file
 * written into ../R3Server/logs and deleted in a finally block.
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import se.tortevio.resources.ResourceService;
import se.tortevio.struts.actionForms.LogActionForm;
import se.tortevio.struts.actionForms.LogsActionForm;

class StatusPagesTest extends WebTestSupport {

    @Test
    void alertsKeepTheMostSevereOfEachNameAndCanBeRemoved() throws Exception {
        MockHttpSession session = login();
        // A second administrator session fetches the list now, before anything is deleted, so that
        // its delete of index 1 later refers to a list that has already changed.
        MockHttpSession other = login();
        mvc.perform(getControl("/alerts").session(other));
        // The first listing holds exactly two alerts: a disabled Infrastructure alert at index 0
        // and a WARNING linking to /control/backup at index 1.
        mvc.perform(getControl("/alerts").session(session))
                .andExpect(jsonPath("$[0].name").value("Infrastructure"))
                .andExpect(jsonPath("$[0].disabled").value(true))
                .andExpect(jsonPath("$[1].severity").value("WARNING"))
                .andExpect(jsonPath("$[1].url").value("/control/backup"))
                .andExpect(jsonPath("$", hasSize(2)));
        // Deleting index 1 (the WARNING) answers 204. The next listing shows at index 1 an INFO
        // alert that was not listed before, so the list had held it back while the WARNING was
        // present.
        mvc.perform(control(delete("/control/alerts/delete/1")).session(session)).andExpect(status().isNoContent());
        mvc.perform(getControl("/alerts").session(session))
                .andExpect(jsonPath("$[1].severity").value("INFO"))
                .andExpect(jsonPath("$[1].description").value("An unknown error occurred."));
        // The other user deletes the alert shown to them, which is gone already; the list stays.
        mvc.perform(control(delete("/control/alerts/delete/1")).session(other)).andExpect(status().isNoContent());
        // After the second session's delete, index 1 still holds the INFO alert, so that delete
        // removed nothing further.
        mvc.perform(getControl("/alerts").session(session)).andExpect(jsonPath("$[1].severity").value("INFO"));
        // The history counts three alerts, one more than the two in the live list after the
        // delete, and it is labelled as covering 30 days.
        mvc.perform(getControl("/alerts/history").session(session))
                .andExpect(forwardedUrl("/jsp/AlertHistory.jsp"))
                .andExpect(model().attribute("historySince", "Alerts of the last 30 days."))
                .andExpect(model().attribute("alerts", hasSize(3)));
    }

    @Test
    void reportsAreListedAndGenerated() throws Exception {
        MockHttpSession session = login();
        // Exactly one report, named store, is offered.
        mvc.perform(getControl("/Reports").session(session))
                .andExpect(model().attribute("reports", List.of("store")));
        // A known report name answers 200 with a body ending in .pdf.
        mvc.perform(postControl("/Reports/generateReport").param("reportName", "store").session(session))
                .andExpect(status().isOk()).andExpect(content().string(endsWith(".pdf")));
        // An unknown name answers 500 with a fixed text rather than an empty body.
        mvc.perform(postControl("/Reports/generateReport").param("reportName", "unknown").session(session))
                .andExpect(status().isInternalServerError())
                .andExpect(content().string("The report could not be generated."));
    }

    @Test
    void logSettingsAreSavedAndLabelledInTheUsersLanguage() throws Exception {
        // Sets the Swedish label for loglevel.error before logging in, so that the labels read
        // later can only be Fel if they follow the session's language.
        Properties swedish = new Properties();
        swedish.setProperty("loglevel.error", "Fel");
        context.getBean(ResourceService.class).updateResources(swedish, new Locale("sv"));
        // Logs in by hand instead of through login() because that helper sends no language
        // parameter.
        MockHttpSession session = (MockHttpSession) mvc.perform(postControl("/login")
                .param("username", "admin").param("password", "admin").param("language", "sv")).andReturn().getRequest().getSession();

        // settingsUpdate=true marks this post as a save; the response forwards back to the
        // settings page.
        mvc.perform(postControl("/log").session(session).param("settingsUpdate", "true")
                .param("level", "debug").param("bsLevel", "warn"))
                .andExpect(forwardedUrl("/jsp/LogSettings.jsp"));
        // A separate GET reads the form back, so the levels checked below must have been stored,
        // not merely echoed from the post.
        LogActionForm form = (LogActionForm) mvc.perform(getControl("/log").session(session))
                .andReturn().getRequest().getAttribute("logActionForm");
        assertEquals("debug", form.getLevel());
        assertEquals("warn", form.getBsLevel());
        // The label at index 0 is the Swedish text set above for loglevel.error.
        assertEquals("Fel", form.getLogLevelLabels()[0]);
    }

    @Test
    void logViewerPagesThroughAFileOfTheLogFolder() throws Exception {
        // The path is relative to the working directory; mkdirs creates the folder when it does
        // not exist yet.
        File logs = new File("../R3Server/logs");
        logs.mkdirs();
        File file = new File(logs, "viewertest.log");
        // Five lines, so with two lines per page: page 1 is one and two, page 2 is three and four,
        // and page 3 is five.
        Files.write(file.toPath(), List.of("one", "two", "three", "four", "five"));
        try {
            MockHttpSession session = login();
            // Without parameters the viewer lists the subsystems, which include the file's name
            // without .log.
            LogsActionForm first = (LogsActionForm) mvc.perform(getControl("/ViewLogs").session(session))
                    .andExpect(forwardedUrl("/jsp/ViewLogs.jsp"))
                    .andReturn().getRequest().getAttribute("logsActionForm");
            assertTrue(first.getSubsystems().contains("viewertest"));

            // Page 2 at two lines per page, with criteria Bof, skips two lines and returns the
            // next two. Five lines give three page numbers.
            LogsActionForm page = (LogsActionForm) mvc.perform(getControl("/ViewLogs").session(session)
                            .param("subsystem", "viewertest").param("linesPerPage", "2").param("criteria", "Bof").param("page", "2"))
                    .andReturn().getRequest().getAttribute("logsActionForm");
            assertEquals(List.of("three", "four"), page.getErrorlogs());
            assertEquals(List.of("1", "2", "3"), page.getPages());

            // A subsystem named with ../ gives no lines, yet the form attribute is still set on
            // the request.
            LogsActionForm outside = (LogsActionForm) mvc.perform(getControl("/ViewLogs").session(session)
                            .param("subsystem", "../viewertest").param("linesPerPage", "2").param("criteria", "Bof"))
                    .andExpect(request().attribute("logsActionForm", org.hamcrest.Matchers.notNullValue()))
                    .andReturn().getRequest().getAttribute("logsActionForm");
            assertTrue(outside.getErrorlogs().isEmpty());
            // A subsystem with no file still forwards to the viewer page, with an empty list
            // instead of an error.
            LogsActionForm missing = (LogsActionForm) mvc.perform(getControl("/ViewLogs").session(session)
                            .param("subsystem", "nosuch").param("linesPerPage", "2").param("criteria", "Eof").param("criteriaValue", "1"))
                    .andExpect(forwardedUrl("/jsp/ViewLogs.jsp")).andReturn().getRequest().getAttribute("logsActionForm");
            assertTrue(missing.getErrorlogs().isEmpty());
        } finally {
            // Removes the file even when an assertion fails, so that it does not stay in the log
            // folder as a subsystem in later runs.
            file.delete();
        }
    }
}
