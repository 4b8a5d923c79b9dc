/*
 * Serves the published store's geo data to the map widget under /geo: the store model as JSON,
 * floor and layer images as PNG or Base64, the navigation grid as a PNG or a 0/1 matrix,
 * navigation zones, widget settings and two test view names. Each handler reads the published
 * store through GeoService, stored image bytes through ImageService, or computed images through
 * GeoNavigationService, and keeps no state of its own between requests. Where an ETag is set it is
 * a quoted SHA-256 hex digest of the body or its JSON form, so identical content always gets the
 * same tag.
 */
package se.tortevio.web.controller;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.geo.GeoStore;
import se.tortevio.basesupport.pojo.geo.GeoStoreWrapper;
import se.tortevio.basesupport.pojo.geo.routing.Routing;
import se.tortevio.esl.geo.WidgetSettings;
import se.tortevio.serialization.CustomObjectMapper;
import se.tortevio.web.service.GeoNavigationService;
import se.tortevio.web.service.GeoService;
import se.tortevio.web.service.ImageService;
import se.tortevio.web.service.routeplanning.EntranceExitPositionException;
import se.tortevio.web.service.routeplanning.NoRouteFoundException;

@Controller
@RequestMapping("/geo")
public class GeoWidgetDataController {
    private static final Logger log = LogManager.getLogger(GeoWidgetDataController.class);

    private final GeoService geoService;
    private final GeoNavigationService geoNavigationService;
    private final ImageService imageService;

    /**
     * Constructor injection lets the three service fields stay final; each handler only reads
     * them.
     */
    @Autowired
    public GeoWidgetDataController(GeoService geoService, GeoNavigationService geoNavigationService, ImageService imageService) {
        this.geoService = geoService;
        this.geoNavigationService = geoNavigationService;
        this.imageService = imageService;
    }

    @RequestMapping("/geo-config")
    public ResponseEntity<GeoStore> storeMap(@RequestParam(value = "floor", required = false, defaultValue = "0") int floor)
            throws JsonProcessingException {
        GeoStore geoStore =  geoService.loadPublishedStore().getGeoStore();

        // The store is serialized here only to hash it for the ETag; the body is still the
        // GeoStore object, which Spring serializes on its own.
        CustomObjectMapper mapper = new CustomObjectMapper();
        String json = mapper.writeValueAsString(geoStore);
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_JSON)
                .eTag(computeETag(json))
                .body(geoStore);
    }

    @RequestMapping("/store-image")
    @ResponseBody
    public ResponseEntity<byte[]> storeImage(
            @RequestParam("floor") int floor,
            @RequestParam("layer") String layer,
            @RequestParam(value = "base64", required = false) boolean base64)
    {
        // Published images are looked up under a published_ prefix placed before the name
        // GeoService builds from floor and layer.
        String imageName = "published_" + geoService.getStoreImageName(floor, layer);
        FileContentWrapper file = imageService.getImage(imageName);
        // A missing image gives 404 with no body.
        if (file == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        byte[] fileData = file.getData();
        // With required=false on a primitive boolean, an absent base64 parameter binds as false,
        // so the raw bytes are sent.
        if (base64) {
            // The ETag is hashed over the encoded bytes actually sent, so the Base64 and raw forms
            // of one image get different tags; the content type stays image/png and
            // Content-Transfer-Encoding tells the client to decode first.
            byte[] body = Base64.encodeBase64(fileData);
            return ResponseEntity.ok()
                    .contentType(MediaType.IMAGE_PNG)
                    .header("Content-Transfer-Encoding", "BASE64")
                    .eTag(computeETag(body))
                    .body(body);
        } else {
            return ResponseEntity.ok()
                    .contentType(MediaType.IMAGE_PNG)
                    .eTag(computeETag(fileData))
                    .body(fileData);
        }
    }

    /**
     * Gets the navigation grid of a floor.
     *
     * @param floor
     *            the floor
     * @param format
     *            the format, PNG or JSON
     * @param transparent
     *            whether the grid image is transparent
     * @return the grid as a PNG image, or as a matrix of 1 (white) and 0 for JSON
     * @throws IOException
     *             may be thrown when writing response
     */
    @RequestMapping("/widget-data/navigationGrid")
    @ResponseBody
    public ResponseEntity navigationGrid(
            @RequestParam(value = "floor", required = false, defaultValue = "0") int floor,
            @RequestParam(value = "format", required = false, defaultValue = "png") String format,
            @RequestParam(value = "transparent", required = false, defaultValue = "false") boolean transparent
    ) throws IOException {
        ResponseEntity responseEntity = null;
		BufferedImage navigationGrid = null;
        // An EntranceExitPositionException is only logged and the grid stays null. This gives a 200
        // with an empty body for png, and an empty matrix for json.
        try {
        	navigationGrid = geoNavigationService.navigationGrid(floor, transparent);
		} catch (EntranceExitPositionException e) {
			log.debug("L45872 : Warning: The entrance and/or the exit of the store are inside an obstacle.");
		}
        
        // The format is matched case-insensitively, so PNG and png both select the image branch.
        switch (format.toLowerCase()) {
            case "png":
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                if (navigationGrid != null) {
    				ImageIO.write(navigationGrid, "png", outputStream);
                }
                HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.IMAGE_PNG);
                responseEntity = new ResponseEntity(outputStream.toByteArray(), headers, HttpStatus.OK);
                break;

            case "json":
            	// Starts as an empty matrix so a null grid serializes as [] instead of failing.
            	short[][] data = new short[0][0];
            	if (navigationGrid != null) {
            		// The matrix is row first, data[y][x], while the loops walk x outer and y
            		// inner because getRGB takes (x, y); a 3 by 2 image gives 2 rows of 3 entries.
            		data = new short[navigationGrid.getHeight()][navigationGrid.getWidth()];
                for (int i = 0; i < navigationGrid.getWidth(); i++) {
                	for (int j = 0; j < navigationGrid.getHeight(); j++) {
                		final int color = navigationGrid.getRGB(i, j);
                		// A pixel counts as 1 only when its ARGB value equals opaque white
                		// exactly; any other colour, including a white pixel with lower alpha,
                		// gives 0.
                		data[j][i] = (byte) (color == Color.WHITE.getRGB() ? 1 : 0 );
                	}
				}
            	}
                
                HttpHeaders headers2 = new HttpHeaders();
                headers2.setContentType(MediaType.APPLICATION_JSON);
                // Spring writes the short array as a JSON array of arrays.
                responseEntity = new ResponseEntity(data, headers2, HttpStatus.OK);
        }

        return responseEntity;
    }

    /**
     * Gets the navigation zones.
     * Returns all navigation zones in image format.
     *
     * @param floor
     *            the floor
     * @param format
     *            the format, PNG or JSON
     * @return IF PNG, ALL ARE IN ONE, IF JSON, THE ROUTING OBJECT!
     * @throws IOException
     *             may be thrown when writing response
     * @throws NoRouteFoundException
     *             the no route found exception
     */
    @RequestMapping("/widget-data/navigationZones")
    @ResponseBody
    public ResponseEntity navigationZones(
            @RequestParam(value = "floor", required = false, defaultValue = "0") int floor,
            @RequestParam(value = "format", required = false, defaultValue = "png") String format) throws IOException, NoRouteFoundException {

        ResponseEntity responseEntity = null;

        switch (format.toLowerCase()) {
            case "png":
                GeoNavigationService.NavigationZones navigationZones = null;
                // Zones are computed only for PNG; an EntranceExitPositionException is logged and
                // leaves the zones null, giving a 200 with an empty PNG body.
                try {
                	navigationZones = geoNavigationService.navigationZones(floor, true);
				} catch (EntranceExitPositionException e) {
					log.debug("L45873 : Warning: The entrance and/or the exit of the store are inside an obstacle.");
				}

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                if (navigationZones != null) {
                	 // All zones come back drawn into a single image, written out as one PNG.
                	 ImageIO.write(navigationZones.getImage(), "png", outputStream);
                }
                HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.IMAGE_PNG);
                responseEntity = new ResponseEntity(outputStream.toByteArray(), headers, HttpStatus.OK);
                break;
            case "json":
                // JSON skips any image work and returns the Routing object of the published store.
                GeoStoreWrapper geoStoreWrapper = geoService.loadPublishedStore();
                responseEntity = getNavigationZonesJson(geoStoreWrapper.getGeoStore().getRouting());
                break;
        }

        return responseEntity;
    }

    /**
     * The unchecked warning comes from calling the raw ResponseEntity constructor.
     */
    @SuppressWarnings("unchecked")
    private ResponseEntity getNavigationZonesJson(Routing routing) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new ResponseEntity(routing, headers, HttpStatus.OK);
    }

    /**
     * Navigation test.
     *
     * @return the string
     */
    @RequestMapping("/widget-data/navigationTest")
    public String navigationTest() {
        // With no @ResponseBody on this method, the string is a view name that the view resolver
        // renders as the test page.
        return "geo/navigation/NavigationTest";
    }

    /**
     * Navigation zone test.
     *
     * @return the string
     */
    @RequestMapping("/widget-data/navigationZoneTest")
    public String navigationZoneTest() {
        return "geo/navigation/NavigationZoneTest";
    }

    /**
     * Retrieves the necessary data from the store
     *
     * @return the widget settings
     */
    @RequestMapping("/widget-data/settings")
    @ResponseBody
    public WidgetSettings settings() {
        // Built fresh from the published store on each call; nothing is cached here.
        GeoStore store = geoService.loadPublishedStore().getGeoStore();
        return new WidgetSettings(store);
    }

    /**
     * Compute ETag for the file as a quoted SHA-256 hash of its content.
     */
    private static String computeETag(String body) {
        return '"' + DigestUtils.sha256Hex(body)+ '"';
    }

    /**
     * Same quoting as the String overload: the 64-character hex digest wrapped in double quotes
     * gives a 66-character tag.
     */
    private static String computeETag(byte[] body) {
        return '"' + DigestUtils.sha256Hex(body)+ '"';
    }
}
