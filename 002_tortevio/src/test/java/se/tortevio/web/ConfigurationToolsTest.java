/*
 * Drives the configuration tools through MockMvc with a logged-in session. It covers four areas:
 * text file adapter tabs guarded by the Struts form token, the server file browser held inside the
 * home folder, PFI backups and their status, and PRC configurations that are built, exported as a
 * zip and deleted. FileServlet downloads are also checked. Helper methods fetch tokens, post
 * adapter forms, read request attributes and call the servlet directly. mvc, context, login,
 * getControl and postControl come from WebTestSupport.
 */
package se.tortevio.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import se.tortevio.basesupport.pojo.prc.PricerPrcConfiguration;
import se.tortevio.beans.prc.SelectionFile;
import se.tortevio.esl.backoffice.BackOfficeService;
import se.tortevio.r3_3.remote.RemoteFieldProperty;
import se.tortevio.servlet.FileServlet;
import se.tortevio.struts.actionForms.TextFileAdapterConfigActionForm;
import se.tortevio.web.util.CachingRmiMessageSource;

class ConfigurationToolsTest extends WebTestSupport {

    /**
     * Opens a new adapter tab using a freshly fetched token and returns the tab number from the
     * redirect.
     */
    private int newAdapter(MockHttpSession session) throws Exception {
        String url = mvc.perform(getControl("/TextFileAdapterConfig").param("newTab", "1")
                .param("org.apache.struts.taglib.html.TOKEN", token(session, 0)).session(session)).andReturn().getResponse().getRedirectedUrl();
        // The regex keeps only the digits between tab= and #, so a redirect ending in tab=3#x
        // yields 3. Without a # right after the number, replaceAll returns the whole URL and
        // parseInt fails.
        return Integer.parseInt(url.replaceAll(".*tab=(\\d+)#.*", "$1"));
    }

    /**
     * Posts the adapter form as action 101 with fixed scan and directory values and one lengthData
     * parameter per field row. It returns the form bean left on the request when the page
     * forwards. fieldType 1 fills the fixed field list and 0 fills the variable one.
     */
    private TextFileAdapterConfigActionForm save(MockHttpSession session, int tab, String token, String fieldType, String... lengthData) throws Exception {
        MockHttpServletRequestBuilder post = postControl("/TextFileAdapterConfig").session(session).param("actionId", "101")
                .param("tab", "" + tab).param("org.apache.struts.taglib.html.TOKEN", token).param("fieldType", fieldType)
                .param("scanMethod", "0").param("ftpDirectory", "/typed").param("sourceFilePath", "/in").param("lengthData", lengthData);
        return (TextFileAdapterConfigActionForm) mvc.perform(post).andExpect(forwardedUrl("/jsp/TextFileAdapterConfig.jsp"))
                .andReturn().getRequest().getAttribute("textFileAdapterConfigActionForm");
    }

    /**
     * Views the adapter page for a tab so that a token is stored in the session, then reads it
     * back under the Struts session key.
     */
    private String token(MockHttpSession session, int tab) throws Exception {
        mvc.perform(getControl("/TextFileAdapterConfig").param("tab", "" + tab).session(session));
        return (String) session.getAttribute("org.apache.struts.action.TOKEN");
    }

    @Test
    @SuppressWarnings("unchecked")
    void textAdaptersAreCreatedSavedOnceAndDeleted() throws Exception {
        MockHttpSession session = login();
        int fixed = newAdapter(session);
        int separated = newAdapter(session);
        // A create or delete link without the page's token changes nothing.
        mvc.perform(getControl("/TextFileAdapterConfig").param("newTab", "1").session(session)).andExpect(forwardedUrl("/jsp/TextFileAdapterConfig.jsp"));
        mvc.perform(getControl("/TextFileAdapterConfig").param("tab", "" + separated).param("deleteTab", "" + separated).session(session));

        // One token is fetched here and used by both saves below.
        String token = token(session, fixed);
        // Three lengthData rows are sent, two of them naming ITEM_NAME and one of those without
        // its two flags; the adapter is saved with 2 fields.
        TextFileAdapterConfigActionForm form = save(session, fixed, token, "1", "PRICE=21=28=true=false", "ITEM_NAME=1=20", "ITEM_NAME=1=20=false=false");
        assertEquals("Adapter #" + fixed + " saved with 2 fields", form.getUpdateResponse());
        // The fixed positions 21 and 28 are stored as the expression 21-28.
        assertEquals("21-28", ((RemoteFieldProperty) form.getFixedFieldProperties().get(0)).getFieldExpression());
        // ftpDirectory was posted as /typed, yet the returned form holds null for it.
        assertEquals(null, form.getFtpDirectory());
        // Posting again with the token already spent gives no update message, and the two fields
        // saved before remain.
        form = save(session, fixed, token, "1", "PRICE=1=2=true=true");
        assertEquals(null, form.getUpdateResponse());
        assertEquals(2, form.getFixedFieldProperties().size());

        // For a separated adapter the row 3=PRICE=,=true=true maps, in order, to the field
        // expression, item property, separator, numeric flag and ignore-dot-comma flag.
        form = save(session, separated, token(session, separated), "0", "3=PRICE=,=true=true");
        RemoteFieldProperty price = (RemoteFieldProperty) form.getVariableFieldProperties().get(0);
        assertEquals(List.of("3", "PRICE", ",", true, true), List.of(price.getFieldExpression(), price.getItemProperty(), price.getSicSeparator(), price.isNumeric(), price.isIgnoreDotComma()));

        // This time the delete carries a fresh token, so the fixed tab goes; the earlier delete of
        // the separated tab had none and left it in place.
        mvc.perform(getControl("/TextFileAdapterConfig").param("tab", "" + fixed).param("deleteTab", "" + fixed)
                .param("org.apache.struts.taglib.html.TOKEN", token(session, fixed)).session(session));
        // The page for the remaining tab lists the item properties and the map of open tabs, keyed
        // by tab number.
        Map<Integer, String> tabs = (Map<Integer, String>) mvc.perform(getControl("/TextFileAdapterConfig").param("tab", "" + separated).session(session))
                .andExpect(request().attribute("itemProperties", List.of("ITEM_NAME", "PRICE")))
                .andReturn().getRequest().getAttribute("tabs");
        assertEquals(null, tabs.get(fixed));
        // separated + 1 is the tab that the token-less create request would have made had it been
        // accepted.
        assertEquals(null, tabs.get(separated + 1));
        assertEquals("Adapter #" + separated, tabs.get(separated));
    }

    @Test
    void filesAreBrowsedInsideTheHomeFolderOnly() throws Exception {
        MockHttpSession session = login();
        // clear resets the selection, and select opens R3Server below the home folder, from where
        // moving up is still allowed.
        mvc.perform(getControl("/selectFile").param("clear", "true").param("select", "R3Server").session(session))
                .andExpect(forwardedUrl("/jsp/FileSelection.jsp")).andExpect(request().attribute("fileSelectionCanMoveUp", true));
        // A select of ../../.. does not leave the folder: the listing stays at home/R3Server,
        // whose Reports entry is typed DIRECTORY.
        mvc.perform(getControl("/listFile").param("select", "../../..").session(session))
                .andExpect(jsonPath("$.path").value(new File("src/test/home/R3Server").getAbsolutePath()))
                .andExpect(jsonPath("$.children[?(@.name == 'Reports')].type").value("DIRECTORY"));
        // -1 steps up to the parent, here the home folder, where canMoveUp turns false.
        mvc.perform(getControl("/listFile").param("select", "-1").session(session)).andExpect(jsonPath("$.canMoveUp").value(false));
        // A second -1 at the home folder stays there.
        mvc.perform(getControl("/listFile").param("select", "-1").session(session)).andExpect(jsonPath("$.name").value("home"));
        // A file chosen on the selection page has no children to list.
        mvc.perform(getControl("/selectFile").param("select", "alerts.json").session(session));
        // The selected file's children list is empty, not null.
        assertEquals(List.of(), ((SelectionFile) session.getAttribute("fileSelectionCurrentFile")).getChildren());
    }

    @Test
    void pfiBackupIsStartedForAKnownTypeOnly() throws Exception {
        MockHttpSession session = login();
        context.getBean(CachingRmiMessageSource.class).getMessage("action.backup", null, Locale.ENGLISH); // as the login page does
        // createPFI_items makes an items backup, and the answer carries the localized status text.
        mvc.perform(getControl("/api/backup/create-pfi-type/createPFI_items").session(session))
                .andExpect(jsonPath("$.status").value("A PFI backup of the items has been made."));
        // An unknown type name gets the same items text as the call before it.
        mvc.perform(getControl("/api/backup/create-pfi-type/createPFI.unknown").session(session))
                .andExpect(jsonPath("$.status").value("A PFI backup of the items has been made."));
        // BOTH covers the items and the links.
        mvc.perform(getControl("/api/backup/create-pfi-type/createPFI_BOTH").session(session))
                .andExpect(jsonPath("$.status").value("A PFI backup of the items and links has been made."));
        // backup-status repeats the text of the latest backup, here the BOTH one.
        mvc.perform(getControl("/api/backup/backup-status").session(session))
                .andExpect(jsonPath("$.status").value("A PFI backup of the items and links has been made."));
    }

    /**
     * GETs a control path, adding the select values as one parameter only when some are given, and
     * returns the whole result so request attributes can be read.
     */
    private MvcResult prc(MockHttpSession session, String path, String... select) throws Exception {
        MockHttpServletRequestBuilder request = getControl("/" + path).session(session);
        return mvc.perform(select.length == 0 ? request : request.param("select", select)).andReturn();
    }

    /**
     * Calls FileServlet directly, outside the MockMvc filter chain, with the given session. The
     * query is set both as the query string and, URL-decoded, as parameters.
     */
    private MockHttpServletResponse download(MockHttpSession session, String query) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/FileServlet");
        request.setSession(session);
        request.setQueryString(query);
        for (String pair : query.split("&")) {
            // Each pair needs an = sign. Only the text between the first and second = is kept, so
            // a=b=c gives b, and a pair without = throws ArrayIndexOutOfBoundsException.
            request.addParameter(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        new FileServlet().service(request, response);
        return response;
    }

    @Test
    @SuppressWarnings("unchecked")
    void configurationIsSavedAndExportedWithItsFilesAndTables() throws Exception {
        MockHttpSession session = login();
        // prcStart lists the stored configurations, with the customer configuration first.
        List<PricerPrcConfiguration> configs = (List<PricerPrcConfiguration>) prc(session, "prcStart").getRequest().getAttribute("prcConfigList");
        assertEquals("Customer configuration", configs.get(0).getName());
        // clear empties the file selection before files are added to the configuration.
        mvc.perform(getControl("/listFile").param("clear", "true").session(session));
        prc(session, "prcAddFile", "alerts.json");
        // A path that leads out of the home folder is refused with an error naming that path.
        assertEquals(List.of("Failed to set file to configuration! ../../pom.xml"),
                prc(session, "prcAddFile", "../../pom.xml").getRequest().getAttribute("PricerWebInstoreErrors"));
        prc(session, "prcListCustomTables");
        // CUSTOM_SHELVES is added from the custom tables listed just before.
        mvc.perform(postControl("/prcAddDbTable").session(session).param("selected", "CUSTOM_SHELVES"));
        // Saving without a name is refused.
        assertEquals(List.of("Name cannot be empty! Please change and try again."),
                prc(session, "prcSaveConfiguration").getRequest().getAttribute("PricerWebInstoreErrors"));
        // The configuration is saved as Shelves with the jobs part.
        mvc.perform(postControl("/prcSaveConfiguration").session(session).param("name", "Shelves").param("jobs", "true"));

        // The create call leaves a download URL value. That value is URL-encoded, as the decode
        // before the prc-history check shows.
        String file = (String) prc(session, "prcCreatePrc", "shelves").getRequest().getAttribute("prcDownloadUrl");
        // type=1 fetches a created PRC file.
        MockHttpServletResponse export = download(session, "type=1&file=" + file);
        assertEquals("application/prc", export.getContentType());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(export.getContentAsByteArray()))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                // Entries ending in .txt are recorded with their content after a colon; any other
                // entry is recorded by name only.
                entries.add(e.getName() + (e.getName().endsWith(".txt") ? ":" + new String(zip.readAllBytes()) : ""));
            }
        }
        // The order matters to this assertion: configuration.txt, with its name, empty
        // description, type, JOBS part and CUSTOM_SHELVES table, comes first, then the added
        // alerts.json.
        assertEquals(List.of("configuration.txt:name=Shelves\ndescription=\ntype=CONFIGURATION\nparts=[JOBS]\ntables=[CUSTOM_SHELVES]\n", "alerts.json"), entries);
        // $[-1] is the last history entry, which must be the export just made.
        mvc.perform(getControl("/api/backup/prc-history").session(session)).andExpect(jsonPath("$[-1].fileName").value(URLDecoder.decode(file, "UTF-8")));

        prc(session, "prcDeleteConfiguration", "Shelves");
        prc(session, "prcClear");
        // With Shelves deleted and the builder cleared, creating a PRC without a select fails, and
        // the message names an empty file.
        assertEquals(List.of("Failed to create PRC from configuration for file: "), prc(session, "prcCreatePrc").getRequest().getAttribute("PricerWebInstoreErrors"));
        configs = (List<PricerPrcConfiguration>) prc(session, "backup").getRequest().getAttribute("prcConfigList");
        // The backup page lists only the full system backup configuration.
        assertEquals(List.of("Full system backup"), configs.stream().map(PricerPrcConfiguration::getName).collect(Collectors.toList()));
    }

    @Test
    void filesAreServedFromTheirFolderOnlyAndToLoggedInUsers() throws Exception {
        MockHttpSession session = login();
        // Makes a links backup so that a newest legacy PFI entry exists.
        mvc.perform(getControl("/api/backup/create-pfi-type/createPFI_LINKS").session(session));
        // type=2 takes an entry id; the one sent is the number of legacy PFI entries.
        MockHttpServletResponse backup = download(session, "type=2&id=" + context.getBean(BackOfficeService.class).getLegacyPfiInfo().size());
        assertEquals("text/plain", backup.getContentType());
        // The trailing digits and .txt are stripped from the header, so only the backup_ prefix
        // and the UTF-8'' form of filename* are checked.
        assertEquals("attachment; filename*=UTF-8''backup_", backup.getHeader("Content-Disposition").replaceAll("\\d+\\.txt$", ""));
        // type=3 with a path that leaves its folder answers in plain text that the target is
        // unknown.
        MockHttpServletResponse outside = download(session, "type=3&file=../../../alerts.json");
        assertEquals("Unknown target file!\n", outside.getContentAsString());
        assertEquals("text/plain", outside.getContentType());
        // type=4 is not a known type and counts as an invalid call.
        assertEquals("Invalid call!\n", download(session, "type=4&file=x").getContentAsString());
        // Through the MockMvc filter chain without a session, the servlet path redirects to the
        // login page.
        mvc.perform(get("/FileServlet").param("type", "3")).andExpect(redirectedUrl("http://localhost/control/login"));
        // Called directly with a new, empty session, the servlet itself answers that the call is
        // invalid.
        assertEquals("Invalid call!\n", download(new MockHttpSession(), "type=3&file=x").getContentAsString());
    }
}
