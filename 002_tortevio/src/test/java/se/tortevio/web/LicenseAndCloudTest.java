/*
 * Checks the licence and cloud-registration pages where the licence store refuses and the cloud
 * cannot be reached. It asserts the redirects, flash messages, model attributes and system
 * parameters each request leaves behind. A helper builds multipart bodies by hand so that a
 * request can include or leave out the file part. The cloud test saves store information, checks
 * the page's view of it, then saves an empty StoreInformation before trying to register.
 */
package se.tortevio.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.jpa.entity.storeinformation.StoreInformation;
import se.tortevio.storeinformation.StoreInformationService;

class LicenseAndCloudTest extends WebTestSupport {

    @Autowired
    private SystemParameter systemParameter;

    @Autowired
    private StoreInformationService storeInformationService;

    /**
     * Takes alternating part names and values and uses the fixed boundary B, which must match the
     * content type the callers set. A part named file gets an empty filename and a text/plain
     * type, so it goes out as a file part. For example, ("license", "KEY-2") yields one form field
     * and then the closing --B--. An odd number of arguments throws when nameValues[i + 1] is
     * read.
     */
    private static String multipart(String... nameValues) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append("--B\r\nContent-Disposition: form-data; name=\"").append(nameValues[i]).append('"')
                    .append(nameValues[i].equals("file") ? "; filename=\"\"\r\nContent-Type: text/plain" : "")
                    .append("\r\n\r\n").append(nameValues[i + 1]).append("\r\n");
        }
        return body.append("--B--\r\n").toString();
    }

    @Test
    void licencePageShowsTheStoreAndTheRefusals() throws Exception {
        MockHttpSession session = login();
        // Before any licence is added, the page forwards to LicenseIndex.jsp. It shows store name
        // Store, no store licence and an empty key set.
        mvc.perform(getControl("/license").session(session))
                .andExpect(forwardedUrl("/jsp/LicenseIndex.jsp"))
                .andExpect(model().attribute("storeName", "Store"))
                .andExpect(model().attribute("storeLicenseExists", false))
                .andExpect(model().attribute("licenseKeys", java.util.Collections.emptySet()));

        // The licence store refuses every licence; the chain id given with it is kept, trimmed.
        mvc.perform(postControl("/license/add").session(session).contentType("multipart/form-data; boundary=B")
                        .content(multipart("license", "KEY-1", "chainId", " chain-7 ", "file", "")))
                .andExpect(redirectedUrl("/control/license"))
                .andExpect(flash().attribute("msg", "InstallLicense.property.decryptionError"))
                .andExpect(flash().attribute("infoMsg", "license.need.login"));
        // The chain id is read back from the system parameters after the refused add.
        assertEquals("chain-7", systemParameter.getSystemParameters().get(SystemParameters.CHAIN_UUID));

        // The file part is required; the cloud is out of reach for a store licence.
        mvc.perform(postControl("/license/add").session(session).contentType("multipart/form-data; boundary=B")
                        .content(multipart("license", "KEY-2")))
                .andExpect(status().isBadRequest());
        // Asking for a store licence reports a server error in the flash message.
        mvc.perform(postControl("/license/requestStoreLicense").session(session))
                .andExpect(flash().attribute("msg", "InstallLicense.property.serverError"));
        mvc.perform(postControl("/license/removeAll").session(session))
                .andExpect(flash().attribute("infoMsg", "license.need.login"));
        // Deleting id 5, which no licence holds, still redirects back to the licence page.
        mvc.perform(postControl("/license/delete/{id}", 5).session(session))
                .andExpect(redirectedUrl("/control/license"));
    }

    @Test
    void cloudRegistrationFailsAndNeedsTheStoreInformation() throws Exception {
        MockHttpSession session = login();
        // With name, zip code, city and country all set, the page reports a store configuration.
        // An empty error parameter puts no error attribute in the model.
        StoreInformation store = new StoreInformation();
        store.setStoreName("Main street");
        store.setZipCode("111 22");
        store.setCity("Stockholm");
        store.setCountry("SE");
        storeInformationService.saveStoreInformation(store);
        mvc.perform(getControl("/cloud-registration").session(session).param("error", ""))
                .andExpect(forwardedUrl("/jsp/CloudRegistrationIndex.jsp"))
                .andExpect(model().attribute("hasStoreConfiguration", true))
                .andExpect(model().attributeDoesNotExist("error"));
        // The city is blanked on the same object without saving again. The next request then
        // reports no store configuration, so a whitespace-only city counts as missing. A non-empty
        // error parameter is copied into the model.
        store.setCity("  ");
        mvc.perform(getControl("/cloud-registration").session(session).param("error", "cloudConfig.exception"))
                .andExpect(model().attribute("hasStoreConfiguration", false))
                .andExpect(model().attribute("error", "cloudConfig.exception"));
        // An empty StoreInformation replaces the saved one before the registration attempt.
        storeInformationService.saveStoreInformation(new StoreInformation());

        // A failed registration redirects with messageKey and error parameters, and leaves
        // CLOUD_REGISTRATION as an empty string. The ping endpoint answers in plain text.
        mvc.perform(postControl("/cloud-registration/register-server").session(session)
                        .param("cloudUsername", "store-7").param("cloudPassword", "secret"))
                .andExpect(redirectedUrl("/control/cloud-registration?messageKey=exception&error=cloudConfig.exception"));
        assertEquals("", systemParameter.getSystemParameters().get(SystemParameters.CLOUD_REGISTRATION));
        mvc.perform(getControl("/cloud-registration/ping-server").session(session))
                .andExpect(content().string("Connection failure"));
    }
}
