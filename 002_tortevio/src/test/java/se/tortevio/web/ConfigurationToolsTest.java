package se.tortevio.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import se.tortevio.r3_3.remote.RemoteFieldProperty;
import se.tortevio.struts.actionForms.TextFileAdapterConfigActionForm;
import se.tortevio.web.util.CachingRmiMessageSource;

class ConfigurationToolsTest extends WebTestSupport {

    private int newAdapter(MockHttpSession session) throws Exception {
        String url = mvc.perform(getControl("/TextFileAdapterConfig").param("newTab", "1").session(session)).andReturn().getResponse().getRedirectedUrl();
        return Integer.parseInt(url.replaceAll(".*tab=(\\d+)#.*", "$1"));
    }

    private TextFileAdapterConfigActionForm save(MockHttpSession session, int tab, String token, String fieldType, String... lengthData) throws Exception {
        MockHttpServletRequestBuilder post = postControl("/TextFileAdapterConfig").session(session).param("actionId", "101")
                .param("tab", "" + tab).param("org.apache.struts.taglib.html.TOKEN", token).param("fieldType", fieldType)
                .param("scanMethod", "0").param("ftpDirectory", "/typed").param("sourceFilePath", "/in").param("lengthData", lengthData);
        return (TextFileAdapterConfigActionForm) mvc.perform(post).andExpect(forwardedUrl("/jsp/TextFileAdapterConfig.jsp"))
                .andReturn().getRequest().getAttribute("textFileAdapterConfigActionForm");
    }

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

        String token = token(session, fixed);
        TextFileAdapterConfigActionForm form = save(session, fixed, token, "1", "PRICE=21=28=true=false", "ITEM_NAME=1=20", "ITEM_NAME=1=20=false=false");
        assertEquals("Adapter #" + fixed + " saved with 2 fields", form.getUpdateResponse());
        assertEquals("21-28", ((RemoteFieldProperty) form.getFixedFieldProperties().get(0)).getFieldExpression());
        assertEquals(null, form.getFtpDirectory());
        form = save(session, fixed, token, "1", "PRICE=1=2=true=true");
        assertEquals(null, form.getUpdateResponse());
        assertEquals(2, form.getFixedFieldProperties().size());

        form = save(session, separated, token(session, separated), "0", "3=PRICE=,=true=true");
        RemoteFieldProperty price = (RemoteFieldProperty) form.getVariableFieldProperties().get(0);
        assertEquals(List.of("3", "PRICE", ",", true, true), List.of(price.getFieldExpression(), price.getItemProperty(), price.getSicSeparator(), price.isNumeric(), price.isIgnoreDotComma()));

        mvc.perform(getControl("/TextFileAdapterConfig").param("tab", "" + fixed).param("deleteTab", "" + fixed).session(session));
        Map<Integer, String> tabs = (Map<Integer, String>) mvc.perform(getControl("/TextFileAdapterConfig").param("tab", "" + separated).session(session))
                .andExpect(request().attribute("itemProperties", List.of("ITEM_NAME", "PRICE")))
                .andReturn().getRequest().getAttribute("tabs");
        assertEquals(null, tabs.get(fixed));
        assertEquals("Adapter #" + separated, tabs.get(separated));
    }

    @Test
    void filesAreBrowsedInsideTheHomeFolderOnly() throws Exception {
        MockHttpSession session = login();
        mvc.perform(getControl("/selectFile").param("clear", "true").param("select", "R3Server").session(session))
                .andExpect(forwardedUrl("/jsp/FileSelection.jsp")).andExpect(request().attribute("fileSelectionCanMoveUp", true));
        mvc.perform(getControl("/listFile").param("select", "../../..").session(session))
                .andExpect(content().contentType("application/json"))
                .andExpect(jsonPath("$.path").value(new File("src/test/home/R3Server").getAbsolutePath()))
                .andExpect(jsonPath("$.children[?(@.name == 'Reports')].type").value("DIRECTORY"));
        mvc.perform(getControl("/listFile").param("select", "-1").session(session)).andExpect(jsonPath("$.canMoveUp").value(false));
        mvc.perform(getControl("/listFile").param("select", "-1").session(session)).andExpect(jsonPath("$.name").value("home"));
    }

    @Test
    void pfiBackupIsStartedForAKnownTypeOnly() throws Exception {
        MockHttpSession session = login();
        context.getBean(CachingRmiMessageSource.class).getMessage("action.backup", null, Locale.ENGLISH); // as the login page does
        mvc.perform(getControl("/api/backup/create-pfi-type/createPFI_items").session(session))
                .andExpect(jsonPath("$.status").value("A PFI backup of the items has been made."));
        mvc.perform(getControl("/api/backup/create-pfi-type/createPFI.unknown").session(session))
                .andExpect(jsonPath("$.status").value("A PFI backup of the items has been made."));
        mvc.perform(getControl("/api/backup/create-pfi-type/createPFI_BOTH").session(session))
                .andExpect(jsonPath("$.status").value("A PFI backup of the items and links has been made."));
        mvc.perform(getControl("/api/backup/backup-status").session(session))
                .andExpect(jsonPath("$.status").value("A PFI backup of the items and links has been made."));
    }
}
