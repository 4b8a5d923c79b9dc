/*
 * Streams stored images to the client by file name or nested path, with optional public caching
 * under /image/cache. Every route funnels into getImage by file name, which looks the bytes up
 * through ImageService and writes them with the stored content type, or sets 404 when none is
 * found. The customer logo route first reads the logo file name from the UI configuration.
 */
package se.tortevio.web.controller;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.HandlerMapping;

import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.web.service.ImageService;
import se.tortevio.web.service.UiConfigurationService;

@RequestMapping("/image")
@Controller
public class ImageController {

    @Autowired
    private ImageService imageService;

    @Autowired
    private UiConfigurationService uiConfigurationService;

    @RequestMapping("/customerLogo")
    public void getCustomerLogo(HttpServletResponse response) {
        String fileName = uiConfigurationService.getConfigurationString(UiConfigurationEnum.CUSTOMER_LOGO);
        getImage(response, fileName);
    }

    /**
     * The .+ pattern keeps the part after the last dot, such as the extension, inside the
     * variable.
     */
    @RequestMapping("/{fileName:.+}")
    public void getImage(HttpServletResponse response, @PathVariable("fileName") String fileName)
    {
        FileContentWrapper image = imageService.getImage(fileName);
        if (image == null) {
            response.setStatus(404); //Not found
            return;
        }

        // The content type comes from the stored file, not from the name's extension.
        response.setContentType(image.getContentType());
        try {
            response.getOutputStream().write(image.getData());
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Catches nested paths the single-segment mapping cannot match; Spring prefers the more
     * specific pattern, so plain names still go to the method above.
     */
    @RequestMapping("/**")
    public void getImage(HttpServletRequest request, HttpServletResponse response)
    {
        String urlPath = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
        // Stripping the prefix leaves the relative path, for example /image/logos/a.png gives
        // logos/a.png.
        String filePath = urlPath.substring("/image/".length());
        getImage(response, filePath);
    }

    //with cache header
    @RequestMapping("/cache/{fileName:.+}")
    public void getImageWithCache(HttpServletResponse response, @PathVariable("fileName") String fileName)
    {
        // Headers are set before any body is written, since they cannot be added once the output
        // is committed.
        addCacheOnResponse(response);
        getImage(response, fileName);
    }

    //with cache header
    @RequestMapping("/cache/**")
    public void getImageWithCache(HttpServletRequest request, HttpServletResponse response)
    {
        addCacheOnResponse(response);
        String urlPath = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
        // For example /image/cache/logos/a.png gives logos/a.png.
        String filePath = urlPath.substring("/image/cache/".length());
        getImage(response, filePath);
    }

    private void addCacheOnResponse(HttpServletResponse response)
    {
        int maxAgeMinutes = 15; //15 min
        response.setHeader("Cache-Control", "public,max-age=" + maxAgeMinutes * 60);
        response.setHeader("Pragma", "public");
    }
}
