/*
 * Exercises the poster endpoints in four areas. The first is the calls a poster makes itself
 * without login, and the admin list that accepts, reboots, reconfigures and deletes posters. The
 * second is the check and save of a poster's item links, and the third is design templates and
 * switchers that pick a design by how many items are shown. The last is the font and image files
 * kept in the data folder. State carries from one request to the next within a test. A poster
 * first appears through its /poster/index call and counts as DISCOVERED until an alias is saved
 * for it, after which it is CONNECTED. The later tests each register a poster id of their own
 * before they use it.
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockHttpSession;

import com.jayway.jsonpath.JsonPath;

import se.tortevio.basesupport.pojo.poster.PosterStatus;
import se.tortevio.basesupport.util.R3ServerFileUtil.R3Folder;

class PosterTest extends WebTestSupport {

    /**
     * The leading D of this id is what, per the alias comment below, gives version 2.0; OTHER
     * starts with P instead.
     */
    private static final String POSTER = "D0000000000130015";
    private static final String OTHER = "P0000000000230017";

    @Test
    void aPosterCallsInIsAcceptedAndTakesCommands() throws Exception {
        // The poster's own calls need no login.
        mvc.perform(getControl("/posterIndex").param("posterId", POSTER)).andExpect(redirectedUrl("/control/poster/index?posterId=" + POSTER));
        // Before acceptance the index page is shown with the poster id as hwid.
        mvc.perform(getControl("/poster/index").param("posterId", POSTER))
                .andExpect(forwardedUrl("/jsp/poster/PosterIndex.jsp")).andExpect(model().attribute("hwid", POSTER));
        // A second poster registers with an explicit version.
        mvc.perform(getControl("/poster/index").param("posterId", OTHER).param("posterVersion", "1.5"))
                .andExpect(forwardedUrl("/jsp/poster/PosterIndex.jsp"));
        // A malformed barcode, or a label's, is no poster.
        for (String notAPoster : new String[] {"X1", "A0000000000120015"}) {
            // Both a short id and a well-formed barcode of another kind end on the poster error
            // page.
            mvc.perform(getControl("/poster/index").param("posterId", notAPoster)).andExpect(forwardedUrl("/jsp/poster/error.jsp"));
        }
        mvc.perform(getControl("/poster/ping")).andExpect(content().string("ok"));

        MockHttpSession session = login();
        // The two index calls above are enough to list a poster as DISCOVERED.
        mvc.perform(getControl("/posterList").session(session)).andExpect(forwardedUrl("/jsp/PosterList.jsp"))
                .andExpect(model().attribute("form", hasProperty("posterConfigurations", hasItem(hasProperty("status", is(PosterStatus.DISCOVERED))))));
        // A discovered poster cannot be reached yet.
        mvc.perform(postControl("/posterReboot").session(session).param("posterId", POSTER))
                .andExpect(redirectedUrl("/control/posterList?error=posterList.errorNoConnection"));
        // When a network change fails, it returns to the configuration page carrying both the
        // error key and the poster id.
        mvc.perform(postControl("/posterNetworkConfiguration").session(session).param("posterId", POSTER).param("dhcp", "true"))
                .andExpect(redirectedUrl("/control/posterNetworkConfiguration?error=posterConfig.errorNoConnection&posterId=" + POSTER));

        // Saving its alias accepts it: it is sent on to its page, version 2.0 for an id starting with d.
        mvc.perform(postControl("/posterConfig").session(session).param("hwid", POSTER).param("alias", "Entrance"))
                .andExpect(redirectedUrl("/control/posterList"));
        // The accepted poster now shows CONNECTED and keeps its alias.
        mvc.perform(getControl("/posterNetworkConfiguration").session(session).param("posterId", POSTER))
                .andExpect(model().attribute("form", hasProperty("status", is(PosterStatus.CONNECTED))))
                .andExpect(model().attribute("form", hasProperty("alias", is("Entrance"))));
        // Once accepted, the index call forwards the poster to its design view, with the id
        // repeated as posterId and hwid.
        mvc.perform(getControl("/poster/index").param("posterId", POSTER))
                .andExpect(redirectedUrl("/control/posterDesign/view?posterId=" + POSTER + "&posterVersion=2.0&hwid=" + POSTER));
        // With the poster connected, the reboot and network calls that failed above now return to
        // the list.
        mvc.perform(postControl("/posterReboot").session(session).param("posterId", POSTER)).andExpect(redirectedUrl("/control/posterList"));
        mvc.perform(postControl("/posterNetworkConfiguration").session(session).param("posterId", POSTER).param("ipAddress", "10.0.0.5"))
                .andExpect(redirectedUrl("/control/posterList"));

        mvc.perform(postControl("/posterDelete").session(session).param("posterId", OTHER)).andExpect(redirectedUrl("/control/posterList"));
        // The deleted poster's barcode no longer appears as the hwid of any listed configuration.
        mvc.perform(getControl("/posterList").session(session))
                .andExpect(model().attribute("form", hasProperty("posterConfigurations", not(hasItem(hasProperty("hwid", hasProperty("barcode", is(OTHER))))))));
    }

    @Test
    void posterItemsAreCheckedThenLinked() throws Exception {
        MockHttpSession session = login();
        String poster = "D0000000000330019";
        // This call only registers the poster; its response is not checked.
        mvc.perform(getControl("/poster/index").param("posterId", poster));
        // "milk" names two items, 9999 none: the posted items come back marked.
        mvc.perform(postControl("/posterItems").session(session).param("posterId", poster).param("currentModel", "5")
                        .param("posterItems[0].itemId", "1001").param("posterItems[1].itemId", "milk").param("posterItems[2].itemId", "9999"))
                .andExpect(forwardedUrl("/jsp/PosterItems.jsp"))
                .andExpect(model().attribute("posterItemsPage", hasProperty("posterItems", contains(hasProperty("hasError", is(false)),
                        hasProperty("hasError", is(true)), hasProperty("hasError", is(true))))));
        // An item named by its name is linked under its id; the page shows the item's values.
        mvc.perform(postControl("/posterItems").session(session).param("posterId", poster).param("currentModel", "5")
                        .param("posterItems[0].itemId", "1001").param("posterItems[1].itemId", "coffee").param("posterItems[1].visible", "true"))
                .andExpect(redirectedUrl("/control/posterItems?posterId=" + poster));
        // The saved model number comes back, and the items keep their posted order. "coffee" was
        // stored under the id of the item named Coffee.
        mvc.perform(getControl("/posterItems").session(session).param("posterId", poster)).andExpect(forwardedUrl("/jsp/PosterItems.jsp"))
                .andExpect(model().attribute("posterItemsPage", hasProperty("currentModel", is(5))))
                .andExpect(model().attribute("posterItemsPage", hasProperty("posterItems", contains(
                        hasProperty("itemProperties", hasEntry("ITEM_NAME", "Milk")), hasProperty("itemProperties", hasEntry("ITEM_NAME", "Coffee"))))));
        // A model of another product is refused, and so is an unknown poster.
        mvc.perform(postControl("/posterItems").session(session).param("posterId", poster).param("currentModel", "1"))
                .andExpect(forwardedUrl("/jsp/error.jsp"));
        // An unknown poster on a plain GET also leads to the error page.
        mvc.perform(getControl("/posterItems").session(session).param("posterId", "bad")).andExpect(forwardedUrl("/jsp/error.jsp"));
        // No model chosen: nothing is saved.
        mvc.perform(postControl("/posterItems").session(session).param("posterId", poster)).andExpect(redirectedUrl("/control/posterItems?posterId=" + poster));
        // The earlier save is still in place, so a post without currentModel left the links as
        // they were.
        mvc.perform(getControl("/posterItems").session(session).param("posterId", poster))
                .andExpect(model().attribute("posterItemsPage", hasProperty("posterItems", not(empty()))));
    }

    /**
     * Lets designs be written with single quotes by turning every apostrophe into a double quote,
     * including any inside content. The JSON reply is returned as text.
     */
    private String save(MockHttpSession session, String design) throws Exception {
        return mvc.perform(postControl("/posterDesign/save").session(session).contentType(MediaType.APPLICATION_JSON).content(design.replace('\'', '"')))
                .andReturn().getResponse().getContentAsString();
    }

    @Test
    void designsAndSwitcherPickWhatAPosterShows() throws Exception {
        MockHttpSession session = login();
        String poster = "D0000000000430011";
        mvc.perform(getControl("/poster/index").param("posterId", poster));
        // With no template yet, a switcher cannot be saved.
        mvc.perform(postControl("/posterSwitcher/save").session(session).param("name", "Empty"))
                .andExpect(jsonPath("$.status").value("FAILED_NO_TEMPLATES_EXIST"));
        assertEquals("FAILED_INVALID_TEMPLATE_NAME", JsonPath.read(save(session, "{'name': ''}"), "$.status"));
        // JsonPath yields small JSON numbers as Integer, hence the Integer ids.
        Integer one = JsonPath.read(save(session, "{'name': 'One', 'content': '[ITEM_NAME]'}"), "$.posterTemplate.id");
        Integer many = JsonPath.read(save(session, "{'name': 'Many', 'content': '<li>[PRICE]'}"), "$.posterTemplate.id");
        // Only the name is checked for duplicates here; the content is left out.
        assertEquals("FAILED_NAME_ALREADY_EXISTS", JsonPath.read(save(session, "{'name': 'One'}"), "$.status"));
        // The edit page offers the registered poster as a key-to-itself entry and the item
        // properties in order.
        mvc.perform(getControl("/posterDesign/edit").session(session).param("templateId", one.toString()))
                .andExpect(forwardedUrl("/jsp/posterDesign/PosterDocument.jsp")).andExpect(model().attribute("posterTemplate", hasProperty("name", is("One"))))
                .andExpect(model().attribute("posters", hasEntry(poster, poster))).andExpect(model().attribute("itemProperties", contains("ITEM_NAME", "PRICE")));

        // The switcher named like the poster model picks a design by the number of items shown.
        mvc.perform(getControl("/posterSwitcher").session(session)).andExpect(model().attribute("posterSwitcher", hasProperty("id", is(0))));
        // A switcher may not take a template's name either.
        mvc.perform(postControl("/posterSwitcher/save").session(session).param("name", "One")).andExpect(jsonPath("$.status").value("FAILED_NAME_ALREADY_EXISTS"));
        // Id 0 is the default switcher shown above. Rule thresholds are 2 for Many and 1 for One,
        // and $.redirect gives the page of the saved switcher.
        String redirect = JsonPath.read(mvc.perform(postControl("/posterSwitcher/save").session(session).param("id", "0").param("name", "Poster screen")
                .param("templateRules[0].threshold", "2").param("templateRules[0].templateId", many.toString())
                .param("templateRules[1].threshold", "1").param("templateRules[1].templateId", one.toString())).andReturn().getResponse().getContentAsString(), "$.redirect");
        // getControl takes paths without the /control prefix, as the multipart calls that spell it
        // out show, so the prefix is cut off.
        mvc.perform(getControl(redirect.substring("/control".length())).session(session)).andExpect(model().attribute("posterSwitcher", hasProperty("name", is("Poster screen"))));
        // Only 1001 is visible, one item, so the threshold-1 rule applies and the view below shows
        // One.
        mvc.perform(postControl("/posterItems").session(session).param("posterId", poster).param("currentModel", "5")
                .param("posterItems[0].itemId", "1001").param("posterItems[0].visible", "true").param("posterItems[1].itemId", "2001"));
        mvc.perform(getControl("/posterDesign/view").param("posterId", poster)).andExpect(model().attribute("posterTemplate", hasProperty("name", is("One"))));
        // The value sits one millisecond back, so the save that follows falls strictly after it
        // even inside the same millisecond.
        long before = System.currentTimeMillis() - 1;
        mvc.perform(postControl("/posterItems").session(session).param("posterId", poster).param("currentModel", "5")
                .param("posterItems[0].itemId", "1001").param("posterItems[0].visible", "true").param("posterItems[1].itemId", "2001").param("posterItems[1].visible", "true"));
        // replaceAll(".*=", "") keeps what follows the last "=", so "…?x=7" gives "7", the
        // switcher id. With two items now visible, the page on One must reload, and the second
        // item's ITEM_NAME is Coffee.
        mvc.perform(getControl("/posterDesign/poll/{p}/{t}/{s}/{time}", poster, one, redirect.replaceAll(".*=", ""), before))
                .andExpect(jsonPath("$.templateReloadNeeded").value(true)).andExpect(jsonPath("$.items[1][?(@.propertyName == 'ITEM_NAME')].propertyValue").value("Coffee"));
        mvc.perform(getControl("/posterDesign/view").param("posterId", poster)).andExpect(model().attribute("posterTemplate", hasProperty("name", is("Many"))));
        // Without a poster, items are looked up as given. items[1] belongs to 9999, which has no
        // values.
        mvc.perform(getControl("/posterDesign/poll/none/0/0/0").param("item", "2001", "9999")).andExpect(jsonPath("$.items[1]").isEmpty());
        // The ids come in the order they were posted, whether visible or not.
        mvc.perform(getControl("/posterDesign/itemsOnPoster/" + poster).session(session)).andExpect(content().string("[\"1001\",\"2001\"]"));
        // With no item shown, no rule gives a design: the page showing one reloads.
        before = System.currentTimeMillis() - 1;
        // No item is visible now, so no threshold is reached and the page showing Many must
        // reload.
        mvc.perform(postControl("/posterItems").session(session).param("posterId", poster).param("currentModel", "5").param("posterItems[0].itemId", "1001"));
        mvc.perform(getControl("/posterDesign/poll/{p}/{t}/{s}/{time}", poster, many, redirect.replaceAll(".*=", ""), before))
                .andExpect(jsonPath("$.templateReloadNeeded").value(true));

        // A design a switcher names, and a switcher a poster shows, stay; a hidden template is not offered.
        mvc.perform(postControl("/posterDesign/delete").session(session).param("templateId", many.toString())).andExpect(jsonPath("$.status").value("FAILED_TEMPLATE_IS_IN_USE"));
        // The switcher id read from the redirect goes in as templateId.
        mvc.perform(postControl("/posterSwitcher/delete").session(session).param("templateId", redirect.replaceAll(".*=", ""))).andExpect(jsonPath("$.status").value("FAILED_TEMPLATE_IS_IN_USE"));
        mvc.perform(postControl("/posterDisplayed").session(session).param("posterSwitchers[0].id", redirect.replaceAll(".*=", "")))
                .andExpect(redirectedUrl("/control/posterTemplateList"));
        mvc.perform(getControl("/posterItems").session(session).param("posterId", poster)).andExpect(model().attribute("posterItemsPage", hasProperty("posterModels", empty())));
        // An id that names no template still reports SUCCEEDED.
        mvc.perform(postControl("/posterDesign/delete").session(session).param("templateId", "999")).andExpect(jsonPath("$.status").value("SUCCEEDED"));
    }

    @Test
    void fontsAndImagesAreFilesInTheDataFolder() throws Exception {
        MockHttpSession session = login();
        // All file paths below are resolved under this data folder.
        File home = R3Folder.PRICER_HOME.getFolder();
        // A font shipped in the folder is read so that a copy of it can be uploaded and compared
        // byte for byte.
        byte[] font = Files.readAllBytes(new File(home, "poster/fonts/DejaVuSans.ttf").toPath());
        try {
            // The multipart builder takes the full path, and servletPath marks /control as the
            // servlet part so the handler mapping matches.
            mvc.perform(multipart("/control/posterDesign/uploadFont").file(new MockMultipartFile("font", "Copy.ttf", "font/ttf", font)).servletPath("/control").session(session));
            mvc.perform(multipart("/control/posterDesign/uploadImage").file(new MockMultipartFile("image", "a.png", "image/png", new byte[] {1}))
                    .param("subfolder", "posterTest").servletPath("/control").session(session));
            // The family name comes from the font itself, not from the uploaded file name
            // Copy.ttf.
            mvc.perform(getControl("/posterDesign/fonts/fonts.css")).andExpect(content().contentType("text/css"))
                    .andExpect(content().string(containsString("font-family: 'DejaVu Sans'; src: url('Copy.ttf')")));
            mvc.perform(getControl("/posterDesign/fonts/Copy.ttf")).andExpect(content().bytes(font));
            // A font file that does not exist gives 404.
            mvc.perform(getControl("/posterDesign/fonts/none.ttf")).andExpect(status().isNotFound());
            mvc.perform(getControl("/image/posterTest/a.png").session(session)).andExpect(content().bytes(new byte[] {1}));
            // The file tree is served by forwarding to the jQuery file tree connector page.
            mvc.perform(getControl("/posterDesign/fileTree").param("dir", new File(home, "R3Server/images").getPath()).session(session))
                    .andExpect(forwardedUrl("/jsp/posterDesign/lib/jqueryFileTree/connectors/jqueryFileTree.jsp"));
        } finally {
            // The files are deleted before their folder, since File.delete removes a directory
            // only when it is empty.
            new File(home, "poster/fonts/Copy.ttf").delete();
            new File(home, "R3Server/images/posterTest/a.png").delete();
            new File(home, "R3Server/images/posterTest").delete();
        }
    }
}
