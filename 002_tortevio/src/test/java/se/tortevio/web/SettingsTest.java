/*
 * Tests the settings pages through MockMvc: general UI settings, store information and ESL
 * security registration, handheld configuration with a logo upload, language import/export/delete,
 * global parameters, page layouts, and the launcher downloads. Every test logs in first. Any test
 * that changes stored state (system parameters, group permissions, store information, files)
 * restores it in a finally block, because all tests share one application context. The private
 * helpers build form posts (ui, register, properties) or read results back out of the model
 * (value, order).
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasKey;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import se.tortevio.Remote.RemotePDAConfig;
import se.tortevio.basesupport.pojo.general.GlobalParameter;
import se.tortevio.basesupport.util.R3ServerFileUtil.R3Folder;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.jpa.entity.storeinformation.StoreInformation;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.serverapi.LinkTrxGroup;
import se.tortevio.storeinformation.StoreInformationService;
import se.tortevio.web.controller.GeneralSettingsController.UiSettingsForm;
import se.tortevio.web.service.PageConfigurationService;

class SettingsTest extends WebTestSupport {

    /**
     * Used to read stored system parameters directly and to reset them once a test ends.
     */
    @Autowired
    private SystemParameter systemParameter;

    @Autowired
    private StoreInformationService storeInformationService;

    @Autowired
    private PricerLabelService plService;

    /**
     * Fully qualified because another PageConfigurationService is imported. This one returns what
     * the server stored under a server-side page name.
     */
    @Autowired
    private se.tortevio.webserver.PageConfigurationService serverPages;

    @Autowired
    private PageConfigurationService pageConfigurationService;

    /**
     * Takes alternating key/value arguments, and each pair becomes uiConfigurations[n] with
     * category LINK. A value is split on '|' with limit -1, so empty pieces stay: "Aisle 1||Aisle
     * 2" becomes ["Aisle 1", "", "Aisle 2"], and "" becomes one empty string. An odd argument
     * count throws ArrayIndexOutOfBoundsException on the missing value.
     */
    private static MockHttpServletRequestBuilder ui(MockHttpSession session, String... keyValues) {
        MockHttpServletRequestBuilder request = postControl("/generalsettings").session(session);
        for (int i = 0; i < keyValues.length; i += 2) {
            String entry = "uiConfigurations[" + i / 2 + "].";
            request.param(entry + "category", "LINK").param(entry + "key", keyValues[i]).param(entry + "value", keyValues[i + 1].split("\\|", -1));
        }
        return request;
    }

    /**
     * Reads the form from the "uiConfiguration" model attribute and returns the value list of the
     * first entry with this key. get() throws NoSuchElementException when no entry has the key.
     */
    private static List<String> value(MvcResult result, String key) {
        return ((UiSettingsForm) result.getModelAndView().getModel().get("uiConfiguration")).getUiConfigurations().stream()
                .filter(c -> c.getKey().equals(key)).findFirst().get().getValue();
    }

    @Test
    void generalSettingsAreSavedAndOpenToTheMenusPermission() throws Exception {
        MockHttpSession session = login();
        MvcResult saved = mvc.perform(ui(session, "sound", "true", "locations", "Aisle 1||Aisle 2"))
                .andExpect(forwardedUrl("/jsp/GeneralSettings.jsp")).andReturn();
        assertEquals(List.of("true"), value(saved, "sound"));
        // Three pieces were posted, but the empty middle one does not come back: two values are
        // returned.
        assertEquals(List.of("Aisle 1", "Aisle 2"), value(saved, "locations"));
        // A setting back at its default is dropped; one not posted is kept.
        saved = mvc.perform(ui(session, "sound", "false")).andReturn();
        assertEquals(List.of("false"), value(saved, "sound"));
        assertEquals(List.of("Aisle 1", "Aisle 2"), value(saved, "locations"));
        // Posting locations as a single empty string leaves an empty list.
        assertEquals(List.of(), value(mvc.perform(ui(session, "locations", "")).andReturn(), "locations"));

        // The group's JSON is saved here so that the finally block can put it back unchanged.
        String administrators = mvc.perform(getControl("/api/groups/1").session(session)).andReturn().getResponse().getContentAsString();
        try {
            // Reduces the Administrators group to the single general-settings permission.
            mvc.perform(control(put("/control/api/groups/1")).session(session).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"id\":1,\"name\":\"Administrators\",\"permissions\":[\"PAGE_GENERAL_SETTINGS\"]}"));
            // A new login session is used, so the check runs under a session created after the
            // group changed.
            mvc.perform(getControl("/generalsettings").session(login())).andExpect(status().isOk());
        } finally {
            mvc.perform(control(put("/control/api/groups/1")).session(session).contentType(MediaType.APPLICATION_JSON).content(administrators));
        }
    }

    /**
     * Posts name/value pairs to the security endpoint of the given kind and returns the body text.
     * Refusals also come back with 200, so a failure shows only in the message.
     */
    private String register(MockHttpSession session, String kind, String... params) throws Exception {
        MockHttpServletRequestBuilder request = postControl("/StoreConfiguration/security/" + kind).session(session);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    @Test
    void storeInformationIsSavedAndEslSecurityRegisteredOnce() throws Exception {
        MockHttpSession session = login();
        String[] remote = {"securityUsername", "u", "securityPassword", "p"};
        try {
            // Registration is refused while the store name, zip code, city and country are still
            // unset.
            assertEquals("Fill in the store name, zip code, city and country first.", register(session, "remote", remote));
            // Only one business-hours entry is posted. A successful save redirects back to the
            // page.
            mvc.perform(postControl("/StoreConfiguration").session(session).param("storeName", "Main Street").param("zipCode", "111 22")
                            .param("city", "Uppsala").param("country", "SE").param("statisticsEnabled", "true")
                            .param("businessHours[0].day", "MONDAY").param("businessHours[0].openingTime", "08:00"))
                    .andExpect(redirectedUrl("/control/StoreConfiguration"));
            mvc.perform(getControl("/StoreConfiguration").session(session))
                    .andExpect(forwardedUrl("/jsp/StoreConfiguration.jsp"))
                    .andExpect(model().attribute("storeInformation", hasProperty("city", is("Uppsala"))));
            // Saving the store information also writes these system parameters. STATISTICS_ENABLED
            // reads back as the boolean true, not the string.
            assertEquals("Main Street", systemParameter.getSystemParameters().get(SystemParameters.STORE_NAME));
            assertEquals(true, systemParameter.getSystemParameters().get(SystemParameters.STATISTICS_ENABLED));

            // The remote security service is out of reach; a blank key is refused and leaves the level.
            assertEquals("The registration failed.", register(session, "remote", remote));
            // A key of only spaces is refused, and the security level stays at 0.
            assertEquals("The registration failed.", register(session, "local", "registrationKey", "  "));
            assertEquals(0, systemParameter.getSystemParameters().get(SystemParameters.ESL_SECURITY_LEVEL));
            // The key is trimmed, so " KEY-1 " is stored as "KEY-1".
            assertEquals("The server is registered.", register(session, "local", "registrationKey", " KEY-1 "));
            assertEquals("KEY-1", systemParameter.getSystemParameters().get(SystemParameters.REGISTRATION_KEY));
            // After one success, both the local and the remote kind answer "already registered".
            assertEquals("The server is already registered.", register(session, "local", "registrationKey", "KEY-2"));
            assertEquals("The server is already registered.", register(session, "remote", remote));
        } finally {
            // Resets the store information and the three parameters to the values written here.
            storeInformationService.saveStoreInformation(new StoreInformation());
            systemParameter.update(SystemParameters.STORE_NAME, "Store");
            systemParameter.update(SystemParameters.STATISTICS_ENABLED, "false");
            systemParameter.update(SystemParameters.ESL_SECURITY_LEVEL, "0");
        }
    }

    @Test
    void handheldConfigurationIsSavedWithItsLogo() throws Exception {
        MockHttpSession session = login();
        // Reads the handheld configuration from the "config" model attribute. The starting
        // property order is ITEM_NAME then PRICE.
        RemotePDAConfig config = (RemotePDAConfig) mvc.perform(getControl("/pdaConfiguration").session(session))
                .andExpect(forwardedUrl("/jsp/PDAConfiguration.jsp")).andReturn().getModelAndView().getModel().get("config");
        assertEquals("ITEM_NAME|PRICE", order(config));
        // The upload is stored at this path. assertTrue(logo.delete()) proves it was written, and
        // the finally block deletes it again in case an assertion failed first.
        File logo = new File(R3Folder.PRICER_HOME.getFolder(), "R3Server/images/custom_pda_logo.gif");
        try {
            mvc.perform(control(multipart("/control/pdaConfiguration").file(new MockMultipartFile("menu.customLogo", "a.gif", "image/gif", new byte[] {1})))
                            .session(session).param("configLink.geoLinkMode", "REQUIRED")
                            .param("itemChange.PRICE.visible", "off", "on").param("itemChange.PRICE.limitedValues", "1|2").param("itemChange.GONE.visible", "on")
                            .param("itemChangePropertyOrder", "PRICE|ITEM_NAME"))
                    .andExpect(redirectedUrl("/control/pdaConfiguration"));
            assertTrue(logo.delete());
            config = (RemotePDAConfig) mvc.perform(getControl("/pdaConfiguration").session(session)).andReturn().getModelAndView().getModel().get("config");
            assertEquals("PRICE|ITEM_NAME", order(config));
            assertEquals(RemotePDAConfig.ConfigLink.GeoLinkMode.REQUIRED, config.getConfigLink().getGeoLinkMode());
            RemotePDAConfig.ConfigItemProperty price = config.getConfigItemProperties().first();
            assertTrue(price.isVisible() && "1|2".equals(price.getLimitedValues()));
            // After the upload the menu refers to custom logo id 1.
            assertEquals(1, config.getConfigMenu().getCustomLogoId());
        } finally {
            logo.delete();
        }
    }

    /**
     * Joins the property names in their stored order with '|', for example "ITEM_NAME|PRICE".
     */
    private static String order(RemotePDAConfig config) {
        return config.getConfigItemProperties().stream().map(RemotePDAConfig.ConfigItemProperty::getProperty).collect(Collectors.joining("|"));
    }

    /**
     * Builds a raw multipart body by hand with boundary "B" and CRLF line ends. It has a
     * "language" field and a "file" part named t.properties holding the given text, and it matches
     * the content type set at each call.
     */
    private static String properties(String language, String text) {
        return "--B\r\nContent-Disposition: form-data; name=\"language\"\r\n\r\n" + language + "\r\n--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"t.properties\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + text + "\r\n--B--\r\n";
    }

    @Test
    void languagesAreImportedExportedAndDeleted() throws Exception {
        MockHttpSession session = login();
        // The body is encoded as UTF-8 so that the Swedish characters reach the import intact.
        mvc.perform(postControl("/language/import").session(session).contentType("multipart/form-data; boundary=B")
                        .content(properties("sv", "action.language=Språk\nlanguage.delete=Ta bort\n").getBytes("UTF-8")))
                .andExpect(redirectedUrl("/control/language?msg=language.import.status.success"));
        mvc.perform(postControl("/language/import").session(session).contentType("multipart/form-data; boundary=B")
                        .content(properties("sv", "bad=\\uZZZZ")))
                .andExpect(redirectedUrl("/control/language?msg=language.import.status.failure"));
        mvc.perform(getControl("/language").session(session)).andExpect(forwardedUrl("/jsp/languageIndex.jsp"));
        // A separate login with language "sv" gives a session whose messages come from the
        // imported translations.
        MockHttpSession swedish = (MockHttpSession) mvc.perform(postControl("/login").param("username", "admin").param("password", "admin")
                .param("language", "sv")).andReturn().getRequest().getSession();
        mvc.perform(getControl("/api/messages").session(swedish)).andExpect(content().string(containsString("\"language.delete\":\"Ta bort\"")));

        String all = mvc.perform(postControl("/language/export").session(session).param("language", "sv").param("exporttype", "all"))
                .andExpect(content().contentType("text/x-java-properties; name=\"webinstore_sv.properties\";charset=UTF-8"))
                .andReturn().getResponse().getContentAsString();
        // Comment lines are dropped, and the remaining keys must already be in sorted order.
        List<String> lines = Arrays.stream(all.split("\n")).filter(l -> !l.startsWith("#")).collect(Collectors.toList());
        List<String> keys = lines.stream().map(l -> l.split("=")[0]).collect(Collectors.toList());
        assertEquals(keys.stream().sorted().collect(Collectors.toList()), keys);
        // The "all" export has the imported translation and also keys missing from the sv file,
        // such as action.license, with the text "Licences".
        assertTrue(lines.contains("action.language=Språk") && lines.contains("action.license=Licences"));
        // The "missing" export leaves out keys that sv translates and keeps the ones it lacks.
        mvc.perform(postControl("/language/export").session(session).param("language", "sv").param("exporttype", "missing"))
                .andExpect(content().string(not(containsString("action.language="))))
                .andExpect(content().string(containsString("action.license=Licences")));

        mvc.perform(postControl("/language/delete").session(session).param("language", "sv"))
                .andExpect(redirectedUrl("/control/language?msg=language.delete.status.success"));
        mvc.perform(getControl("/language").session(session)).andExpect(model().attribute("availableLanguages", not(hasKey("sv"))));
        // Once sv is deleted, the Swedish session falls back to the default text "Delete".
        mvc.perform(getControl("/api/messages").session(swedish)).andExpect(content().string(containsString("\"language.delete\":\"Delete\"")));
    }

    @Test
    void globalParametersAreSavedAndTheRefreshSavesNothing() throws Exception {
        MockHttpSession session = login();
        // Registers an IR key so that the refresh can be seen in its command list. The finally
        // block removes it.
        plService.insertIRKey("IR-7", LinkTrxGroup.undefined());
        try {
            // The third entry has an empty key and no value, so it is dropped and two parameters
            // remain.
            mvc.perform(postControl("/globalparameters").session(session).param("globalParameters[0].key", "CURRENCY").param("globalParameters[0].value", "SEK")
                            .param("globalParameters[1].key", "VAT").param("globalParameters[1].value", "25").param("globalParameters[2].key", ""))
                    .andExpect(forwardedUrl("/jsp/GlobalParameters.jsp"))
                    .andExpect(model().attribute("globalParameters", List.of(new GlobalParameter("CURRENCY", "SEK"), new GlobalParameter("VAT", "25"))));
            // With refreshButton present, CURRENCY=EUR is not saved and the list still has two
            // entries. The refresh is visible on the IR key instead.
            mvc.perform(postControl("/globalparameters").session(session).param("globalParameters[0].key", "CURRENCY").param("globalParameters[0].value", "EUR")
                            .param("refreshButton", "true"))
                    .andExpect(model().attribute("globalParameters", hasSize(2)));
            assertTrue(plService.getIRKeyInfo("IR-7").get("irkey.info.commands").endsWith("refresh"));
            // A value without a key is refused and nothing is saved.
            assertThrows(ServletException.class, () -> mvc.perform(postControl("/globalparameters").session(session)
                    .param("globalParameters[0].key", "").param("globalParameters[0].value", "orphan")));
            // Still two entries after the refused post: the failed request saved nothing.
            mvc.perform(getControl("/globalparameters").session(session)).andExpect(model().attribute("globalParameters", hasSize(2)));
        } finally {
            plService.removeIRKey("IR-7", LinkTrxGroup.undefined());
            mvc.perform(postControl("/globalparameters").session(session));
        }
    }

    @Test
    void pageLayoutsKeepOnlyWhatDiffersFromTheDefaults() throws Exception {
        MockHttpSession session = login();
        // The LinkPL page's tabs include a link to the ItemInfo page.
        mvc.perform(getControl("/websettings/page/{page}", "LinkPL").session(session))
                .andExpect(forwardedUrl("/jsp/WebPageSettings.jsp"))
                .andExpect(model().attribute("tabs", hasItem(hasProperty("href", is("/control/websettings/page/ItemInfo")))));
        MockHttpServletRequestBuilder save = postControl("/websettings/page/{page}", "LinkPL").session(session);
        String[] fields = {"Location", "Model"};
        // Posts Location and Model as visible fields, both with order 0.
        for (int i = 0; i < fields.length; i++) {
            save.param("pageConfigurations[" + i + "].name", fields[i]).param("pageConfigurations[" + i + "].type", "FIELD")
                    .param("pageConfigurations[" + i + "].visible", "true").param("pageConfigurations[" + i + "].order", "0");
        }
        try {
            // Model is visible by default, Location is not: only Location is stored.
            mvc.perform(save).andExpect(model().attribute("pageConfiguration", hasProperty("pageConfigurations",
                    hasItem(allOf(hasProperty("name", is("Location")), hasProperty("type", is(PageConfiguration.Type.FIELD)), hasProperty("visible", is(true)))))));
            // The URL page LinkPL is stored under the server page name "LinkPage", and only the
            // one differing entry is kept.
            assertEquals(1, serverPages.getPageConfiguration("LinkPage").size());
        } finally {
            // Saving an empty list for the LinkPL configuration class undoes the stored entry.
            pageConfigurationService.saveConfiguration(new ArrayList<>(), PageConfigurationService.Page.LinkPL.getConfigurationClass());
        }
        // An unknown page name is answered with 400.
        mvc.perform(getControl("/websettings/page/{page}", "Nothing").session(session)).andExpect(status().isBadRequest());
    }

    @Test
    void launcherAndItsConfigurationAreServed() throws Exception {
        MockHttpSession session = login();
        mvc.perform(getControl("/ecc").session(session)).andExpect(forwardedUrl("/jsp/launchECC.jsp"));
        // The supported version is the project version.
        mvc.perform(getControl("/ecc/supportedVersion").session(session)).andExpect(content().string("1.0-SNAPSHOT"));
        // "linux" is served the .sh launcher, and the file name includes the version.
        mvc.perform(getControl("/ecc/launcher/{os}", "linux").session(session))
                .andExpect(header().string("Content-Disposition", "attachment; filename=pricer-ecc-1.0-SNAPSHOT.sh"))
                .andExpect(content().string("#!/bin/sh\necho launcher\n"));
        // Another system gets no extension, and no such launcher is there.
        assertThrows(FileNotFoundException.class, () -> mvc.perform(getControl("/ecc/launcher/{os}", "beos").session(session)));

        String configuration = mvc.perform(getControl("/ecc/launcherConfiguration").session(session))
                .andExpect(header().string("Content-Disposition", "attachment; filename=pricer-eccl.cfg"))
                .andReturn().getResponse().getContentAsString();
        // The configuration starts with the stored IP address, port 80 (the mock request's default
        // port) and the logged-in user's name.
        assertTrue(configuration.startsWith("server.ip=127.0.0.1\nserver.port=80\nuser.name=admin\n"));
        systemParameter.update(SystemParameters.LOCAL_IP_ADDRESS, "");
        try {
            mvc.perform(getControl("/ecc/launcherConfiguration").session(session).with(r -> { r.setLocalAddr("::1"); return r; }))
                    .andExpect(content().string(containsString("server.ip=::1\n")));
        } finally {
            systemParameter.update(SystemParameters.LOCAL_IP_ADDRESS, "127.0.0.1");
        }
    }
}
