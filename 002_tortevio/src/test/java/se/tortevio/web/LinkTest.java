/*
 * Checks ESL linking through three routes: the linkPL and unLinkPL AJAX endpoints, which answer
 * with JSON status values, and the Struts batch-link form, which reports a numeric message code. A
 * batch helper posts a link request whose defaults the caller can override. Two readers fetch the
 * form from the request and the list of linked rows from the session. Department D01 is saved
 * where a test needs it and deleted after every test. Two tests switch a setting for their run and
 * set it back in finally.
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import se.tortevio.basesupport.pojo.infrastructure.LinkDepartment;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.plframetransmission.LinkDepartmentService;
import se.tortevio.r3_3.remote.web.RemoteUiConfig;
import se.tortevio.struts.actionForms.LinkItemBatchActionForm;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.service.UiConfigurationService;

class LinkTest extends WebTestSupport {

    /**
     * Starts from actionId=link and department=D01, then lets caller pairs replace or add keys.
     * For example, ("department", "") sends an empty department. Since the values sit in a map,
     * each name goes out once. The request is returned so the form attribute can be read from it;
     * the response is not checked.
     */
    private MockHttpServletRequest batch(MockHttpSession session, String... params) throws Exception {
        Map<String, String> values = new HashMap<>(Map.of("actionId", "link", "department", "D01"));
        for (int i = 0; i < params.length; i += 2) {
            values.put(params[i], params[i + 1]);
        }
        var request = postControl("/linkItemBatch").session(session);
        values.forEach(request::param);
        return mvc.perform(request).andReturn().getRequest();
    }

    private static LinkItemBatchActionForm form(MockHttpServletRequest request) {
        // Returns null when the request carries no form attribute.
        return (LinkItemBatchActionForm) request.getAttribute("linkItemBatchActionForm");
    }

    private static List<?> history(MockHttpSession session) {
        // Holds one map per linked ESL, keyed by column names such as ITEM_NAME and PLBarCode.
        return (List<?>) session.getAttribute("LinkedPLDetailList");
    }

    private void saveDepartment() {
        // The unLinkPL/departments endpoint lists this department as "D01 / Dairy".
        context.getBean(LinkDepartmentService.class).saveLinkDepartments(Set.of(new LinkDepartment("D01", "Dairy", Set.of(), false)));
    }

    @AfterEach
    void removeDepartment() {
        // Runs after every test, including those that never saved D01.
        context.getBean(LinkDepartmentService.class).deleteDepartment("D01");
    }

    /**
     * Opens the batch page once, checking it forwards to its JSP, before any batch post is made on
     * the session.
     */
    private MockHttpSession batchSession() throws Exception {
        MockHttpSession session = login();
        saveDepartment();
        mvc.perform(getControl("/linkItemBatch").session(session)).andExpect(forwardedUrl("/jsp/LinkItemBatch.jsp"));
        return session;
    }

    @Test
    void anItemIsLinkedAndTheEslShowsItsModel() throws Exception {
        MockHttpSession session = login();
        // The page model maps 2001 to a collection of two entries.
        mvc.perform(getControl("/linkPL").session(session)).andExpect(forwardedUrl("/jsp/LinkPL.jsp"))
                .andExpect(model().attribute("eslModelMap", hasEntry(equalTo(2001), hasSize(2))));
        // A plain link answers with status, item name, model and link order.
        mvc.perform(postControl("/linkPL").session(session).param("plBarcode", "A0000000001020011").param("itemId", "1001"))
                .andExpect(jsonPath("$.status").value("SUCCESS")).andExpect(jsonPath("$.ITEM_NAME").value("Milk"))
                .andExpect(jsonPath("$.Model").value("Graphic M")).andExpect(jsonPath("$.linkOrder").value("First available"));
        // The same barcode then reports its model and two link-order entries.
        mvc.perform(getControl("/unLinkPL/multi").session(session).param("plBarcode", "A0000000001020011"))
                .andExpect(jsonPath("$.modelName").value("Graphic M")).andExpect(jsonPath("$.linkOrder", hasSize(2)));
        // An unknown id gets the JSON string "CANCELED", quotes included.
        mvc.perform(postControl("/linkPL/status").session(session).param("id", "999")).andExpect(content().string("\"CANCELED\""));
    }

    @Test
    void linkRulesAreAnswered() throws Exception {
        MockHttpSession session = login();
        String barcode = "A0000000001120010";
        // Columns are item id, model, link order and expected status. All rows use one barcode and
        // run in order, so a row's answer can depend on links made by earlier rows.
        String[][] cases = {{"2001", "3", "1", "SUCCESS"}, {"1001", "3", "1", "ALREADY_LINKED"}, {"1001", "3", "2", "INVALID_LINK_ORDER"},
            {"1001", "1", "-1", "INVALID_MODEL"}, {"1001", "4", "-1", "MODEL_CHANGE_NOT_ALLOWED"}, {"1002", "", "-1", "SUCCESS"},
            {"2001", "", "-1", "ESL_FULL_NOLINK_ORDER"}, {"Milk", "", "-1", "MULTIPLE_ITEMS"}, {"9999", "", "-1", "ITEM_NOT_FOUND"}};
        for (String[] c : cases) {
            mvc.perform(postControl("/linkPL").session(session).param("plBarcode", barcode).param("itemId", c[0])
                    .param("model", c[1]).param("linkOrder", c[2])).andExpect(jsonPath("$.status").value(c[3]));
        }
        mvc.perform(postControl("/linkPL").session(session).param("plBarcode", "X1").param("itemId", "1001"))
                .andExpect(jsonPath("$.status").value("INVALID_PL_BARCODE"));
        // A name that matches several items answers with a list; its second entry is 1002.
        mvc.perform(postControl("/linkPL").session(session).param("plBarcode", barcode).param("itemId", "Milk"))
                .andExpect(jsonPath("$.items[1]").value("1002"));
    }

    @Test
    void eslsAreUnlinkedPositionByPosition() throws Exception {
        MockHttpSession session = login();
        String barcode = "A0000000001220019";
        // Links two items to one barcode. These responses are not checked.
        for (String item : new String[] {"1001", "2001"}) {
            mvc.perform(postControl("/linkPL").session(session).param("plBarcode", barcode).param("itemId", item));
        }
        mvc.perform(getControl("/unLinkPL").session(session)).andExpect(forwardedUrl("/jsp/UnLinkPL.jsp"));
        // Columns are barcode, link order, expected status and expected item name, where null
        // means no name. Repeating the same position returns NOT_LINKED the second time, because
        // the first call already removed that link.
        String[][] cases = {{barcode, "1", "SUCCESS", "Coffee"}, {barcode, "1", "NOT_LINKED", null}, {barcode, "-1", "SUCCESS", "Milk"},
            {barcode, "-1", "NOT_LINKED", null}, {"A0000000001290010", "-1", "INVALID_PL_PRODUCT", null}, {"B1", "-1", "INVALID_PL_BARCODE", null}};
        for (String[] c : cases) {
            mvc.perform(postControl("/unLinkPL/ajax").session(session).param("plBarcode", c[0]).param("department", "").param("linkOrder", c[1]))
                    .andExpect(jsonPath("$.status").value(c[2])).andExpect(jsonPath("$.itemName").value(c[3]));
        }
        // Once every position is unlinked, the model name is empty. An invalid barcode gets an
        // empty body.
        mvc.perform(getControl("/unLinkPL/multi").session(session).param("plBarcode", barcode)).andExpect(jsonPath("$.modelName").value(""));
        mvc.perform(getControl("/unLinkPL/multi").session(session).param("plBarcode", "B1")).andExpect(content().string(""));
        // The department is saved only now, so the departments list contains it.
        saveDepartment();
        mvc.perform(getControl("/unLinkPL/departments").session(session)).andExpect(jsonPath("$.allowSelection").value(true))
                .andExpect(jsonPath("$.departments[*].presentation", hasItem("D01 / Dairy")));
    }

    @Test
    void aBatchFileIsLinkedItemByItemAndCancelled() throws Exception {
        MockHttpSession session = batchSession();
        // A raw multipart body with boundary b holds actionId=loadFile and a file of two item ids
        // plus a trailing blank line. Only the two ids end up in the batch, and the first becomes
        // the current item.
        String body = "--b\r\nContent-Disposition: form-data; name=\"actionId\"\r\n\r\nloadFile\r\n--b\r\nContent-Disposition: form-data; "
                + "name=\"file\"; filename=\"batch.txt\"\r\n\r\n1001\r\n2001\r\n\r\n--b--\r\n";
        LinkItemBatchActionForm loaded = form(mvc.perform(postControl("/linkItemBatch").session(session)
                .contentType("multipart/form-data; boundary=b").content(body)).andReturn().getRequest());
        assertEquals(List.of("1001", "2001"), loaded.getItemBatch());
        assertEquals("1001", loaded.getItemId());

        // Linking the current item advances the form to the next one, 2001, and the count left
        // drops to "1", given as a string.
        LinkItemBatchActionForm linked = form(batch(session, "itemId", "1001", "plBarcode", "A0000000001320018"));
        assertEquals(4, linked.getServerMessageHolder());
        assertEquals("2001", linked.getItemId());
        assertEquals("1", linked.getNoOfItemLeft());
        // The first history row records the item, model, department and barcode, with an empty
        // location.
        Map<?, ?> row = (Map<?, ?>) history(session).get(0);
        assertEquals(List.of("Milk", "Graphic M", "D01", "A0000000001320018", ""),
                Stream.of("ITEM_NAME", "Model", "Department", "PLBarCode", "Location").map(row::get).collect(Collectors.toList()));
        mvc.perform(getControl("/unLinkPL/multi").session(session).param("plBarcode", "A0000000001320018"))
                .andExpect(jsonPath("$.modelName").value("Graphic M"));

        // Cancelling empties the session history.
        batch(session, "actionId", "cancel", "itemId", "2001");
        assertEquals(0, history(session).size());
    }

    @Test
    void batchChecksAreReported() throws Exception {
        MockHttpSession session = batchSession();
        String barcode = "A0000000001420015";
        // Each call changes one input from an otherwise valid link and asserts the code the form
        // reports. The inputs are an empty item id, an empty department, the short barcode B1,
        // another barcode, and a name with no barcode at all.
        assertEquals(9, form(batch(session, "itemId", "", "plBarcode", barcode)).getServerMessageHolder());
        assertEquals(7, form(batch(session, "itemId", "1001", "plBarcode", barcode, "department", "")).getServerMessageHolder());
        assertEquals(2, form(batch(session, "itemId", "1001", "plBarcode", "B1")).getServerMessageHolder());
        assertEquals(12, form(batch(session, "itemId", "1001", "plBarcode", "A0000000001410018")).getServerMessageHolder());
        assertEquals(10, form(batch(session, "itemId", "Milk")).getServerMessageHolder());
        // Choosing a model that does not fit yields code 8, and the request then carries the
        // compatible models in order. Choosing Graphic L next yields 4, and a second item on the
        // same barcode with Graphic M yields 5.
        MockHttpServletRequest wrongModel = batch(session, "itemId", "1001", "plBarcode", barcode, "selectModel", "true", "model", "Segment S");
        assertEquals(8, form(wrongModel).getServerMessageHolder());
        assertArrayEquals(new String[] {"Graphic M", "Graphic L"}, (String[]) wrongModel.getAttribute("CompatibleModelCatalogue"));
        assertEquals(4, form(batch(session, "itemId", "1001", "plBarcode", barcode, "selectModel", "true", "model", "Graphic L"))
                .getServerMessageHolder());
        assertEquals(5, form(batch(session, "itemId", "2001", "plBarcode", barcode, "selectModel", "true", "model", "Graphic M"))
                .getServerMessageHolder());
    }

    @Test
    void aBarcodeWithLeadingZerosIsLinkedAsChecked() throws Exception {
        UiConfigurationService ui = context.getBean(UiConfigurationService.class);
        // Turns on truncation of leading zeros through the UI configuration. The finally block
        // sets it back to false.
        RemoteUiConfig truncate = new RemoteUiConfig(UiConfigurationEnum.TRUNCATE_LEADING_ZEROS);
        truncate.setValue(new ArrayList<>(List.of("true")));
        ui.updateConfiguration(List.of(truncate));
        try {
            MockHttpSession session = batchSession();
            // With truncation on, both the zero-padded item id and the barcode with a leading 0
            // link. History stores the barcode without its leading zero.
            assertEquals(4, form(batch(session, "itemId", "001001", "plBarcode", "0A0000000001520012")).getServerMessageHolder());
            assertEquals("A0000000001520012", ((Map<?, ?>) history(session).get(0)).get("PLBarCode"));
        } finally {
            truncate.setValue(new ArrayList<>(List.of("false")));
            ui.updateConfiguration(List.of(truncate));
        }
    }

    @Test
    void unknownItemsAreLinkedWhenItemsNeedNotExist() throws Exception {
        SystemParametersService parameters = context.getBean(SystemParametersService.class);
        // With ITEM_MUST_EXIST false, ids the catalogue does not hold (7777, 7778) still link and
        // appear in history. The finally block sets the parameter back to true.
        parameters.setSystemParameter(SystemParameters.ITEM_MUST_EXIST, "false");
        try {
            MockHttpSession session = batchSession();
            mvc.perform(postControl("/linkPL").session(session).param("plBarcode", "A0000000001620019").param("itemId", "7777"))
                    .andExpect(jsonPath("$.status").value("SUCCESS"));
            assertEquals(4, form(batch(session, "itemId", "7778", "plBarcode", "A0000000001720016")).getServerMessageHolder());
            assertEquals("7778", ((Map<?, ?>) history(session).get(0)).get("ITEMID"));
            mvc.perform(getControl("/unLinkPL/multi").session(session).param("plBarcode", "A0000000001720016"))
                    .andExpect(jsonPath("$.modelName").value("Graphic M"));
        } finally {
            parameters.setSystemParameter(SystemParameters.ITEM_MUST_EXIST, "true");
        }
    }
}
