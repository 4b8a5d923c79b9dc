/*
 * Streams the configured store drawing: the file name comes from the STORE_DRAWING UI setting,
 * ImageService loads it, and its bytes are written directly to the response with the image's own
 * content type.
 */
package se.tortevio.web.controller;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.web.service.ImageService;
import se.tortevio.web.service.UiConfigurationService;

@Controller
@RequestMapping("/storeDrawing")
public class StoreDrawingController {

	@Autowired
	private ImageService imageService;
	@Autowired
	private UiConfigurationService uiConfigurationService;

	@RequestMapping("")
	public void getStoreDrawing(HttpServletResponse response) {
		String fileName = uiConfigurationService.getConfigurationString(UiConfigurationEnum.STORE_DRAWING);
		FileContentWrapper image = imageService.getImage(fileName);

		// The content type must be set before the body is written, because writing can commit the
		// response headers.
		response.setContentType(image.getContentType());

		try {
			response.getOutputStream().write(image.getData());
		} catch (IOException e) {
			// Just don't show image
		}
	}
}
