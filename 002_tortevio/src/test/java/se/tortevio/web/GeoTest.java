/*
 * Checks the geo editor and widget data endpoints against a small store map written as
 * single-quoted JSON. The areas checked are image upload and download with ETags, save and publish
 * with their checks on entrance and exit positions, route planning across zones and floors,
 * navigation grid and zone images, and images served from the data folder. Each store text is
 * posted through send, which turns the quotes into double quotes. Uploaded working_ and published_
 * images are deleted after all tests.
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;

import se.tortevio.basesupport.pojo.geo.GeoStore;
import se.tortevio.basesupport.pojo.geo.GeoStoreWrapper;
import se.tortevio.basesupport.util.R3ServerFileUtil.R3Folder;
import se.tortevio.esl.geo.GeoStoreService;
import se.tortevio.web.service.ImageService;

class GeoTest extends WebTestSupport {

    /** A 20 x 10 m floor with two shelves, entrance and exit at the bottom corners. */
    private static final String STORE = "{'floors': [{'floorBoundary': {'polygon': [{'x': 0, 'y': 0}, {'x': 20, 'y': 0}, {'x': 20, 'y': 10}, {'x': 0, 'y': 10}]},"
            + " 'floorObstacles': [{'polygon': [{'x': 5, 'y': 2}, {'x': 6, 'y': 2}, {'x': 6, 'y': 8}, {'x': 5, 'y': 8}]},"
            + " {'polygon': [{'x': 12, 'y': 2}, {'x': 13, 'y': 2}, {'x': 13, 'y': 8}, {'x': 12, 'y': 8}]}]}],"
            + " 'polygonBuffering': 0.5, 'storeEntrances': [{'x': 1, 'y': 1, 'floor': 0}], 'storeExits': [{'x': 19, 'y': 1, 'floor': 0}]}";

    /** STORE with a second, empty floor of the same size, which has no entrance or exit. */
    private static final String TWO_FLOORS = STORE.replace("]}]}],", "]}]}, {'floorBoundary': {'polygon': [{'x': 0, 'y': 0}, {'x': 20, 'y': 0},"
            + " {'x': 20, 'y': 10}, {'x': 0, 'y': 10}]}, 'floorObstacles': []}],");

    /**
     * Deletes only the images named working_ or published_, keeping customer_logo.png and the
     * other files the image test reads. The folder must exist, since listFiles gives null for a
     * missing one.
     */
    @AfterAll
    static void removeStoreImages() {
        for (File file : new File(R3Folder.PRICER_HOME.getFolder(), "R3Server/images").listFiles()) {
            if (file.getName().startsWith("working_") || file.getName().startsWith("published_")) {
                file.delete();
            }
        }
    }

    /**
     * Posts a store text to an editor action after replacing every single quote with a double
     * quote, so a store text must not hold a quote character inside a value.
     */
    private ResultActions send(MockHttpSession session, String action, String store) throws Exception {
        return mvc.perform(postControl("/geo/editor/" + action).session(session)
                .contentType(MediaType.APPLICATION_JSON).content(store.replace('\'', '"')));
    }

    @Test
    void editorUploadsSavesAndPublishes() throws Exception {
        MockHttpSession session = login();
        // Opening the editor gives the working store and no cloud publish.
        mvc.perform(getControl("/geo/editor").session(session))
                .andExpect(forwardedUrl("/jsp/geo/editor/GeoEditor.jsp"))
                .andExpect(model().attribute("cloudPublish", false))
                .andExpect(model().attributeExists("store"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An empty 8 x 6 ARGB PNG is used as the upload; its bytes are compared with what the
        // endpoints return later.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB), "png", png);
        // The same PNG bytes sent as a.gif with the image/gif type are refused with 415.
        mvc.perform(control(multipart("/control/geo/editor/uploadImage").file(new MockMultipartFile("image", "a.gif", "image/gif", png.toByteArray())))
                .param("floor", "0").param("layer", "graphical").session(session)).andExpect(status().isUnsupportedMediaType());
        mvc.perform(control(multipart("/control/geo/editor/uploadImage").file(new MockMultipartFile("image", "a.png", "image/png", png.toByteArray())))
                .param("floor", "0").param("layer", "graphical").session(session)).andExpect(status().isOk());
        // Another user opening the editor keeps this user's upload.
        mvc.perform(getControl("/geo/editor").session(login()));
        // The ETag is the SHA-256 hex of the image bytes, wrapped in double quotes.
        mvc.perform(getControl("/geo/editor/store-image?floor=0&layer=graphical").session(session))
                .andExpect(content().bytes(png.toByteArray()))
                .andExpect(header().string("ETag", '"' + DigestUtils.sha256Hex(png.toByteArray()) + '"'));
        // No blueprint layer was uploaded, so this request gives 404.
        mvc.perform(getControl("/geo/editor/store-image?floor=0&layer=blueprint").session(session)).andExpect(status().isNotFound());

        // An exit inside a shelf is refused by save and publish alike.
        String exitInShelf = STORE.replace("'x': 19, 'y': 1", "'x': 5.5, 'y': 5");
        // The exit moved to 5.5, 5 lies inside the first shelf, which spans x 5 to 6 and y 2 to 8.
        send(session, "save", exitInShelf).andExpect(jsonPath("$.status").value("SAVE_FAILED_ILLEGAL_ENTRANCE_OR_EXIT_POSITION"));
        send(session, "publish", exitInShelf).andExpect(jsonPath("$.status").value("PUBLISH_FAILED_ILLEGAL_ENTRANCE_OR_EXIT_POSITION"));
        // TWO_FLOORS fails the same check, since its second floor has no entrance or exit.
        send(session, "save", TWO_FLOORS).andExpect(jsonPath("$.status").value("SAVE_FAILED_ILLEGAL_ENTRANCE_OR_EXIT_POSITION"));
        // A store map the server holds with an exit inside a shelf has no grid to show.
        context.getBean(GeoStoreService.class).saveGeoStore(new GeoStoreWrapper(new ObjectMapper().readValue(exitInShelf.replace('\'', '"'), GeoStore.class)));
        // The map is written straight through GeoStoreService, bypassing the editor's check, and
        // the navigation grid then answers an empty JSON array.
        mvc.perform(getControl("/geo/widget-data/navigationGrid?format=json").session(session)).andExpect(jsonPath("$", hasSize(0)));

        send(session, "save", STORE).andExpect(jsonPath("$.status").value("SUCCEEDED"));
        // The saved polygonBuffering of 0.5 comes back as a float on the working store.
        mvc.perform(getControl("/geo/editor").session(session)).andExpect(model().attribute("store", hasProperty("polygonBuffering", is(0.5f))));

        // The published routing resolution of 4.0 matches the 4 pixels a metre that the grid sizes
        // in the widget test rely on.
        send(session, "publish", STORE).andExpect(jsonPath("$.status").value("SUCCEEDED"))
                .andExpect(jsonPath("$.geoStore.routing.resolution").value(4.0));
        // A later save changes the working store map only; the widget keeps the published one.
        send(session, "save", STORE.replace("0.5", "0.25")).andExpect(jsonPath("$.status").value("SUCCEEDED"));

        // geo-config still reports 0.5 and one floor, both taken from the published map.
        String json = mvc.perform(getControl("/geo/geo-config").session(session))
                .andExpect(jsonPath("$.polygonBuffering").value(0.5))
                .andExpect(jsonPath("$.floors", hasSize(1)))
                .andReturn().getResponse().getContentAsString();
        // The ETag is the SHA-256 hex of the exact JSON body just read, so two calls must answer
        // byte for byte the same.
        mvc.perform(getControl("/geo/geo-config").session(session)).andExpect(header().string("ETag", '"' + DigestUtils.sha256Hex(json) + '"'));
        mvc.perform(getControl("/geo/store-image?floor=0&layer=graphical").session(session)).andExpect(content().bytes(png.toByteArray()));
        // base64=true sends the same image Base64-encoded and marks this in
        // Content-Transfer-Encoding.
        mvc.perform(getControl("/geo/store-image?floor=0&layer=graphical&base64=true").session(session))
                .andExpect(header().string("Content-Transfer-Encoding", "BASE64"))
                .andExpect(content().bytes(Base64.encodeBase64(png.toByteArray())));
        // The published store has only floor 0, so floor 1 gives 404.
        mvc.perform(getControl("/geo/store-image?floor=1&layer=graphical").session(session)).andExpect(status().isNotFound());
    }

    @Test
    void routingStartsAtTheEntranceOfItsFloor() throws Exception {
        // The entrance and exit of floor 1, at the top right, are listed first.
        String store = TWO_FLOORS.replace("'storeEntrances': [", "'storeEntrances': [{'x': 19, 'y': 9, 'floor': 1}, ")
                .replace("'storeExits': [", "'storeExits': [{'x': 18, 'y': 9, 'floor': 1}, ");
        // Publishing succeeds now that each of the two floors has an entrance and an exit.
        String json = send(login(), "publish", store).andExpect(jsonPath("$.status").value("SUCCEEDED")).andReturn().getResponse().getContentAsString();
        // The route closes at the zone nearest the entrance of floor 0, at the bottom left of its 82 pixel wide grid.
        List<Integer> start = JsonPath.read(json, "$.geoStore.routing.path[-1:].to");
        List<Integer> x = JsonPath.read(json, "$.geoStore.routing.zones[?(@.id == " + start.get(0) + ")].center.x");
        // Half of the 82 pixel width is 41. A center x below 41 puts the zone on the left half,
        // near floor 0's entrance at x 1 m, not floor 1's at x 19 m.
        assertTrue(x.get(0) < 41, json);
    }

    @Test
    @SuppressWarnings("unchecked")
    void widgetDataRoutesThroughEveryZoneOnce() throws Exception {
        MockHttpSession session = login();
        send(session, "publish", STORE).andExpect(jsonPath("$.status").value("SUCCEEDED"));

        // The JSON answer holds the zones and the path edges, each edge with a from and a to zone
        // id.
        String json = mvc.perform(getControl("/geo/widget-data/navigationZones?format=json").session(session))
                .andReturn().getResponse().getContentAsString();
        Map<String, List<Map<String, Integer>>> routing = new ObjectMapper().readValue(json, Map.class);
        List<Map<String, Integer>> zones = routing.get("zones");
        List<Map<String, Integer>> path = routing.get("path");
        Map<Integer, Integer> next = new HashMap<>();
        // Maps each from id to its to id. A from id listed twice would keep only the last edge,
        // and the visit count below would come up short.
        path.forEach(edge -> next.put(edge.get("from"), edge.get("to")));
        // The edges, in any order, form one closed chain that reaches each zone exactly once.
        Set<Integer> visited = new HashSet<>();
        // The walk starts at the first edge's from id and follows the edges.
        Integer at = path.get(0).get("from");
        // add returns false at the first repeated zone, so the loop ends with at on the zone
        // reached twice.
        while (visited.add(at)) {
            at = next.get(at);
        }
        assertTrue(zones.size() >= 3);
        // There are as many edges as zones and every zone is visited, so each zone appears exactly
        // once in the chain.
        assertEquals(zones.size(), path.size());
        assertEquals(zones.size(), visited.size());
        // Ending on the starting zone means the chain closes into a single loop; a chain that only
        // fell into a smaller cycle partway along would end elsewhere.
        assertEquals(path.get(0).get("from"), at);

        // settings reports one floor and the same zone count as the JSON.
        mvc.perform(getControl("/geo/widget-data/settings").session(session))
                .andExpect(jsonPath("$.floors").value(1)).andExpect(jsonPath("$.zones").value(zones.size()));
        // 20 x 10 m at 4 pixels a metre, with a one pixel frame; row 20 crosses both shelves.
        mvc.perform(getControl("/geo/widget-data/navigationGrid?format=json").session(session))
                .andExpect(jsonPath("$", hasSize(42))).andExpect(jsonPath("$[20]", hasSize(82)))
                .andExpect(jsonPath("$[20][10]").value(1)).andExpect(jsonPath("$[20][22]").value(0)).andExpect(jsonPath("$[20][0]").value(0));
        // The PNG grid is 82 pixels wide, that is 20 m times 4 plus 2 frame pixels, the same as a
        // JSON row.
        byte[] grid = mvc.perform(getControl("/geo/widget-data/navigationGrid?format=PNG").session(session))
                .andExpect(content().contentType(MediaType.IMAGE_PNG)).andReturn().getResponse().getContentAsByteArray();
        assertEquals(82, ImageIO.read(new ByteArrayInputStream(grid)).getWidth());
        byte[] zoneImage = mvc.perform(getControl("/geo/widget-data/navigationZones?format=png").session(session))
                .andReturn().getResponse().getContentAsByteArray();
        // The zone image is 42 pixels high, that is 10 m times 4 plus 2, the same as the JSON
        // grid's row count.
        assertEquals(42, ImageIO.read(new ByteArrayInputStream(zoneImage)).getHeight());

        // These test views only forward to their JSP pages.
        mvc.perform(getControl("/geo/widget-data/navigationTest").session(session)).andExpect(forwardedUrl("/jsp/geo/navigation/NavigationTest.jsp"));
        mvc.perform(getControl("/geo/widget-data/navigationZoneTest").session(session)).andExpect(forwardedUrl("/jsp/geo/navigation/NavigationZoneTest.jsp"));
        mvc.perform(getControl("/autotest/widget").session(session)).andExpect(forwardedUrl("/jsp/autotest/AutoTestWidget.jsp"));
        mvc.perform(getControl("/autotest/lineOfSight").session(session)).andExpect(forwardedUrl("/jsp/autotest/TestLineOfSight.jsp"));
    }

    @Test
    void imagesAndStoreDrawingComeFromTheDataFolder() throws Exception {
        MockHttpSession session = login();
        // The image files are read from disk so the bytes the endpoints return can be compared
        // with them.
        File images = new File(R3Folder.PRICER_HOME.getFolder(), "R3Server/images");
        byte[] logo = Files.readAllBytes(new File(images, "customer_logo.png").toPath());
        byte[] exit = Files.readAllBytes(new File(images, "signs/exit.png").toPath());
        // customerLogo serves customer_logo.png with the PNG type.
        mvc.perform(getControl("/image/customerLogo").session(session)).andExpect(content().bytes(logo)).andExpect(content().contentType(MediaType.IMAGE_PNG));
        mvc.perform(getControl("/image/customer_logo.png").session(session)).andExpect(content().bytes(logo));
        mvc.perform(getControl("/image/signs/exit.png").session(session)).andExpect(content().bytes(exit));
        // The cache path serves the same file with a public cache header of 900 seconds.
        mvc.perform(getControl("/image/cache/signs/exit.png").session(session)).andExpect(content().bytes(exit))
                .andExpect(header().string("Cache-Control", "public,max-age=900"));
        mvc.perform(getControl("/image/cache/none.png").session(session)).andExpect(status().isNotFound())
                .andExpect(header().string("Pragma", "public"));
        mvc.perform(getControl("/image/none.png").session(session)).andExpect(status().isNotFound());
        // storeDrawing serves store_drawing.png from the same images folder.
        mvc.perform(getControl("/storeDrawing").session(session))
                .andExpect(content().bytes(Files.readAllBytes(new File(images, "store_drawing.png").toPath())));

        ImageService imageService = context.getBean(ImageService.class);
        // Each name tries to leave or get around the images folder: a .. segment, an absolute
        // path, a drive prefix, and backslash separators. getImage returns null for every one of
        // them.
        for (String outside : new String[] {"signs/../customer_logo.png", "/customer_logo.png", "c:customer_logo.png", "signs\\ ..\\exit.png"}) {
            assertNull(imageService.getImage(outside), outside);
        }
    }
}
