/*
 * Serves the single-print page under /SinglePrint for users holding the single-print page role. It
 * shows a form prefilled with the default model and printer, takes an item id or ESL barcode, and
 * resolves it to one item id. It then sends one print request and redirects back to the page with
 * flash attributes that describe the outcome. The four @ModelAttribute methods add the model list,
 * printer names, default model and printer visibility to the model before every handler here.
 * print routes barcodes through the label's linked items and item ids through a supplementary
 * search; both paths end in printSingleOverlay.
 */
package se.tortevio.web.controller;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.StringTrimmerEditor;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.iteminfo.ValidItemId;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.beans.utils.PricerServerUtils;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.esl.item.ItemService;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.printstickers.StickersService;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.print.PrintBatch;
import se.tortevio.serverapi.print.PrintRequest;
import se.tortevio.web.form.SinglePrintForm;
import se.tortevio.web.service.PrintConfigurationService;
import se.tortevio.web.service.UiConfigurationService;

@Controller
@Secured("ROLE_PAGE_SINGLE_PRINT")
@RequestMapping("/SinglePrint")
public class SinglePrintController {

    private static final Logger log = LogManager.getLogger(SinglePrintController.class);

    /**
     * Field injection; these services are set by Spring after construction, so they are only
     * usable from handler methods.
     */
    @Autowired
    PrintConfigurationService printConfigurationService;

    @Autowired
    UiConfigurationService uiConfigurationService;

    @Autowired
    ItemService itemService;

    @Autowired
    StickersService stickersService;

    @Autowired
    PricerLabelService pricerLabelService;

    @ModelAttribute("eslModels")
    public List<String> getEslModels() {
        return PricerServerUtils.getUniqueInstance().getAllModelsNamesWithOverlays();
    }

    @ModelAttribute("printers")
    public List<String> getPrinters() {
        return printConfigurationService.getPrinterNames();
    }

    @ModelAttribute("defaultModel")
    public String getDefaultEslModel() {
        return printConfigurationService.getDefaultModel();
    }

    @ModelAttribute("printerVisible")
    public boolean getPrinterVisibility() {
        return uiConfigurationService.getConfigurationBoolean(UiConfigurationEnum.PRINTER_VISIBLE);
    }

    /**
     * Trims every bound String and turns blank input into null. This is what lets print treat an
     * empty item field the same as a missing one.
     */
    @InitBinder
    public void initBinder(ServletRequestDataBinder binder) throws Exception {
        binder.registerCustomEditor(String.class, new StringTrimmerEditor(true));
    }

    @RequestMapping(value = "", method = RequestMethod.GET)
    public ModelAndView index() {
        String defaultModel = printConfigurationService.getDefaultModel();
        String defaultPrinter = printConfigurationService.getDefaultPrinterName();

        // The item field starts empty on a plain GET.
        return new ModelAndView("SinglePrint", "singlePrintForm", new SinglePrintForm(defaultModel, defaultPrinter, null));
    }

    /**
     * Entered from a search page. itemidforUpdates wins over plbarcods when both are sent, and the
     * item field stays null when neither is.
     */
    @RequestMapping(value = "", method = RequestMethod.POST)
    public ModelAndView requestFromSearch(HttpServletRequest request) {
        String itemIdOrEsl = null;
        if (request.getParameter("itemidforUpdates") != null) {
            itemIdOrEsl = request.getParameter("itemidforUpdates");
        } else if (request.getParameter("plbarcods") != null) {
            itemIdOrEsl = request.getParameter("plbarcods");
        }
        // Read from request attributes, not request parameters.
        String model = (String) request.getAttribute("PrintModel");
        if (model != null) {
            // A digits-only value is treated as a model config id and turned into its model name,
            // e.g. "3" becomes the name for ConfigId 3. Any other value is used as a model name as
            // given.
            if (model.matches("\\d+"))// get model configid
            {
                model = PricerServerUtils.getModelName(new ConfigId(Integer.parseInt(model)));
            }
        } else {// print with default mode if model not present
            model = printConfigurationService.getDefaultModel();
        }
        String defaultPrinter = printConfigurationService.getDefaultPrinterName();
        return new ModelAndView("SinglePrint", "singlePrintForm", new SinglePrintForm(model, defaultPrinter, itemIdOrEsl));
    }

    @RequestMapping(value = "/print", method = RequestMethod.POST)
    public String print(SinglePrintForm form, RedirectAttributes redirectAttributes, final HttpServletRequest request) {
        // Null here also covers blank input, because of the trimming editor registered in
        // initBinder.
        if (form.getItemOrEsl() == null) {
            redirectAttributes.addFlashAttribute("error", "linkErrorMessage.itemidabsent");
            return redirectToIndexPage();
        }
        //check if the itemId is PLBarcode
        if (ValidESLBarcode.isValidPLBarcode(form.getItemOrEsl())) {
            // A valid label barcode is printed through the item linked to that label rather than
            // looked up as an item id.
            return printStickerForEsl(request.getRemoteHost(), form, redirectAttributes);
        }
        String itemId = form.getItemOrEsl();
        // A supplementaryItemSearch parameter means the user already picked an id from an earlier
        // result list, so the id is used as given. Otherwise no match gives an error, several
        // matches are flashed back for the user to choose from, and exactly one match replaces the
        // typed id.
        if (request.getParameter("supplementaryItemSearch") == null) {
            List<String> searchResult = itemService.supplementaryItemSearch(itemId);
            if (searchResult.size() <= 0) {
                redirectAttributes.addFlashAttribute("error", "linkErrorMessage.itemidabsent");
                return redirectToIndexPage();
            }
            if (searchResult.size() > 1) {
                redirectAttributes.addFlashAttribute("supplementaryItemSearch", searchResult);
                return redirectToIndexPage();
            }
            itemId = searchResult.get(0); //always one
        }
        return printSingleOverlay(request.getRemoteHost(), form.getEslModel(), itemId, form.getPrinter(), redirectAttributes);
    }

    private String printStickerForEsl(String hostname, SinglePrintForm form, RedirectAttributes redirectAttributes) {
        // A null map means the barcode has no linked items. Otherwise the master id of the first
        // entry the map yields is printed.
        Map<Integer, ValidItemId> linkedItemIds = pricerLabelService.getLinkedItemIds(form.getItemOrEsl());
        if (linkedItemIds == null) {
            redirectAttributes.addFlashAttribute("error", "linkErrorMessage.itemidabsent");
            return redirectToIndexPage();
        }
        String linkedItemId = linkedItemIds.values().iterator().next().getMasterId();
        return printSingleOverlay(hostname, form.getEslModel(), linkedItemId, form.getPrinter(), redirectAttributes);
    }

    /**
     * hostName is the caller's remote host as the request reports it; resolving it gives the host
     * name that goes into the print batch.
     */
    private String printSingleOverlay(String hostName, String model, String itemId, String printerName, RedirectAttributes redirectAttributes) {
        String hostname;
        try {
            InetAddress address = InetAddress.getByName(hostName);
            hostname = address.getHostName();
        } catch (Exception e) {
            log.error("E100325 : Hostname cannot be resolved. " + e.getMessage(), e);
            redirectAttributes.addFlashAttribute("error", "printoverlayErrorMessage.errorPrinting");
            return redirectToIndexPage();
        }

        try {
            // The item is fetched before printing; its name is used for the success message, and a
            // failed lookup skips the print and reports an error.
            RemoteItem remoteItem = itemService.getItemRemote(itemId);
            ConfigId modelId = PricerServerUtils.findModelByName(model);
            List<PrintRequest> lstPrintRequest = new LinkedList<>();
            lstPrintRequest.add(new PrintRequest(new ItemId(itemId), modelId, 1));
            // A missing printer is sent as an empty string rather than null.
            printerName = printerName == null ? "" : printerName;
            // One batch containing a single request for one sticker of this item and model.
            stickersService.printStickers(new PrintBatch("", hostname, printerName, 0, lstPrintRequest), false);
            log.debug("D100033 : printSingleOverlay: printed");
            redirectAttributes.addFlashAttribute("printedItemId", itemId);
            redirectAttributes.addFlashAttribute("printedItemName", remoteItem.getItemName());
            redirectAttributes.addFlashAttribute("printedEslModel", model);
        } catch (Exception e) {
            log.error("E18421 : Problem in printing for item Id" + itemId, e);
            redirectAttributes.addFlashAttribute("error", "printoverlayErrorMessage.errorPrinting");
        } finally {
            // Returning from finally means this method always redirects to the page, with either
            // the printed-item attributes or the error attribute set.
            return redirectToIndexPage();
        }
    }

    /**
     * The redirect: prefix makes Spring send a redirect, and the flash attributes set before it
     * carry over to the next request.
     */
    private String redirectToIndexPage() {
        return "redirect:/control/SinglePrint";
    }
}
