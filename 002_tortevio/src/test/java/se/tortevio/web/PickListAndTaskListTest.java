/*
 * Drives the control pages for pick lists, task-to-light lists and merchandising guidance through
 * MockMvc, carrying every request of a test in one logged-in session. The helpers do three jobs:
 * one reads the model of a rendered view, one reduces a paged model attribute to entity ids, and
 * one fetches the raw JSON item listing of a task list. The assertions depend on stored lists and
 * items whose ids, names and prices they name. Each test does its deletes last, after the reads
 * that need those rows.
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.hasItems;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Page;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import se.tortevio.jpa.entity.backoffice.picklist.PickList;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightList;

class PickListAndTaskListTest extends WebTestSupport {

    /**
     * Serves only handlers that render a view, because the result is read from the ModelAndView's
     * model map.
     */
    private Map<String, Object> modelOf(MockHttpServletRequestBuilder request, MockHttpSession session) throws Exception {
        return mvc.perform(request.session(session)).andReturn().getModelAndView().getModel();
    }

    @SuppressWarnings("unchecked")
    private static List<Long> ids(Object page) {
        // Accepts a Spring Data Page of either entity type. Each PickList maps to its id, and
        // every other element is cast to TaskToLightList, so a page of pick lists with ids 2, 1
        // and 3 gives [2, 1, 3] in page order.
        return ((Page<Object>) page).getContent().stream()
                .map(o -> o instanceof PickList ? ((PickList) o).getId() : ((TaskToLightList) o).getId()).collect(Collectors.toList());
    }

    private String items(MockHttpSession session, Long id) throws Exception {
        // Returns the response body untouched, so the JSON comparisons below depend on the exact
        // field order and formatting.
        return mvc.perform(getControl("/taskToLight/getItems?id={id}", id).session(session)).andReturn().getResponse().getContentAsString();
    }

    @Test
    void pickListsArePagedFilteredCountedShownAndDeleted() throws Exception {
        MockHttpSession session = login();
        Map<String, Object> index = modelOf(getControl("/pickList"), session);
        // By pick-up time, then creation; orders per weekday of pick-up.
        assertEquals(List.of(2L, 1L, 3L), ids(index.get("pickLists")));
        assertEquals(true, index.get("showStatistics"));
        // Each weekday key of the model holds a Long count. Mapping the keys Monday to Sunday
        // gives the list shape: two pick-ups on Tuesday and one on Saturday account for all three
        // lists.
        assertEquals(List.of(0L, 2L, 0L, 0L, 0L, 1L, 0L), List.of("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
                .stream().map(index::get).collect(Collectors.toList()));
        // Pages are zero-based, so page=1 with size=1 is the second NEW list in the sort order,
        // and that list is id 3.
        assertEquals(List.of(3L), ids(modelOf(getControl("/pickList?status=NEW&page=1&size=1"), session).get("pickLists")));
        // A status that is no enum constant is refused with 400 before any list is shown.
        mvc.perform(getControl("/pickList?status=UNKNOWN").session(session)).andExpect(status().isBadRequest());

        assertEquals("Order 1", ((PickList) modelOf(getControl("/pickList/1"), session).get("pickList")).getName());
        // An unknown id gives no error page, only an absent pickList attribute.
        assertNull(modelOf(getControl("/pickList/99"), session).get("pickList"));
        mvc.perform(postControl("/pickList/2/delete").session(session)).andExpect(redirectedUrl("/control/pickList"));
        // After list 2 is deleted, the others keep their relative order.
        assertEquals(List.of(1L, 3L), ids(modelOf(getControl("/pickList"), session).get("pickLists")));
    }

    @Test
    void taskToLightItemsAndDelete() throws Exception {
        MockHttpSession session = login();
        assertTrue(ids(modelOf(getControl("/taskToLight?status=IN_PROGRESS"), session).get("taskToLightLists")).contains(1L));
        // SimpleDateFormat uses the JVM's default time zone, so the expected string follows the
        // machine's zone rather than UTC.
        String updated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date.from(Instant.parse("2026-03-01T07:30:00Z")));
        // A task without a value gives null, a status never updated an empty time.
        assertEquals("[{\"itemId\":\"1001\",\"status\":\"FINISHED\",\"statusUpdatedTime\":\"" + updated + "\",\"taskValues\":{\"ITEM_NAME\":\"Milk\",\"PRICE\":\"1.20\"}},"
                + "{\"itemId\":\"1002\",\"status\":\"NEW\",\"statusUpdatedTime\":\"\",\"taskValues\":{\"ITEM_NAME\":null,\"PRICE\":\"2.50\"}}]", items(session, 1L));
        // Unlike the pick-list delete, this one answers 200 instead of redirecting.
        mvc.perform(postControl("/taskToLight/1/delete").session(session)).andExpect(status().isOk());
        assertTrue(!ids(modelOf(getControl("/taskToLight"), session).get("taskToLightLists")).contains(1L));
    }

    @Test
    @SuppressWarnings("unchecked")
    void merchandisingListIsMadeFromTheChangedItems() throws Exception {
        MockHttpSession session = login();
        // The selectable properties include an empty entry next to the real ones.
        mvc.perform(getControl("/merchandisingGuidance").session(session))
                .andExpect(model().attribute("numChangesDetected", 3))
                .andExpect(model().attribute("selectableItemProperties", hasItems("", "ITEM_NAME", "PRICE")))
                .andExpect(model().attribute("generationTypes", org.hamcrest.Matchers.hasValue("All changes")));

        // The blank itemProperties[1] adds no task value; only PRICE reaches the items checked
        // below.
        Map<String, Object> made = modelOf(postControl("/merchandisingGuidance").param("name", "Linked").param("generationType", "NEW_CHANGES")
                .param("linkFilter", "LINKED").param("maxNumItems", "5").param("itemProperties[0]", "PRICE").param("itemProperties[1]", ""), session);
        assertNull(made.get("msg"));
        // Two items went into the new list, and the count shown afterwards is 1.
        assertEquals(1, made.get("numChangesDetected"));
        // The first entry of the returned page is taken as the new list; its name confirms that.
        TaskToLightList list = ((Page<TaskToLightList>) made.get("taskToLightLists")).getContent().get(0);
        assertEquals("Linked", list.getName());
        assertEquals("[{\"itemId\":\"2001\",\"status\":\"NEW\",\"statusUpdatedTime\":\"\",\"taskValues\":{\"PRICE\":\"4.99\"}},"
                + "{\"itemId\":\"2003\",\"status\":\"NEW\",\"statusUpdatedTime\":\"\",\"taskValues\":{\"PRICE\":\"1.10\"}}]", items(session, list.getId()));

        // No linked change is left, so no list is made.
        assertEquals("merchandisingGuidance.empty.list.info", modelOf(postControl("/merchandisingGuidance").param("generationType", "NEW_CHANGES")
                .param("linkFilter", "LINKED").param("maxNumItems", "5"), session).get("msg"));

        mvc.perform(postControl("/merchandisingGuidance/{id}/delete", list.getId()).session(session)).andExpect(status().isOk());
        // Deleting through the merchandising path also removes the list from that page's listing.
        assertTrue(!ids(modelOf(getControl("/merchandisingGuidance"), session).get("taskToLightLists")).contains(list.getId()));
    }
}
