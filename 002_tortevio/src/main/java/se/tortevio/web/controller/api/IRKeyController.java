/*
 * Manages IR keys under api/irkey. It lists linked keys, describes one key by barcode, links a key
 * to a department, unlinks or force-updates a batch of barcodes, and reports whether IR key
 * configuration exists. Barcodes are trimmed before they reach PricerLabelService. Linking first
 * asks ModelService whether the barcode matches any model and refuses it if so. Message codes in
 * the info map are translated through MessageSource for the request locale.
 */
package se.tortevio.web.controller.api;

import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.plframetransmission.LinkDepartmentService;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.r3_3.remote.IRKey;
import se.tortevio.serverapi.LinkTrxGroup;
import se.tortevio.web.controller.api.error.RestErrorCode;
import se.tortevio.web.controller.api.error.RestErrorController;
import se.tortevio.web.controller.api.error.RestErrorException;
import se.tortevio.web.service.ModelService;

@Controller
@RequestMapping(value="api/irkey")
@Secured("ROLE_USER")
public class IRKeyController extends RestErrorController{
    private static final Logger log = LogManager.getLogger(IRKeyController.class);

    private final PricerLabelService pricerLabelService;
    private final ModelService modelService;
    private final MessageSource messageSource;
    private final LinkDepartmentService linkDepartmentService;

    @Autowired
    public IRKeyController(PricerLabelService pricerLabelService, ModelService modelService, MessageSource messageSource,
                           LinkDepartmentService linkDepartmentService) {
        this.pricerLabelService = pricerLabelService;
        this.modelService = modelService;
        this.messageSource = messageSource;
        this.linkDepartmentService = linkDepartmentService;
    }

    @RequestMapping(value = "", method = GET)
    @ResponseBody
    @Secured("ROLE_PAGE_MANAGE_IR_KEY")
    public List<IRKey> getAllLinkedIRKeys() {
        return pricerLabelService.getAllLinkedIRKeys();
    }

    @RequestMapping(value = "getIRKeyInfo", method = GET)
    @ResponseBody
    @Secured("ROLE_PAGE_MANAGE_IR_KEY")
    public HashMap<String, String> getIRKeyInfo(@RequestParam String barcode, Locale locale)
            throws UnknownDeviceTypeException, InvalidBarcodeException {
        // Each key of the service's map is a message code replaced by its text for the locale, and
        // the values are kept. getMessage with no default throws NoSuchMessageException for a code
        // that has no entry. toMap throws IllegalStateException if two codes translate to the same
        // text.
        return (HashMap) pricerLabelService.getIRKeyInfo(barcode).entrySet().stream()
                .collect(Collectors.toMap(e -> messageSource.getMessage(e.getKey(), null, locale),
                                          Map.Entry::getValue));
    }

    @RequestMapping(value = "/link", method = POST)
    @ResponseBody
    @Secured("ROLE_PAGE_MANAGE_IR_KEY")
    public void link(@RequestBody IRKey irKey) throws UnknownDeviceTypeException, InvalidBarcodeException {
        // A barcode with at least one compatible model is treated as a label here and is rejected
        // with INVALID_IRKEY_BARCODE before anything is stored.
        if(isEsl(irKey)) {
            throw new RestErrorException(RestErrorCode.INVALID_IRKEY_BARCODE);
        }
        // LinkDepartmentService turns the department into a LinkTrxGroup, which is stored together
        // with the trimmed barcode.
        pricerLabelService.insertIRKey(irKey.getBarcode().trim(),
                                       linkDepartmentService.getLinkTrxGroupForDepartment(irKey.getDepartment()));
    }

    private boolean isEsl(IRKey irKey) {
        return !modelService.getCompatibleModels(irKey.getBarcode()).isEmpty();
    }

    @RequestMapping(value = "/unlink", method = POST)
    @ResponseBody
    @Secured("ROLE_PAGE_MANAGE_IR_KEY")
    public void unlink(@RequestBody List<String> barcodes) throws UnknownDeviceTypeException, InvalidBarcodeException {
        log.debug("L45770 : Unlinking: {}", barcodes);
        for (String barcode : barcodes) {
            // Removal passes LinkTrxGroup.undefined(), so callers send only barcodes. Barcodes are
            // handled in list order, and an exception on one stops the loop with the earlier ones
            // already removed.
            pricerLabelService.removeIRKey(barcode.trim(), LinkTrxGroup.undefined());
        }
    }

    @RequestMapping(value = "/forceUpdate", method = POST)
    @ResponseBody
    @Secured("ROLE_PAGE_MANAGE_IR_KEY")
    public void forceUpdate(@RequestBody List<String> barcodes) throws UnknownDeviceTypeException,
            InvalidBarcodeException {
        log.debug("L45769 : Force updating: {}", barcodes);
        for (String barcode : barcodes) {
            // As with unlink, barcodes before a failing one have already been force-updated when
            // the exception propagates.
            pricerLabelService.forceUpdateIRKey(barcode.trim());
        }
    }

    @RequestMapping(value = "/hasConfig", method = GET)
    @ResponseBody
    @Secured("ROLE_PAGE_MANAGE_IR_KEY")
    public HasConfigResponse hasConfig() {
        return new HasConfigResponse(modelService.hasIRKeyConfig());
    }

    /**
     * Gives the hasConfig endpoint a JSON object body, e.g. {"hasConfig":true}, instead of a bare
     * boolean.
     */
    @Data
    @AllArgsConstructor
    private class HasConfigResponse {
        private boolean hasConfig;
    }
}
