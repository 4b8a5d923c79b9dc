/*
 * Covers printing overlays through the control pages. This includes JSON batches that are saved,
 * edited and printed, entry from the item and ESL pages, reprint and delete of stored batches,
 * single prints, the print configuration and batches imported from a fixed-column text file.
 * Before each test a new login is made and ESL is linked to item 2001, so any lookup by that
 * barcode resolves to the item named Coffee. The request bodies are built by hand in the helpers.
 * listed reads the /PrintBatches page back to check a batch's status, model and overlay count.
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import se.tortevio.serverapi.enums.PrintState;
import se.tortevio.serverapi.print.RemotePrintHost;
import se.tortevio.web.controller.ImportBatchController.ImportBatchForm;
import se.tortevio.web.controller.PrintConfigurationController.PrintConfigurationForm;
import se.tortevio.web.form.BatchPrintForm;
import se.tortevio.web.form.BatchPrintItem;
import se.tortevio.web.form.ReprintBatch;
import se.tortevio.web.form.SinglePrintForm;

class PrintTest extends WebTestSupport {

    private static final String ESL = "A0000000000120015";

    /**
     * Set anew before each test. Every request made through perform carries this session.
     */
    private MockHttpSession session;

    @BeforeEach
    void logInAndLinkAnEsl() throws Exception {
        session = login();
        // The link response goes unchecked; the tests only rely on the link existing.
        mvc.perform(postControl("/linkPL").session(session).param("plBarcode", ESL).param("itemId", "2001"));
    }

    private ResultActions perform(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.session(session));
    }

    private Map<String, Object> modelOf(MockHttpServletRequestBuilder request) throws Exception {
        return perform(request).andReturn().getModelAndView().getModel();
    }

    /**
     * Posts a JSON body in the current session.
     */
    private ResultActions json(String path, String body) throws Exception {
        return perform(postControl(path).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /**
     * A requestId of -1 is what addItem returns for an item not yet stored, and it is used here
     * for new rows. For example, item(-1, "1001", "Segment S", 2, true) gives
     * {"selected":true,"requestId":-1,"itemId":"1001","model":"Segment S","copies":2}.
     */
    private static String item(int requestId, String itemId, String model, int copies, boolean selected) {
        return String.format("{\"selected\":%s,\"requestId\":%d,\"itemId\":\"%s\",\"model\":\"%s\",\"copies\":%d}", selected, requestId, itemId, model, copies);
    }

    private static String batch(String name, String... items) {
        // A null name becomes the JSON literal null, not a quoted string, and the printer is
        // always Printer 1. For example, batch("X") gives {"batchName":"X","printer":"Printer
        // 1","batchPrintItems":[]}.
        return "{\"batchName\":" + (name == null ? null : "\"" + name + "\"") + ",\"printer\":\"Printer 1\",\"batchPrintItems\":[" + String.join(",", items) + "]}";
    }

    @SuppressWarnings("unchecked")
    private ReprintBatch listed(String name) throws Exception {
        // Returns the first listed batch with that name, or null once it has been deleted.
        return ((List<ReprintBatch>) modelOf(getControl("/PrintBatches")).get("batches")).stream()
                .filter(b -> b.getBatchName().equals(name)).findFirst().orElse(null);
    }

    @Test
    void addItemFindsItemsByIdNameOrEslAndRefusesMistakes() throws Exception {
        String add = "/printOverlay/addItem?supplementaryItemSearch=";
        // A single match returns the item with the requested model echoed and requestId -1.
        json(add + "false", "{\"batchName\":\"B\",\"eslModel\":\"Segment S\",\"itemIdOrEsl\":\"1001\"}")
                .andExpect(jsonPath("$.itemName").value("Milk")).andExpect(jsonPath("$.model").value("Segment S")).andExpect(jsonPath("$.requestId").value(-1));
        // Several matches give the candidates; an id marked as searched is not searched again.
        json(add + "false", "{\"batchName\":\"B\",\"itemIdOrEsl\":\"milk\"}").andExpect(jsonPath("$").value(contains("1001", "1002")));
        // With the flag true the text must be an item id itself, so "milk" finds nothing.
        json(add + "true", "{\"batchName\":\"B\",\"itemIdOrEsl\":\"milk\"}").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error").value("linkErrorMessage.itemidabsent"));
        json(add + "false", "{\"batchName\":\"B\",\"itemIdOrEsl\":\"" + ESL + "\"}").andExpect(jsonPath("$.itemId").value("2001"));
        // A barcode with no link gives the same absent-item error as an unknown id.
        json(add + "false", "{\"batchName\":\"B\",\"itemIdOrEsl\":\"B0000000000120015\"}").andExpect(jsonPath("$.error").value("linkErrorMessage.itemidabsent"));
        // A blank batch name is reported before the blank item.
        json(add + "false", "{\"itemIdOrEsl\":\"\"}").andExpect(jsonPath("$.error").value("BatchNameCannotBlank"));
        json(add + "false", "{\"batchName\":\"B\",\"itemIdOrEsl\":\"\"}").andExpect(jsonPath("$.error").value("printoverlayForm.property.blankitemid"));
    }

    @Test
    void batchIsSavedEditedAndPrinted() throws Exception {
        // The third row is unselected.
        json("/printOverlay/saveBatch", batch("Week 12", item(-1, "1001", "Segment S", 2, true), item(-1, "1002", "Graphic M", 1, true),
                item(-1, "2001", "Segment S", 5, false))).andExpect(content().string("GOOD SHIT"));
        ReprintBatch saved = listed("Week 12");
        // Two models give "Mixed". The overlay count is 2 + 1 = 3, because the unselected row with
        // 5 copies is not stored.
        assertEquals(List.of(PrintState.SAVED, "Mixed", 3), List.of(saved.getPrintStatus(), saved.getModel(), saved.getNoOfOverlays()));

        // The chosen batch is kept in the session for the editBatch GET that follows.
        perform(getControl("/printOverlay/EditBatches?batchId={id}&sBatchName=Week 12", saved.getBatchId())).andExpect(redirectedUrl("/control/printOverlay/editBatch"));
        BatchPrintForm form = (BatchPrintForm) modelOf(getControl("/printOverlay/editBatch")).get("batchPrintForm");
        List<BatchPrintItem> items = form.getBatchPrintItems();
        // Only the two selected rows come back, in the order 1002 then 1001.
        assertEquals(List.of("1002", "1001"), items.stream().map(BatchPrintItem::getItemId).collect(Collectors.toList()));
        assertEquals(List.of(saved.getBatchId(), "Week 12", true), List.of(form.getBatchId(), form.getBatchName(), form.isEditFlag()));

        // Deletion finds the row by its stored requestId; the batch name may be null here.
        json("/printOverlay/deleteItems", batch(null, item(items.get(0).getRequestId(), "1002", "Graphic M", 1, true))).andExpect(status().isOk());
        // Printing with 4 copies of the remaining row leaves one model and 4 overlays.
        json("/printOverlay/printBatch", "{\"batchId\":" + saved.getBatchId() + ",\"batchName\":\"Week 12\",\"printer\":\"Printer 2\",\"batchPrintItems\":["
                + item(items.get(1).getRequestId(), "1001", "Segment S", 4, true) + "]}").andExpect(content().string("GOOD SHIT"));
        ReprintBatch printed = listed("Week 12");
        assertEquals(List.of(PrintState.PRINTED, "Segment S", 4), List.of(printed.getPrintStatus(), printed.getModel(), printed.getNoOfOverlays()));

        // An empty batch gets a different error key for print than for save.
        json("/printOverlay/printBatch", batch("X")).andExpect(jsonPath("$.error").value("printoverlayForm.property.buttonpart1"));
        json("/printOverlay/saveBatch", batch("X")).andExpect(jsonPath("$.error").value("printoverlayForm.property.buttonpart2"));
        // With an item present but a null name, the name check fails.
        json("/printOverlay/printBatch", batch(null, item(-1, "1001", "Segment S", 1, true))).andExpect(jsonPath("$.error").value("BatchNameCannotBlank"));
    }

    @Test
    void entryFromTheItemAndEslPagesSearchesTheItem() throws Exception {
        // The PrintModel request attribute picks the model, here Graphic M. The found item travels
        // in flash attributes across the redirect.
        perform(postControl("/printOverlay").param("itemidforUpdates", "Coffee").requestAttr("PrintModel", "3")).andExpect(redirectedUrl("/control/printOverlay"))
                .andExpect(flash().attribute("batchPrintForm", hasProperty("batchPrintItems", contains(hasProperty("itemId", is("2001"))))))
                .andExpect(flash().attribute("batchPrintForm", hasProperty("eslModel", is("Graphic M"))));
        // "milk" matches both 1001 and 1002, so the candidates are flashed and no form is built.
        perform(postControl("/printOverlay").param("itemidforUpdates", "milk")).andExpect(flash().attribute("supplementaryItemSearch", List.of("1001", "1002")));
        // An ESL barcode is resolved through its link to the item named Coffee.
        perform(postControl("/printOverlay").param("plbarcods", ESL))
                .andExpect(flash().attribute("batchPrintForm", hasProperty("batchPrintItems", contains(hasProperty("itemName", is("Coffee"))))));
        perform(postControl("/printOverlay").param("itemidforUpdates", "9999")).andExpect(flash().attribute("error", "linkErrorMessage.itemidabsent"));
    }

    @Test
    void batchesAreReprintedWithAnotherModelAndDeleted() throws Exception {
        json("/printOverlay/saveBatch", batch("R1", item(-1, "1001", "Segment S", 1, true)));
        json("/printOverlay/saveBatch", batch("R2", item(-1, "1002", "Segment S", 2, true)));
        // Batch ids are read from the listing because the save reply holds only a fixed text.
        int r1 = listed("R1").getBatchId(), r2 = listed("R2").getBatchId();
        // The changed model applies to every batch named in batchIds[].
        perform(postControl("/PrintBatches/print").param("batchIds[]", "" + r1, "" + r2).param("changedModel", "Graphic M")).andExpect(content().string("SUCCESS"));
        for (String name : List.of("R1", "R2")) {
            assertEquals(List.of(PrintState.PRINTED, "Graphic M"), List.of(listed(name).getPrintStatus(), listed(name).getModel()));
        }
        // An unknown id with a blank model gives an empty reply rather than SUCCESS.
        perform(postControl("/PrintBatches/print").param("batchIds[]", "999").param("changedModel", "")).andExpect(content().string(""));
        perform(postControl("/PrintBatches/delete").param("batchIds[]", "" + r1)).andExpect(content().string("SUCCESS"));
        assertNull(listed("R1"));
    }

    @Test
    void singlePrintPrintsAnItemOrTheItemOfAnEsl() throws Exception {
        Map<String, Object> index = modelOf(getControl("/SinglePrint"));
        // The form starts with the default model.
        assertEquals(index.get("defaultModel"), ((SinglePrintForm) index.get("singlePrintForm")).getEslModel());
        perform(postControl("/SinglePrint/print").param("itemOrEsl", "2001").param("eslModel", "Graphic M").param("printer", "Printer 1"))
                .andExpect(redirectedUrl("/control/SinglePrint")).andExpect(flash().attribute("printedItemName", "Coffee"))
                .andExpect(flash().attribute("printedEslModel", "Graphic M"));
        perform(postControl("/SinglePrint/print").param("itemOrEsl", "milk")).andExpect(flash().attribute("supplementaryItemSearch", List.of("1001", "1002")));
        // With the flag true, 1002 is taken as an id, which selects Milk chocolate over the
        // ambiguity seen above.
        perform(postControl("/SinglePrint/print").param("itemOrEsl", "1002").param("supplementaryItemSearch", "true"))
                .andExpect(flash().attribute("printedItemName", "Milk chocolate"));
        perform(postControl("/SinglePrint/print").param("itemOrEsl", ESL)).andExpect(flash().attribute("printedItemId", "2001"));
        // A whitespace-only entry is treated like an unknown item.
        perform(postControl("/SinglePrint/print").param("itemOrEsl", " ")).andExpect(flash().attribute("error", "linkErrorMessage.itemidabsent"));
        // Posting from an item page fills the form with that id.
        perform(postControl("/SinglePrint").param("itemidforUpdates", "1001"))
                .andExpect(model().attribute("singlePrintForm", hasProperty("itemOrEsl", is("1001"))));
    }

    @Test
    void printConfigurationIsSavedAndGivesTheDefaults() throws Exception {
        // hosts[2] has an empty name, and office's sticker id 7 is unknown.
        Map<String, Object> saved = modelOf(postControl("/printConfiguration").param("defaultBatchPrefix", "Shelf").param("defaultBatchSuffix", "yyyy")
                .param("printerVisible", "true").param("autoPrintBatchPrefix", "AUTO").param("changedOverlays", "true")
                .param("hosts[0].hostName", "localhost").param("hosts[0].printer", "Printer 2").param("hosts[0].stickerSize", "2").param("hosts[0].modelId", "3")
                .param("hosts[1].hostName", "office").param("hosts[1].stickerSize", "7").param("hosts[2].hostName", "").param("hosts[2].stickerSize", " "));
        PrintConfigurationForm form = (PrintConfigurationForm) saved.get("form");
        // changedOverlays and printerVisible were posted true; the auto print flag was not posted.
        assertEquals(List.of(true, false, true), List.of(form.isChangedOverlays(), form.isAutoPFIPrint(), form.isPrinterVisible()));
        // A host without a name is dropped; an unknown sticker id leaves the size unset.
        List<RemotePrintHost> hosts = form.getHosts();
        assertEquals(List.of("localhost", "office"), hosts.stream().map(RemotePrintHost::getHostName).collect(Collectors.toList()));
        // The numeric sticker id 2 resolves to a sticker size.
        assertEquals(2, hosts.get(0).getStickerSize().getId());
        assertNull(hosts.get(1).getStickerSize());
        // A sticker size that is not a number fails binding with 400.
        perform(postControl("/printConfiguration").param("hosts[0].hostName", "x").param("hosts[0].stickerSize", "abc")).andExpect(status().isBadRequest());

        BatchPrintForm batchForm = (BatchPrintForm) modelOf(getControl("/printOverlay")).get("batchPrintForm");
        // The default name is the prefix, "_", then the suffix used as a date pattern. "yyyy"
        // gives the four-digit year, hence the regex rather than a fixed year.
        assertTrue(batchForm.getBatchName().matches("Shelf_\\d{4}"), batchForm.getBatchName());
        // The default printer comes from the stored host.
        assertEquals("Printer 2", batchForm.getPrinter());
    }

    /**
     * nameValues must come in name/value pairs; an odd count overruns the array. The parts use the
     * boundary B and the CRLF line ends that multipart/form-data requires, and the file part is
     * always named importBatchFile.
     */
    private static String multipart(String file, String... nameValues) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append("--B\r\nContent-Disposition: form-data; name=\"").append(nameValues[i]).append("\"\r\n\r\n").append(nameValues[i + 1]).append("\r\n");
        }
        return body.append("--B\r\nContent-Disposition: form-data; name=\"importBatchFile\"; filename=\"b.txt\"\r\nContent-Type: text/plain\r\n\r\n")
                .append(file).append("\r\n--B--\r\n").toString();
    }

    private ResultActions importBatch(String file, String name, String model) throws Exception {
        // Positions are 1-based. For the line "1001 02", chars 1–4 give the id "1001" and chars
        // 6–7 give 2 copies.
        return perform(postControl("/importBatch").contentType("multipart/form-data; boundary=B").content(multipart(file, "batchName", name, "model", model,
                "itemIDStatPos", "1", "itemIDLength", "4", "numOfCopiesExist", "true", "numOfCopyiesStatPos", "6", "numOfCopyiesLength", "2")));
    }

    @Test
    void importedFileBecomesAPrintBatch() throws Exception {
        // The positions the page first proposes are 1-based and read an item id from the line's start.
        ImportBatchForm proposed = (ImportBatchForm) modelOf(getControl("/importBatch")).get("form");
        // This body has no copy columns, so the id is read from the positions the page proposed.
        perform(postControl("/importBatch").contentType("multipart/form-data; boundary=B").content(multipart("1001\n", "batchName", "Proposed", "model", "1",
                "itemIDStatPos", "" + proposed.getItemIDStatPos(), "itemIDLength", "" + proposed.getItemIDLength()))).andExpect(redirectedUrl("/control/PrintBatches"));
        importBatch("1001 02\n1002 01\n", "Imported", "1").andExpect(redirectedUrl("/control/PrintBatches"));
        // 2 + 1 = 3 overlays, and model "1" is listed as Segment S.
        assertEquals(List.of("Segment S", 3), List.of(listed("Imported").getModel(), listed("Imported").getNoOfOverlays()));
        ImportBatchForm form = (ImportBatchForm) modelOf(getControl("/importBatch")).get("form");
        // The page now proposes the positions last used.
        assertEquals(List.of(1, 4, true, 6), List.of(form.getItemIDStatPos(), form.getItemIDLength(), form.isNumOfCopiesExist(), form.getNumOfCopyiesStatPos()));

        // When some ids are unknown, the missing ids go in error2, each after a space.
        importBatch("1002 03\n9999 01\n", "Partly", "1").andExpect(model().attribute("error", "importBatch.FailItems")).andExpect(model().attribute("error2", " 9999"));
        importBatch("9999 01\n", "None", "1").andExpect(model().attribute("error", "importBatch.NoItems"));
        importBatch("", "Empty", "1").andExpect(model().attribute("error", "importBatch.FileEmpty"));
        // Model 77 matches no model, so no batch is made.
        importBatch("1001 01\n", "No model", "77").andExpect(model().attribute("error", "importBatch.NoDefaultModel"));
    }
}
