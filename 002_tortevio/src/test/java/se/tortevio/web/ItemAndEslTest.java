/*
 * Covers search, item information, ESL information, ESL images and barcodes, item-property
 * configuration and IR keys through MockMvc. Most checks read the request attributes and model
 * that the controllers prepare for their JSP views, not rendered HTML. page performs a request
 * under a session and returns the request so its attributes can be inspected, and search and
 * column build on it to pull out a SearchResult and flatten one column of its rows. link and post
 * drive linking and the bulk search actions, and the tests chain them so that a link made by one
 * call is then found, acted on and checked by later searches. Tests that change page settings,
 * such as the editability of PRICE, restore them in finally blocks.
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.beans.cache.ItemInfo;
import se.tortevio.serverapi.search.SearchResult;
import se.tortevio.web.form.ItemConfigForm;
import se.tortevio.web.form.ItemPropertyUI;

class ItemAndEslTest extends WebTestSupport {

    /**
     * MockMvc does not render the forwarded JSP, so the attributes the controller set stay on the
     * returned request.
     */
    private MockHttpServletRequest page(MockHttpServletRequestBuilder request, MockHttpSession session) throws Exception {
        return mvc.perform(request.session(session)).andReturn().getRequest();
    }

    /**
     * The query string is appended as written, so values containing spaces, such as
     * modelName=Segment S, reach the request unencoded.
     */
    private SearchResult<?> search(MockHttpSession session, String query) throws Exception {
        MockHttpServletRequest request = page(getControl("/Search?" + query), session);
        return (SearchResult<?>) request.getAttribute("searchResults");
    }

    /**
     * Each row is either a RemoteItem, whose property map is used, or already a map; anything else
     * fails the cast. A missing key becomes the string "null" through String.valueOf, so lists
     * compare against "null" rather than skipping the row.
     */
    private static List<String> column(SearchResult<?> result, String name) {
        return result.getResult().stream().map(r -> r instanceof RemoteItem ? ((RemoteItem) r).getItemProperties() : (Map<?, ?>) r)
                .map(r -> String.valueOf(r.get(name))).collect(Collectors.toList());
    }

    /**
     * Every link is sent with linkOrder -1. The raw response text is returned so that callers can
     * search it for a status.
     */
    private String link(MockHttpSession session, String barcode, String itemId) throws Exception {
        return mvc.perform(postControl("/linkPL").session(session).param("plBarcode", barcode).param("itemId", itemId).param("linkOrder", "-1"))
                .andReturn().getResponse().getContentAsString();
    }

    /**
     * barcodes[] is repeated once for each barcode given, and any answer other than success fails
     * the test.
     */
    private void post(MockHttpSession session, String action, String... barcodes) throws Exception {
        mvc.perform(postControl("/search/" + action).session(session).param("barcodes[]", barcodes)).andExpect(content().string("success"));
    }

    @Test
    void searchFindsItemsAndEslsAndActsOnWhatItFound() throws Exception {
        MockHttpSession session = login();
        // Without searchNumber, the search type is chosen from the value itself: an item-name
        // search for milk here, and an ESL-barcode search for the barcode further down.
        mvc.perform(getControl("/Search?criteriaValue=milk").session(session)).andExpect(forwardedUrl("/jsp/Search.jsp"));
        SearchResult<?> byName = search(session, "criteriaValue=milk");
        assertEquals("ITEM_BY_ITEMNAME", byName.getSearch().name());
        assertEquals(List.of("1001", "1002"), column(byName, "ITEMID"));
        assertEquals(List.of("1001"), column(search(session, "criteriaValue=1001"), "ITEMID"));
        // Three matches with a page size of 2 leave a single row on page 2. Sorted by price
        // descending, that row is the lowest price, 1.20, which also shows that pageNo counts from
        // 1.
        SearchResult<?> secondPage = search(session, "searchNumber=7&pageSize=2&pageNo=2&sortColumn=PRICE&sortDirection=DESCENDING");
        assertEquals(3, secondPage.getTotal());
        assertEquals(List.of("1.20"), column(secondPage, "PRICE"));

        // Once linked, the barcode is found by a plain criteria search, by item 2001 through
        // search 12, and by model name through search 3, which ignores criteriaValue.
        assertTrue(link(session, "S0000000000110014", "2001").contains("\"status\":\"SUCCESS\""));
        assertEquals("ESL_BY_PLBARCODE", search(session, "criteriaValue=S0000000000110014").getSearch().name());
        assertTrue(column(search(session, "searchNumber=12&criteriaValue=2001"), "PLBARCODE").contains("S0000000000110014"));
        assertTrue(column(search(session, "searchNumber=3&modelName=Segment S&criteriaValue=ignored"), "ITEMID").contains("2001"));
        // Unlink accepts several barcodes in one call; only the linked one is checked afterwards.
        post(session, "unlink", "S0000000000110014", "S0000000000999990");
        assertFalse(column(search(session, "searchNumber=12&criteriaValue=2001"), "PLBARCODE").contains("S0000000000110014"));

        // A failed ESL cannot confirm its unlink: it is listed until the failed unlink is deleted.
        assertTrue(link(session, "F0000000000610019", "1002").contains("SUCCESS"));
        post(session, "unlink", "F0000000000610019");
        // Search 20 lists exactly the failed ESL while its unlink is pending, and lists nothing
        // once deleteUnlinked has run.
        assertEquals(List.of("F0000000000610019"), column(search(session, "searchNumber=20"), "PLBARCODE"));
        post(session, "deleteUnlinked", "F0000000000610019");
        assertEquals(List.of(), column(search(session, "searchNumber=20"), "PLBARCODE"));

        // forceUpdateAll needs a searchNumber, and without one the request is rejected with 400.
        mvc.perform(postControl("/search/forceUpdateAll").session(session).param("searchNumber", "7").param("searchWord", ""))
                .andExpect(content().string("success"));
        mvc.perform(postControl("/search/forceUpdateAll").session(session).param("searchWord", "")).andExpect(status().isBadRequest());
        // Search 23 with a value that does not parse as a date returns zero rows instead of
        // failing.
        assertEquals(0, search(session, "searchNumber=23&criteriaValue=not a date").getTotal());
    }

    @Test
    void itemInformationShowsSavesAndListsDelayedUpdates() throws Exception {
        MockHttpSession session = login();
        // The same page is requested twice, once to read its attributes and once to read its
        // forwarded URL.
        MockHttpServletRequest info = page(getControl("/ItemInfo?hItemId=1001"), session);
        assertEquals("/jsp/ItemInfo.jsp", mvc.perform(getControl("/ItemInfo?hItemId=1001").session(session)).andReturn().getResponse().getForwardedUrl());
        assertEquals("YES", info.getAttribute("SaveVisible"));
        assertEquals("printOverlay", info.getAttribute("ItemInfoPrintTarget"));
        // updateTime holds maps with an updatetime key, and item 1001 is expected to have exactly
        // one pending update.
        assertEquals(List.of("2026-04-01 00:00:00"), ((List<?>) info.getAttribute("updateTime")).stream().map(m -> ((Map<?, ?>) m).get("updatetime")).collect(Collectors.toList()));

        // A save posts one property name and value for the item given in itemId1. The returned
        // request carries ifSaved and the refreshed itemInfo.
        MockHttpServletRequest saved = page(postControl("/ItemInfo").param("buttonType", "save").param("itemId1", "1001")
                .param("itemPropertyName", "SUPPLIER").param("itemPropertyValue", "Farm Ltd"), session);
        assertEquals("true", saved.getAttribute("ifSaved"));
        assertTrue(values(saved).contains("SUPPLIER=Farm Ltd"));
        // For an unknown item id, the form reports that it did not complete.
        MockHttpServletRequest unknown = page(postControl("/ItemInfo").param("buttonType", "save").param("itemId1", "9999")
                .param("itemPropertyName", "SUPPLIER").param("itemPropertyValue", "x"), session);
        assertFalse(((se.tortevio.struts.actionForms.ItemInfomationForm) unknown.getAttribute("itemInfomationForm")).isCompleted());

        // The updates parameter switches itemInfo to the values of that delayed update, which here
        // is only PRICE.
        MockHttpServletRequest delayed = page(getControl("/ItemInfo?hItemId=1001&updates=2026-04-01 00:00:00"), session);
        assertEquals(List.of("PRICE=1.10"), values(delayed));

        // PRICE marked editable on the page settings is offered for editing, and a saved price shows in search.
        markPriceEditable(session, true);
        // The finally block resets the price and the page setting even when an assertion fails, so
        // the item and the ItemInfo page end as they began.
        try {
            assertEquals("YES", info(page(getControl("/ItemInfo?hItemId=1002"), session), "PRICE").getEditable());
            page(postControl("/ItemInfo").param("buttonType", "save").param("itemId1", "1002").param("itemPropertyName", "PRICE").param("itemPropertyValue", "2.40"), session);
            assertEquals(List.of("2.40"), column(search(session, "criteriaValue=1002"), "PRICE"));
        } finally {
            page(postControl("/ItemInfo").param("buttonType", "save").param("itemId1", "1002").param("itemPropertyName", "PRICE").param("itemPropertyValue", "2.50"), session);
            markPriceEditable(session, false);
        }
        // Once the setting is reverted, the same property is offered as read-only again.
        assertEquals("NO", info(page(getControl("/ItemInfo?hItemId=1002"), session), "PRICE").getEditable());
    }

    /**
     * Posts a one-entry page configuration for the ItemInfo page that sets PRICE as a visible
     * column at order 2 with the given editability. The response is not checked here; callers
     * check the effect on the page instead.
     */
    private void markPriceEditable(MockHttpSession session, boolean editable) throws Exception {
        mvc.perform(postControl("/websettings/page/{page}", "ItemInfo").session(session).param("pageConfigurations[0].name", "PRICE")
                .param("pageConfigurations[0].type", "COLUMN").param("pageConfigurations[0].visible", "true")
                .param("pageConfigurations[0].editable", "" + editable).param("pageConfigurations[0].order", "2"));
    }

    /**
     * Finds the itemInfo entry with the given column name, and orElseThrow fails the test when the
     * page does not show it.
     */
    @SuppressWarnings("unchecked")
    private static ItemInfo info(MockHttpServletRequest request, String name) {
        return ((Set<ItemInfo>) request.getAttribute("itemInfo")).stream().filter(i -> i.getColumnName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Renders each itemInfo entry as NAME=value in the set's iteration order, so callers compare
     * it with contains or with a one-element list.
     */
    @SuppressWarnings("unchecked")
    private static List<String> values(MockHttpServletRequest request) {
        return ((Set<ItemInfo>) request.getAttribute("itemInfo")).stream().map(i -> i.getColumnName() + "=" + i.getColumnValue()).collect(Collectors.toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void eslInformationShowsTheLinksRegistersAndNfcAddress() throws Exception {
        MockHttpSession session = login();
        // Linking two items to one ESL gives it two links. They show up as link properties keyed 0
        // and 1, and as item names in link order.
        link(session, "G0000000000120012", "1001");
        link(session, "G0000000000120012", "2001");
        MockHttpServletRequest info = page(getControl("/PLInfo?hPlBarcode=G0000000000120012"), session);
        Map<String, String> esl = (Map<String, String>) info.getAttribute("hmPLInfo");
        assertEquals("Graphic M", esl.get("MODEL"));
        assertEquals("plstate.WaitingForUpdate", esl.get("i18.PLSTATE"));
        assertEquals(List.of("Milk", "Coffee"), ((List<Map<String, String>>) info.getAttribute("hmItemInfo")).stream().map(m -> m.get("ITEM_NAME")).collect(Collectors.toList()));
        // The registers are compared as the toString of the list of register numbers.
        assertEquals("[0, 2, 3]", ((List<?>) info.getAttribute("registers")).stream().map(r -> ((se.tortevio.beans.cache.DMRegisterInfo) r).getRegister()).collect(Collectors.toList()).toString());
        assertEquals(Set.of(0, 1), ((Map<Integer, ?>) info.getAttribute("linkProperties")).keySet());
        assertTrue(((String) info.getAttribute("nfcUrl")).startsWith("http://localhost:8080/cas/n/"));

        // An ESL the server does not know shows nothing.
        assertEquals(Map.of(), page(getControl("/PLInfo?hPlBarcode=U0000000000120016"), session).getAttribute("hmPLInfo"));
    }

    /**
     * Reads the PNG, copies its ARGB pixels into a luminance source and lets ZXing detect any
     * supported format. If no barcode is found, ZXing throws NotFoundException, which fails the
     * test.
     */
    private static String decode(byte[] png) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    @Test
    void eslImagesAndBarcodesArePngs() throws Exception {
        MockHttpSession session = login();
        link(session, "H0000000000110013", "1002");
        // Image index 0 of the linked ESL must be a PNG 200 pixels wide. An unknown barcode gives
        // an empty body rather than an error status.
        byte[] image = mvc.perform(getControl("/eslImage/H0000000000110013/0").session(session)).andExpect(content().contentType("image/png"))
                .andReturn().getResponse().getContentAsByteArray();
        assertEquals(200, ImageIO.read(new ByteArrayInputStream(image)).getWidth());
        assertEquals(0, mvc.perform(getControl("/eslImage/nothing/0").session(session)).andReturn().getResponse().getContentAsByteArray().length);

        // Each barcode type must round-trip: the ESL barcode rendered as a PNG has to decode back
        // to the same text.
        for (String type : new String[] {"qr", "code128"}) {
            byte[] png = mvc.perform(getControl("/renderBarcode?value=H0000000000110013&type={t}&width=300&height=120", type).session(session))
                    .andExpect(content().contentType("image/png")).andReturn().getResponse().getContentAsByteArray();
            assertEquals("H0000000000110013", decode(png));
        }
        // A width that is not a number is answered with 400.
        mvc.perform(getControl("/renderBarcode?value=1&width=wide&height=120").session(session)).andExpect(status().isBadRequest());
    }

    @Test
    void itemPropertiesAreCheckedBeforeTheyAreSavedOrRemoved() throws Exception {
        MockHttpSession session = login();
        // other loads the property list before SHELF exists. Posting that older list later must
        // not drop SHELF.
        MockHttpSession other = login();
        List<ItemPropertyUI> otherPage = shown(other);
        mvc.perform(getControl("/itemProperties").session(session)).andExpect(forwardedUrl("/jsp/ItemConfiguration.jsp"));
        // Size 1025 is over the maximum, and history is refused both when empty and at 1000. Size
        // 40 with history 3 passes with no flash error and shows SHELF at length 40.
        mvc.perform(saveProperties(session, "1025", "0")).andExpect(flash().attribute("error", "itemprop.form.size.toohigh"));
        mvc.perform(saveProperties(session, "40", "")).andExpect(flash().attribute("error", "itemprop.form.history.empty"));
        mvc.perform(saveProperties(session, "40", "1000")).andExpect(flash().attribute("error", "itemprop.form.history.toohigh"));
        mvc.perform(saveProperties(session, "40", "3")).andExpect(flash().attributeCount(0));
        assertTrue(shown(session).stream().anyMatch(p -> p.getFieldName().equals("SHELF") && p.getMaxLength() == 40));
        // Another user saves the page shown before SHELF was added: SHELF stays.
        mvc.perform(saveProperties(other, otherPage)).andExpect(flash().attributeCount(0));
        assertTrue(shown(session).stream().anyMatch(p -> p.getFieldName().equals("SHELF")));
        // Posting the current list without SHELF removes it.
        mvc.perform(saveProperties(session, null, null)).andExpect(flash().attributeCount(0));
        assertFalse(shown(session).stream().anyMatch(p -> p.getFieldName().equals("SHELF")));
    }

    /**
     * Loads the configuration page and reads the property list from the itemConfigForm model
     * entry.
     */
    private List<ItemPropertyUI> shown(MockHttpSession session) throws Exception {
        return ((ItemConfigForm) mvc.perform(getControl("/itemProperties").session(session)).andReturn().getModelAndView().getModel()
                .get("itemConfigForm")).getItemProperties();
    }

    /**
     * Posts the properties the page shows as they are, with the new property SHELF of that size and history, or without it.
     * SHELF's number is not customizable.
     */
    private MockHttpServletRequestBuilder saveProperties(MockHttpSession session, String size, String history) throws Exception {
        // SHELF is filtered out first, so adding it never makes a duplicate. The new entry goes
        // last, at index size minus 1; with 12 listed properties, for example, its size and
        // history are posted as itemProperties[11].
        List<ItemPropertyUI> properties = shown(session).stream().filter(p -> !p.getFieldName().equals("SHELF")).collect(Collectors.toList());
        if (size != null) {
            properties.add(new ItemPropertyUI("SHELF", null, 0, false, null, true, true, false, false, false, false));
        }
        MockHttpServletRequestBuilder save = saveProperties(session, properties);
        return size == null ? save : save.param("itemProperties[" + (properties.size() - 1) + "].maxLength", size)
                .param("itemProperties[" + (properties.size() - 1) + "].history", history);
    }

    /**
     * Posts each property as indexed fields, reading the eleven named bean properties through
     * BeanWrapperImpl. A property whose value is null is not posted at all, so its field is absent
     * from the request.
     */
    private MockHttpServletRequestBuilder saveProperties(MockHttpSession session, List<ItemPropertyUI> properties) {
        MockHttpServletRequestBuilder save = postControl("/itemProperties/save").session(session);
        for (int i = 0; i < properties.size(); i++) {
            BeanWrapperImpl property = new BeanWrapperImpl(properties.get(i));
            for (String name : List.of("fieldName", "maxLength", "pfiId", "history", "priceField", "visibleInWebGui", "visibleInGui",
                    "numberCustomizable", "dateTime", "systemDefault", "position")) {
                if (property.getPropertyValue(name) != null) {
                    save.param("itemProperties[" + i + "]." + name, String.valueOf(property.getPropertyValue(name)));
                }
            }
        }
        return save;
    }

    @Test
    void irKeysAreLinkedUpdatedAndUnlinked() throws Exception {
        MockHttpSession session = login();
        mvc.perform(getControl("/api/irkey/hasConfig").session(session)).andExpect(jsonPath("$.hasConfig").value(true));
        // The barcode is sent with surrounding spaces, yet the lookups below find it as KEY-1.
        mvc.perform(irKey(session, "/link", "{\"barcode\": \" KEY-1 \"}")).andExpect(status().isOk());
        mvc.perform(irKey(session, "/link", "{\"barcode\": \"KEY-2\"}")).andExpect(status().isOk());
        // A barcode shaped like the ESL barcodes used above is refused with INVALID_IRKEY_BARCODE.
        mvc.perform(irKey(session, "/link", "{\"barcode\": \"A0000000000110012\"}")).andExpect(jsonPath("$.code").value("INVALID_IRKEY_BARCODE"));
        mvc.perform(irKey(session, "/forceUpdate", "[\"KEY-1\"]")).andExpect(status().isOk());
        // After the forced update, the key's Commands field records both the link and the forced
        // update.
        mvc.perform(getControl("/api/irkey/getIRKeyInfo?barcode=KEY-1").session(session)).andExpect(jsonPath("$.Commands").value("link IR key, forced update"));
        mvc.perform(irKey(session, "/unlink", "[\"KEY-2\"]")).andExpect(status().isOk());
        mvc.perform(getControl("/api/irkey").session(session)).andExpect(jsonPath("$[*].barcode", contains("KEY-1")));
        // Once unlinked, KEY-2 is no longer known, and the info call answers INVALID_BARCODE.
        mvc.perform(getControl("/api/irkey/getIRKeyInfo?barcode=KEY-2").session(session)).andExpect(jsonPath("$.code").value("INVALID_BARCODE"));
    }

    /**
     * link takes a single JSON object, while forceUpdate and unlink take a JSON array of barcodes.
     */
    private static MockHttpServletRequestBuilder irKey(MockHttpSession session, String path, String body) {
        return postControl("/api/irkey" + path).session(session).contentType(MediaType.APPLICATION_JSON).content(body);
    }
}
