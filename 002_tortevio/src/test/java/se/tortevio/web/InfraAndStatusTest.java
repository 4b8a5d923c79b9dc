/*
 * Exercises the infrastructure and status pages with form-parameter requests under one logged-in
 * session. infra attaches alternating name and value strings as request parameters plus the stored
 * session, and post routes a path under /infra/ through postControl. Both helpers read the session
 * field, so each test has to call login before using them. The infrastructure test is a single
 * sequence in which later steps depend on earlier ones: base stations are created and updated,
 * shown, rebooted, stripped of a transceiver, given locations, grouped into link departments and
 * removed, and a full roaming finally changes the reported workload. The status test checks the
 * simple and advanced pages, the update details, a separately built StatusController and the paged
 * status map.
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import se.tortevio.web.controller.StatusController;

class InfraAndStatusTest extends WebTestSupport {

    /**
     * Set by each test from login(). It stays null until then, and the helpers below pass it to
     * every request.
     */
    private MockHttpSession session;

    /**
     * params is read in pairs, name then value, so ("bsName", "a", "bsAlias", "") adds bsName=a
     * and an empty bsAlias. An odd count makes params[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private ResultActions infra(MockHttpServletRequestBuilder request, String... params) throws Exception {
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request.session(session));
    }

    /**
     * The path is taken relative to /infra/, so post("basestation", ...) goes to
     * /infra/basestation.
     */
    private ResultActions post(String path, String... params) throws Exception {
        return infra(postControl("/infra/" + path), params);
    }

    @Test
    void baseStationsTransceiversAndLinkDepartments() throws Exception {
        session = login();
        // A lower-case name is accepted here, and A1 is refused as invalidName.
        post("basestation", "bsName", "a", "bsAddress", "10.0.0.1", "bsAlias", "").andExpect(content().string("success"));
        post("basestation", "bsName", "B", "bsAddress", "10.0.0.2", "bsAlias", "Back").andExpect(content().string("success"));
        post("basestation", "bsName", "A1", "bsAddress", "10.0.0.3", "bsAlias", "").andExpect(content().string("invalidName"));
        // b repeats an existing name (ignoring case) and also an existing address. The answer
        // bsNameExist shows that the name is checked before the address, which line C then checks
        // on its own.
        post("basestation", "bsName", "b", "bsAddress", "10.0.0.1", "bsAlias", "").andExpect(content().string("bsNameExist"));
        post("basestation", "bsName", "C", "bsAddress", "10.0.0.1", "bsAlias", "").andExpect(content().string("bsAddressExist"));
        // PUT updates the station found by name. The model below lists this station with alias
        // Aisle, and warningParam names A and B, so the lower-case a is held as A. The unknown Z
        // is answered invalidName, just as a bad name is on create.
        infra(control(put("/control/infra/basestation")), "bsName", "a", "bsAddress", "10.0.0.5", "bsAlias", "Aisle")
                .andExpect(content().string("success"));
        infra(control(put("/control/infra/basestation")), "bsName", "Z", "bsAddress", "10.0.0.6", "bsAlias", "")
                .andExpect(content().string("invalidName"));

        // contains requires exactly these two stations in this order, together with three
        // transceivers between them.
        infra(getControl("/infra"))
                .andExpect(forwardedUrl("/jsp/infraIndex.jsp"))
                .andExpect(model().attribute("basestations", contains(hasProperty("alias", is("Aisle")), hasProperty("name", is("B")))))
                .andExpect(model().attribute("transceivers", hasSize(3)))
                .andExpect(model().attribute("warningParam", "A, B"))
                .andExpect(model().attribute("pricerMsgResources", hasEntry("button.reboot", "Reboot")));

        // From here on, stations are addressed by their stored upper-case names.
        post("rebootBasestation", "bsName", "A").andExpect(jsonPath("$[0].lastCommand").value("reboot"));
        // Q is not one of the created stations, yet the response still carries three transceivers.
        post("infraHeavy", "bsName", "Q").andExpect(jsonPath("$.transceivers", hasSize(3)));
        // Removing the transceiver on port 1, cable 2 leaves T-A11 and T-B21, in that order.
        post("removeTrx", "bsName", "A", "portNum", "1", "cableIndex", "2", "hwid", "T-A12")
                .andExpect(jsonPath("$.transceivers[*].hwid").value(contains("T-A11", "T-B21")));
        // The body maps a transceiver hwid to its location. Only T-A11 is given one, so the reload
        // shows x 1.5 on the first transceiver and a null location on the second.
        mvc.perform(postControl("/infra/transceiverLocations").session(session).contentType(MediaType.APPLICATION_JSON)
                .content("{\"T-A11\": {\"position\": {\"x\": 1.5, \"y\": 2}}}")).andExpect(status().isOk());
        infra(getControl("/infra")).andExpect(model().attribute("transceivers", contains(
                hasProperty("location", hasProperty("position", hasProperty("x", is(1.5)))), hasProperty("location", is((Object) null)))));

        // Saved only with exactly one back-office department and none over INFRA_MAX_NO_TRX transceivers.
        post("linkDepartments", "A01-alias", "Front", "A01-backoffice", "", "A01-1-1", "", "B01-alias", "Back", "B01-2-1", "")
                .andExpect(jsonPath("$.status").value(""))
                .andExpect(jsonPath("$.linkDepartments[*].bsname").value(contains("A", "B")));
        // With no back-office parameter the save is refused, and status comes back as JSON null
        // instead of the empty string that a successful save returns.
        post("linkDepartments", "A01-alias", "Front").andExpect(jsonPath("$.status").value((Object) null));
        // Parameters named department-port-cable assign transceivers. Seventeen cables on port 1
        // exceed the limit, so the status names the error and the two departments saved earlier
        // come back unchanged.
        MockHttpServletRequestBuilder tooMany = postControl("/infra/linkDepartments").param("A01-alias", "").param("A01-backoffice", "");
        for (int cable = 1; cable <= 17; cable++) {
            tooMany.param("A01-1-" + cable, "");
        }
        infra(tooMany).andExpect(jsonPath("$.status").value("linkDepartmentHasTooManyTrx"))
                .andExpect(jsonPath("$.linkDepartments", hasSize(2)));
        // B cannot be removed while department B01 still refers to it, so the answer is Subcells.
        // Saving A01 alone drops B01, after which removal succeeds, and a repeated removal answers
        // nobs.
        post("removeBasestation", "bsName", "B").andExpect(content().string("Subcells"));
        post("linkDepartments", "A01-alias", "Front", "A01-backoffice", "").andExpect(jsonPath("$.linkDepartments[*].id").value(contains("A01")));
        post("removeBasestation", "bsName", "B").andExpect(content().string("success"));
        post("removeBasestation", "bsName", "B").andExpect(content().string("nobs"));

        // A full roaming leaves the transceivers of base station A transmitting at the licensed speed.
        infra(getControl("/status/simple/workload")).andExpect(content().string("READY"));
        // Only the status of the roaming call is checked; its effect is read from the workload
        // text before and after.
        infra(postControl("/api/server/full-roaming")).andExpect(status().isOk());
        infra(getControl("/status/simple/workload")).andExpect(content().string("SLOW"));
    }

    @Test
    void statusPages() throws Exception {
        session = login();
        // The speed-limit label and the per-date update counts, keyed by date strings, are
        // expectations fixed by the test data.
        infra(getControl("/status/simple"))
                .andExpect(forwardedUrl("/jsp/StatusSimple.jsp"))
                .andExpect(model().attribute("currentSpeedLimit", "Slow"))
                .andExpect(model().attribute("itemUpdatesList", Map.of("2099-01-02", 45L)));
        infra(getControl("/status/advanced"))
                .andExpect(forwardedUrl("/jsp/StatusAdvanced.jsp"))
                .andExpect(model().attribute("plannedUpdatesList", Map.of("2026-04-01", 1L)))
                .andExpect(model().attributeExists("backupJobs"));
        // Details come back as rows of time and count. A date not written in the zero-padded form
        // used above gives an empty list rather than an error.
        infra(getControl("/status/advanced/updateDetails"), "date", "2026-04-01").andExpect(jsonPath("$").value(contains(contains("00:00:00", 1))));
        infra(getControl("/status/advanced/updateDetails"), "date", "2026-4-1").andExpect(jsonPath("$", hasSize(0)));
        // As after a restart with the advanced page still open: details before any page load.
        StatusController restarted = (StatusController) context.getAutowireCapableBeanFactory().autowire(StatusController.class, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
        // The first row's first element is the time, just as in the JSON answer above.
        assertEquals("00:00:00", restarted.updateDetails("2026-04-01").get(0)[0]);
        // One page holds all three updates in the order listed. pageNo 1 returns none while pages
        // is 1, which points to page numbers that start at 0.
        infra(getControl("/status/statusMap"))
                .andExpect(jsonPath("$.pages").value(1))
                .andExpect(jsonPath("$.updates[*].messageFilename").value(contains("noon.pfi", "morning.pfi", "old.pfi")));
        infra(getControl("/status/statusMap"), "pageNo", "1").andExpect(jsonPath("$.updates", hasSize(0)));
        infra(getControl("/status/system")).andExpect(forwardedUrl("/jsp/StatusSystem.jsp"));
    }
}
