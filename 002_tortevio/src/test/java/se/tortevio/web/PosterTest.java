package se.tortevio.web;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import se.tortevio.basesupport.pojo.poster.PosterStatus;

class PosterTest extends WebTestSupport {

    private static final String POSTER = "D0000000000130015";
    private static final String OTHER = "P0000000000230017";

    @Test
    void aPosterCallsInIsAcceptedAndTakesCommands() throws Exception {
        // The poster's own calls need no login.
        mvc.perform(getControl("/posterIndex").param("posterId", POSTER)).andExpect(redirectedUrl("/control/poster/index?posterId=" + POSTER));
        mvc.perform(getControl("/poster/index").param("posterId", POSTER))
                .andExpect(forwardedUrl("/jsp/poster/PosterIndex.jsp")).andExpect(model().attribute("hwid", POSTER));
        mvc.perform(getControl("/poster/index").param("posterId", OTHER).param("posterVersion", "1.5"))
                .andExpect(forwardedUrl("/jsp/poster/PosterIndex.jsp"));
        mvc.perform(getControl("/poster/index").param("posterId", "X1")).andExpect(forwardedUrl("/jsp/poster/error.jsp"));
        mvc.perform(getControl("/poster/ping")).andExpect(content().string("ok"));

        MockHttpSession session = login();
        mvc.perform(getControl("/posterList").session(session)).andExpect(forwardedUrl("/jsp/PosterList.jsp"))
                .andExpect(model().attribute("form", hasProperty("posterConfigurations", hasItem(hasProperty("status", is(PosterStatus.DISCOVERED))))));
        // A discovered poster cannot be reached yet.
        mvc.perform(postControl("/posterReboot").session(session).param("posterId", POSTER))
                .andExpect(redirectedUrl("/control/posterList?error=posterList.errorNoConnection"));
        mvc.perform(postControl("/posterNetworkConfiguration").session(session).param("posterId", POSTER).param("dhcp", "true"))
                .andExpect(redirectedUrl("/control/posterNetworkConfiguration?error=posterConfig.errorNoConnection&posterId=" + POSTER));

        // Saving its alias accepts it: it is sent on to its page, version 2.0 for an id starting with d.
        mvc.perform(postControl("/posterConfig").session(session).param("hwid", POSTER).param("alias", "Entrance"))
                .andExpect(redirectedUrl("/control/posterList"));
        mvc.perform(getControl("/posterNetworkConfiguration").session(session).param("posterId", POSTER))
                .andExpect(model().attribute("form", hasProperty("status", is(PosterStatus.CONNECTED))))
                .andExpect(model().attribute("form", hasProperty("alias", is("Entrance"))));
        mvc.perform(getControl("/poster/index").param("posterId", POSTER))
                .andExpect(redirectedUrl("/control/posterDesign/view?posterId=" + POSTER + "&posterVersion=2.0&hwid=" + POSTER));
        mvc.perform(postControl("/posterReboot").session(session).param("posterId", POSTER)).andExpect(redirectedUrl("/control/posterList"));
        mvc.perform(postControl("/posterNetworkConfiguration").session(session).param("posterId", POSTER).param("ipAddress", "10.0.0.5"))
                .andExpect(redirectedUrl("/control/posterList"));

        mvc.perform(postControl("/posterDelete").session(session).param("posterId", OTHER)).andExpect(redirectedUrl("/control/posterList"));
        mvc.perform(getControl("/posterList").session(session))
                .andExpect(model().attribute("form", hasProperty("posterConfigurations", not(hasItem(hasProperty("hwid", hasProperty("barcode", is(OTHER))))))));
    }

    @Test
    void posterItemsAreCheckedThenLinked() throws Exception {
        MockHttpSession session = login();
        String poster = "D0000000000330019";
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
        mvc.perform(getControl("/posterItems").session(session).param("posterId", poster)).andExpect(forwardedUrl("/jsp/PosterItems.jsp"))
                .andExpect(model().attribute("posterItemsPage", hasProperty("currentModel", is(5))))
                .andExpect(model().attribute("posterItemsPage", hasProperty("posterItems", contains(
                        hasProperty("itemProperties", hasEntry("ITEM_NAME", "Milk")), hasProperty("itemProperties", hasEntry("ITEM_NAME", "Coffee"))))));
        // A model of another product is refused, and so is an unknown poster.
        mvc.perform(postControl("/posterItems").session(session).param("posterId", poster).param("currentModel", "1"))
                .andExpect(forwardedUrl("/jsp/error.jsp"));
        mvc.perform(getControl("/posterItems").session(session).param("posterId", "bad")).andExpect(forwardedUrl("/jsp/error.jsp"));
        // No model chosen: nothing is saved.
        mvc.perform(postControl("/posterItems").session(session).param("posterId", poster)).andExpect(redirectedUrl("/control/posterItems?posterId=" + poster));
        mvc.perform(getControl("/posterItems").session(session).param("posterId", poster))
                .andExpect(model().attribute("posterItemsPage", hasProperty("posterItems", not(empty()))));
    }
}
