/*
 * Backs a session-scoped store map editor. Uploaded PNG layers wait in a per-session map until a
 * save or publish writes them to storage under a working_ prefix. Publish then also copies the
 * working floor-0 images to published_ names before passing the store to the geo service. index
 * resets the pending map and loads the store; uploadImage adds a layer and, for the graphical
 * layer, a derived shadow image; storeImage serves a pending upload ahead of the stored working
 * copy. Save and publish report their outcome through SaveResponse statuses, not HTTP errors.
 */
package se.tortevio.web.controller;

import static se.tortevio.web.controller.GeoEditorController.SaveResponse.Status.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.beans.ConstructorProperties;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import lombok.Data;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.multipart.MultipartFile;

import se.tortevio.basesupport.file.FileService;
import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.file.FileType;
import se.tortevio.basesupport.pojo.geo.GeoStore;
import se.tortevio.esl.cloud.CloudApiService;
import se.tortevio.license.LicenseFeature;
import se.tortevio.license.LicenseService;
import se.tortevio.web.service.GeoService;
import se.tortevio.web.service.ImageService;
import se.tortevio.web.service.routeplanning.EntranceExitPositionException;
import se.tortevio.web.service.routeplanning.NoRouteFoundException;

@Controller
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.TARGET_CLASS)
@RequestMapping("/geo/editor")
@Secured("ROLE_USER")
public class GeoEditorController {
    private static final Logger log = LogManager.getLogger(GeoEditorController.class);

    private final GeoService geoService;
    private final ImageService imageService;
    private final CloudApiService cloudApiService;
    private final LicenseService licenseService;
    private final FileService fileService;
    /**
     * These three names cover floor 0 only, and publish copies exactly these working files to
     * published names.
     */
    private final String STORE_IMAGE_GRAPHICAL = "store-image-floor-0-graphical.png";
    private final String STORE_IMAGE_BLUEPRINT = "store-image-floor-0-blueprint.png";
    private final String STORE_IMAGE_SHADOW = "store-image-floor-0-graphical-shadow.png";

    /**
     * One map for each session, since the controller is session scoped, so pending uploads are kept
     * for the user who made them until the next save or publish.
     */
    private Map<String, FileContentWrapper> tempImages = new HashMap<>();

    @Autowired
    public GeoEditorController(GeoService geoService, ImageService imageService, CloudApiService cloudApiService, LicenseService licenseService, FileService fileService) {
        this.geoService = geoService;
        this.imageService = imageService;
        this.cloudApiService = cloudApiService;
        this.licenseService = licenseService;
        this.fileService = fileService;
    }

    @RequestMapping("")
    public String index(Model model) throws IOException {
        // Opening the editor throws away any uploads that were never saved or published.
        tempImages = new HashMap<>();
        model.addAttribute("store", geoService.loadStore().getGeoStore());

        // Cloud publishing is offered only when the licence has the feature and cloud registration
        // is completed.
        boolean cloudPublish = licenseService.hasFeature(LicenseFeature.HIDDEN_FEATURE_GEO_MAP_CLOUD) && cloudApiService.isCloudRegistrationCompleted();
        model.addAttribute("cloudPublish", cloudPublish);

        return "geo/editor/GeoEditor";
    }

    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    public SaveResponse save(@RequestBody GeoStore geoStore) {
        try {
            // Pending uploads are written before the store, so they stay written even if saveStore
            // then fails.
            storeTempImagesToDisk();

            geoStore = geoService.saveStore(geoStore).getGeoStore();

            return new SaveResponse(SUCCEEDED, geoStore);
        } catch (EntranceExitPositionException e) {
            return new SaveResponse(SAVE_FAILED_ILLEGAL_ENTRANCE_OR_EXIT_POSITION, null);
        } catch (Throwable t) {
            log.error("L44246 : Failed to save geo store.", t);
            return new SaveResponse(SAVE_FAILED, null);
        }
    }

    @RequestMapping(value = "/publish", method = RequestMethod.POST)
    @ResponseBody
    public SaveResponse publish(@RequestBody GeoStore geoStore) {
        try {
            storeTempImagesToDisk();

            /*
            Storing the images
            */
            FileContentWrapper graphical = imageService.getImage("working_" + STORE_IMAGE_GRAPHICAL);
            FileContentWrapper blueprint = imageService.getImage("working_" + STORE_IMAGE_BLUEPRINT);
            FileContentWrapper graphicalShadow = imageService.getImage("working_" + STORE_IMAGE_SHADOW);

            // Each layer is copied only if a working copy exists. For example, if only a blueprint
            // was ever uploaded, only the published blueprint is written. The copies are made
            // before publishStore, so a failed publish still leaves them updated.
            if(graphical != null) {
                fileService.storeFile(new FileContentWrapper(graphical , "published_" + STORE_IMAGE_GRAPHICAL));
            }
            if(blueprint != null) {
                fileService.storeFile(new FileContentWrapper(blueprint , "published_" + STORE_IMAGE_BLUEPRINT));
            }
            if(graphicalShadow != null) {
                fileService.storeFile(new FileContentWrapper(graphicalShadow , "published_" + STORE_IMAGE_SHADOW));
            }

            /*
            Storing information
            */
            geoStore = geoService.publishStore(geoStore).getGeoStore();

            return new SaveResponse(SUCCEEDED, geoStore);
        } catch (NoRouteFoundException e) {
            log.error("L44587 : Failed to publish geo store. No route found", e);
            return new SaveResponse(PUBLISH_FAILED_NO_ROUTE_FOUND, null);
        } catch (IllegalStateException e) {
            log.error("L70244 : Failed to publish geo store. UnimprovedSecondsSpentLimit is to small. No solution was found.", e);
            return new SaveResponse(PUBLISH_FAILED_NO_ROUTE_FOUND, null);
        } catch (EntranceExitPositionException e) {
            return new SaveResponse(PUBLISH_FAILED_ILLEGAL_ENTRANCE_OR_EXIT_POSITION, null);
        } catch (Exception e) {
            log.error("L44247 : Failed to publish geo store.", e);
            return new SaveResponse(PUBLISH_FAILED, null);
        }
    }

    private void storeTempImagesToDisk() {
        // Each pending file is stored as working_ plus its own name, and the map is replaced only
        // after all of them were written. If storeFile throws, the pending map keeps every upload.
        if(!tempImages.isEmpty()) {
            for (FileContentWrapper image: tempImages.values()) {
                FileContentWrapper workingFile = new FileContentWrapper(image , "working_" + image.getName());
                fileService.storeFile(workingFile);
            }
            tempImages = new HashMap<>();
        }
    }

    @RequestMapping(value = "/uploadImage", method = RequestMethod.POST)
    @ResponseBody
    public void uploadImage(@RequestParam("floor") int floor,
                            @RequestParam("layer") String layer,
                            @RequestParam("image") MultipartFile image) throws IOException {
        // A non-PNG upload is rejected with 415 through the exception's @ResponseStatus, before
        // anything is added to the map.
        if(!image.getContentType().equals(MediaType.IMAGE_PNG_VALUE)) {
            throw new UnsupportedMediaTypeException();
        }

        String fileName = geoService.getStoreImageName(floor, layer);
        // An empty upload is ignored, which leaves any earlier pending image for that layer in
        // place.
        if (!image.isEmpty()) {
            byte[] bytes = image.getBytes();

            FileContentWrapper file = new FileContentWrapper(FileType.Image, fileName, image.getContentType(), new Date(),null,bytes);
            tempImages.put(file.getName(), file);

            // Only the graphical layer produces a shadow, which is stored under the name the geo
            // service gives for the graphical-shadow layer.
            if(layer.equals("graphical")) {
               file = createShadowImage(floor, image);
               tempImages.put(file.getName(), file);
            }
        }
    }

    private FileContentWrapper createShadowImage(int floor, MultipartFile image) throws IOException {
        BufferedImage shadowImage = ImageIO.read(image.getInputStream());

        for (int x = 0; x < shadowImage.getWidth(); x++) {
            for (int y = 0; y < shadowImage.getHeight(); y++) {
                // Each pixel keeps its alpha and takes the fixed grey 85,85,85. For example, ARGB
                // 0x80FF0000 gives alpha 0x80 and becomes 0x80555555.
                Color shadowColor = new Color(85,85,85, shadowImage.getRGB(x,y) >> 24 & 0xFF);
                shadowImage.setRGB(x,y, shadowColor.getRGB());
            }
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The result is encoded again as PNG, which matches the content type copied from the
        // upload that was checked above.
        ImageIO.write(shadowImage, "png", outputStream);
        byte[] bytes = outputStream.toByteArray();

        return new FileContentWrapper( FileType.Image, geoService.getStoreImageName(floor, "graphical-shadow"), image.getContentType(), new Date(),null,bytes);
    }

    @RequestMapping(value = "/store-image")
    public @ResponseBody ResponseEntity<byte[]> storeImage(@RequestParam("floor") int floor, @RequestParam("layer") String layer) {
        String fileName = geoService.getStoreImageName(floor, layer);

        // A pending upload wins over the stored working file, so the editor previews unsaved
        // images.
        FileContentWrapper tempFile = tempImages.get(fileName);
        FileContentWrapper file = tempFile != null ? tempFile : imageService.getImage("working_" + fileName);

        // 404 when neither a pending nor a stored working image exists for the floor and layer.
        if(file == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // The ETag is a hash of the exact bytes, so an unchanged image keeps the same tag across
        // requests.
        byte[] fileData = file.getData();
        return ResponseEntity
                 .ok()
                 .contentType(MediaType.IMAGE_PNG)
                 .eTag(computeETag(fileData))
                 .body(fileData);


    }

    @Data
    public static class SaveResponse {
        /**
         * geoStore is null on every failure status and holds the store returned by the service on
         * SUCCEEDED.
         */
        private Status status;
        private GeoStore geoStore;

        @ConstructorProperties({"status", "geoStore"})
        public SaveResponse(Status status, GeoStore geoStore) {
            this.status = status;
            this.geoStore = geoStore;
        }

        public static enum Status {
            SUCCEEDED,
            SAVE_FAILED,
            SAVE_FAILED_ILLEGAL_ENTRANCE_OR_EXIT_POSITION,
            PUBLISH_FAILED,
            PUBLISH_FAILED_NO_ROUTE_FOUND,
            PUBLISH_FAILED_ILLEGAL_ENTRANCE_OR_EXIT_POSITION
        }
    }

    /**
     * Thrown from uploadImage; the annotation makes Spring answer 415 with this reason.
     */
    @ResponseStatus(value = HttpStatus.UNSUPPORTED_MEDIA_TYPE, reason = "Unsupported media type")
    private class UnsupportedMediaTypeException extends RuntimeException {
    }

    /**
     * Wraps the 64-character SHA-256 hex digest in double quotes, the form an ETag header value
     * takes.
     */
    private static String computeETag(byte[] body) {
        return '"' + DigestUtils.sha256Hex(body) + '"';
    }

}
