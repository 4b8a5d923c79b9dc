/*
 * Streams the latest successfully produced label image for a barcode and register as raw PNG
 * bytes, fetched from the label service.
 */
package se.tortevio.web.controller;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.pricerlabel.service.PricerLabelService;

/**
 * Controller to serve the current ESL image.
 */
@Controller
@RequestMapping(value = "/eslImage")
public class EslImageController {
    private final PricerLabelService pricerLabelService;

    @Autowired
    public EslImageController(PricerLabelService pricerLabelService) {
        this.pricerLabelService = pricerLabelService;
    }

    @RequestMapping(value = "/{barcode}/{register}")
    public void getImage(HttpServletResponse response, @PathVariable(value = "barcode") String barcode, @PathVariable(value = "register") int register)  {
        // The PNG content type is set before the read. If the label service throws, the response
        // still carries that type, with no body and the default status.
        response.setContentType("image/png");
        try {
            response.getOutputStream().write(pricerLabelService.readLatestOkImage(barcode, register));
        } catch (IOException | InvalidBarcodeException | UnknownDeviceTypeException e) {
            // Ignore gracefully..
        }
    }


}
