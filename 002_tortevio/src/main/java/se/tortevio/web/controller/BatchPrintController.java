/*
 * Serves the batch-print page for overlay stickers, where a user builds a list of items, each with
 * an ESL model and a copy count, then prints, saves or deletes entries. Form posts redirect back
 * to the page with the form as a flash attribute. JSON endpoints answer with one item, a list of
 * search hits or a CustomError message key. An entered value counts as a label barcode when it
 * validates as one, otherwise as an item id for supplementary search. Print and save turn the
 * selected rows into PrintRequests inside a PrintBatch passed to StickersService.
 */
package se.tortevio.web.controller;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.StringTrimmerEditor;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.iteminfo.ValidItemId;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.beans.utils.ClientUtils;
import se.tortevio.beans.utils.PricerServerUtils;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.esl.item.ItemService;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.printstickers.PrintStickersException;
import se.tortevio.printstickers.StickersService;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.print.PrintBatch;
import se.tortevio.serverapi.print.PrintRequest;
import se.tortevio.serverapi.print.PrintResponse;
import se.tortevio.web.form.BatchPrintForm;
import se.tortevio.web.form.BatchPrintItem;
import se.tortevio.web.service.PrintConfigurationService;
import se.tortevio.web.service.UiConfigurationService;

@Controller
@RequestMapping("/printOverlay")
@Secured("ROLE_PAGE_BATCH_PRINT")
public class BatchPrintController {

    private final static Logger log = LogManager.getLogger(BatchPrintController.class);
    /**
     * Location value written into every BatchPrintItem this controller builds.
     */
    private final String PL_LOCATION = " ";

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

    @Autowired
    ESLConfigurationService eslConfigurationService;

    /**
     * The four model-attribute methods run before each handler of this controller, the JSON
     * endpoints included, and supply the page's model list, printer list, default model and
     * printer visibility.
     */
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
        return UiConfigurationService.getInstance().getConfigurationBoolean(UiConfigurationEnum.PRINTER_VISIBLE);
    }

    @InitBinder
    public void initBinder(ServletRequestDataBinder binder) throws Exception {
        // Trim data:
        binder.registerCustomEditor(String.class, new StringTrimmerEditor(true));
    }

    /**
     * The form argument is the model attribute named batchPrintForm, so after a redirect it is the
     * flash form left by addItemOrSearch or handleError; a null batch name means no such form
     * arrived, and a fresh form is built with the default model and printer, a generated batch
     * name and no items.
     */
    @RequestMapping(value = "", method = RequestMethod.GET)
    public ModelAndView index(BatchPrintForm form) {

        if (form.getBatchName() == null) {
            String defaultModel = printConfigurationService.getDefaultModel();
            String defaultPrinter = printConfigurationService.getDefaultPrinterName();
            String batchName = ClientUtils.getDefaultBatchName();
            form = new BatchPrintForm(null, batchName, defaultModel, defaultPrinter, null, false, null);
        }

        return new ModelAndView("BatchPrint", "batchPrintForm", form);
    }

    @RequestMapping(value = "", method = RequestMethod.POST)
    public String requestFromSearch(HttpServletRequest request, RedirectAttributes redirectAttributes) {

        // itemidforUpdates wins when both parameters are present; with neither, the value stays
        // null.
        String itemIdOrEsl = null;
        if (request.getParameter("itemidforUpdates") != null) {
            itemIdOrEsl = request.getParameter("itemidforUpdates");
        } else if (request.getParameter("plbarcods") != null) {
            itemIdOrEsl = request.getParameter("plbarcods");
        }

        // Read as a request attribute, not a parameter; when absent the default model is used.
        String model = (String) request.getAttribute("PrintModel");

        if (model != null) {
            if (model.matches("\\d+")) { //check if the variable is integer
                // The number is a config id and is replaced by that model's name, e.g. "7" becomes
                // the name PricerServerUtils returns for ConfigId 7.
                model = PricerServerUtils.getModelName(new ConfigId(Integer.parseInt(model)));
            }
        } else {
            model = printConfigurationService.getDefaultModel();
        }

        String defaultPrinter = printConfigurationService.getDefaultPrinterName();
        String batchName = ClientUtils.getDefaultBatchName();

        // itemIsSearched false makes addItemOrSearch run the supplementary search on the value
        // before adding it.
        return addItemOrSearch(new BatchPrintForm(null, batchName, model, defaultPrinter, itemIdOrEsl, false, null), false, redirectAttributes);
    }

    @RequestMapping(value = "/editBatch", method = RequestMethod.GET)
    public ModelAndView editBatchIndex(BatchPrintForm form, HttpSession session) {

        if (form.getBatchName() == null) {
            // Relies on requestFromReprintBatches having stored batchId and sBatchName in the
            // session. The items are reloaded from the saved batch and editFlag is set, so later
            // redirects come back to /editBatch.
            int batchId = (int) session.getAttribute("batchId");
            String batchName = (String) session.getAttribute("sBatchName");
            String defaultModel = printConfigurationService.getDefaultModel();
            String defaultPrinter = printConfigurationService.getDefaultPrinterName();

            List<BatchPrintItem> items = getBatchPrintItems(batchId);

            form = new BatchPrintForm(batchId, batchName, defaultModel, defaultPrinter, null, true, items);
        }

        return new ModelAndView("BatchPrint", "batchPrintForm", form);

    }

    @RequestMapping(value = "/EditBatches", method = RequestMethod.GET)
    public String requestFromReprintBatches(@RequestParam(value = "batchId") int batchId, @RequestParam(value = "sBatchName") String batchName, RedirectAttributes redirectAttributes, HttpSession session) {
        // These session attributes are what editBatchIndex reads to load the batch after the
        // redirect.
        session.setAttribute("batchId", batchId);
        session.setAttribute("sBatchName", batchName);
        redirectAttributes.addFlashAttribute("form", new BatchPrintForm());

        return redirectToIndexPage(true);
    }

    /**
     * JSON version of the form flow. supplementaryItemSearch true means the client already picked
     * one hit from an earlier multi-hit answer, so the value is looked up directly.
     */
    @RequestMapping(value = "/addItem", method = RequestMethod.POST, consumes = "application/json")
    public ResponseEntity<?> addItemRest(@RequestBody BatchPrintForm form, @RequestParam(value = "supplementaryItemSearch") boolean itemIsSearched) {

        if (form.getBatchName() == null) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("BatchNameCannotBlank"));
        }
        if (form.getItemIdOrEsl() == null || form.getItemIdOrEsl().isEmpty()) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("printoverlayForm.property.blankitemid"));
        }

        return addItemOrSearchRest(form, itemIsSearched);
    }

    @RequestMapping(value = "/printBatch", method = RequestMethod.POST)
    public ResponseEntity<?> printBatchRest(@RequestBody BatchPrintForm form, HttpServletRequest request) {

        // Checks run in order, so an empty item list is reported before a missing batch name.
        if (form.getBatchPrintItems() == null || form.getBatchPrintItems().isEmpty()) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("printoverlayForm.property.buttonpart1"));
        }

        if (form.getBatchName() == null) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("BatchNameCannotBlank"));
        }

        String hostname;
        try {
            // The batch records the client's host name from a reverse lookup of the remote host;
            // if that throws, nothing is printed and the generic printing error is returned.
            InetAddress address = InetAddress.getByName(request.getRemoteHost());
            hostname = address.getHostName();
        } catch (Exception e) {
            log.error("L46291 : Hostname cannot be resolved. " + e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("printoverlayErrorMessage.errorPrinting"));
        }

        try {
            stickersService.printStickers(createPrintBatch(form, hostname), true);
        } catch (PrintStickersException e) {
            log.error("L46292 : Print batch failed", e);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("printoverlayErrorMessage.errorPrinting"));
        }

        return ResponseEntity.status(HttpStatus.OK).body("GOOD SHIT");
    }

    @RequestMapping(value = "/saveBatch", method = RequestMethod.POST, consumes = "application/json")
    public ResponseEntity<?> saveBatchRest(@RequestBody BatchPrintForm form, RedirectAttributes redirectAttributes) {

        if (form.getBatchPrintItems() == null || form.getBatchPrintItems().isEmpty()) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("printoverlayForm.property.buttonpart2"));
        }

        if (form.getBatchName() == null) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("BatchNameCannotBlank"));
        }

        try {
            // A null host makes createPrintBatch store empty host and printer names, so the batch
            // is kept without being printed.
            stickersService.savePrintBatch(createPrintBatch(form, null));
        } catch (PrintStickersException e) {
            log.error("L46290 : Save print batch failed", e);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("printoverlayErrorMessage.errorPrinting"));
        }

        return ResponseEntity.status(HttpStatus.OK).body("GOOD SHIT");
    }

    @RequestMapping(value = "/deleteItems", method = RequestMethod.POST, consumes = "application/json")
    public ResponseEntity<?> deleteItemsRest(@RequestBody BatchPrintForm form) {
        // Only rows marked selected become requests to delete; unselected rows are ignored.
        List<PrintRequest> selectedRequests = getPrintRequests(form);
        stickersService.deletePrintRequests(selectedRequests);
        return ResponseEntity.status(HttpStatus.OK).body("GOOD SHIT");
    }

    private PrintBatch createPrintBatch(BatchPrintForm form, String hostname) {
        List<PrintRequest> requests = getPrintRequests(form);

        // A null host becomes "", and the printer is kept only with a non-empty host: a print from
        // host "till3" keeps the form's printer, while a save stores "" for both.
        String hostName = (hostname == null) ? "" : hostname;
        String printerName = hostName.isEmpty() ? "" : form.getPrinter();

        PrintBatch batch = new PrintBatch();
        // The id is set only for an existing batch; a new batch is sent without one.
        if (form.getBatchId() != null) {
            batch.setBatchId(form.getBatchId());

        }
        batch.setBatchName(form.getBatchName());
        batch.setHostName(hostName);
        batch.setPrinterName(printerName);
        batch.setStartPosition(0);
        batch.setRequests(requests);

        return batch;
    }

    private List<BatchPrintItem> getBatchPrintItems(int batchId) {
        List<BatchPrintItem> items = new ArrayList<>();

        // Each saved request becomes a selected row that keeps its request id, and the model id is
        // mapped back to its name.
        for (PrintResponse pr : stickersService.getPrintBatchInfo(batchId)) {
            ESLModel eslModel = eslConfigurationService.getModel(pr.getModelId());
            items.add(new BatchPrintItem(true, pr.getRequestId(), pr.getItemId().getItemId(), pr.getItemName(), eslModel.getName(), PL_LOCATION, pr.getNumOfCopies()));
        }
        // Reversed, so a batch returned as A, B, C is shown as C, B, A.
        Collections.reverse(items);

        return items;
    }

    /**
     * Form flow for adding one entry. Each outcome redirects to the page carrying the form as a
     * flash attribute, and the page follows editFlag.
     */
    private String addItemOrSearch(BatchPrintForm form, boolean itemIsSearched, RedirectAttributes redirectAttributes) {
        List<BatchPrintItem> items = form.getBatchPrintItems() == null ? new ArrayList<>() : form.getBatchPrintItems();
        String itemIdOrEsl = form.getItemIdOrEsl();
        String eslModel = form.getEslModel();

        // A label barcode is resolved to its linked item; found or not, the entry field is
        // cleared, and an error is flashed when no item is linked.
        if (ValidESLBarcode.isValidPLBarcode(itemIdOrEsl)) {
            RemoteItem remoteItem = getLinkedEslItem(itemIdOrEsl);
            if (remoteItem == null) {
                redirectAttributes.addFlashAttribute("error", "linkErrorMessage.itemidabsent");
            } else {
                items.add(new BatchPrintItem(true, -1, remoteItem.getItemId(), remoteItem.getItemName(), eslModel, PL_LOCATION, 1));
            }

            form.setItemIdOrEsl(null);
            form.setBatchPrintItems(items);
            redirectAttributes.addFlashAttribute("batchPrintForm", form);

            return redirectToIndexPage(form.isEditFlag());
        }

        // No hit is an error. Several hits are flashed as supplementaryItemSearch for the user to
        // choose from, keeping the typed value. Exactly one hit replaces the typed value.
        if (!itemIsSearched) {
            List<String> searchResult = itemService.supplementaryItemSearch(itemIdOrEsl);

            if (searchResult.isEmpty()) {
                return handleError("linkErrorMessage.itemidabsent", form, redirectAttributes);
            } else if (searchResult.size() > 1) {
                redirectAttributes.addFlashAttribute("supplementaryItemSearch", searchResult);
                redirectAttributes.addFlashAttribute("batchPrintForm", form);

                return redirectToIndexPage(form.isEditFlag());
            } else {
                itemIdOrEsl = searchResult.get(0);
            }
        }

        // Reached with either the single search hit or, when itemIsSearched, the value as entered.
        RemoteItem remoteItem = itemService.getItemRemote(itemIdOrEsl);

        if (remoteItem == null) {
            return handleError("linkErrorMessage.itemidabsent", form, redirectAttributes);
        }

        // New rows use request id -1 and one copy; getPrintRequests treats -1 as a request not yet
        // saved.
        items.add(new BatchPrintItem(true, -1, itemIdOrEsl, remoteItem.getItemName(), eslModel, PL_LOCATION, 1));
        form.setItemIdOrEsl(null);
        form.setBatchPrintItems(items);
        redirectAttributes.addFlashAttribute("batchPrintForm", form);

        return redirectToIndexPage(form.isEditFlag());
    }

    /**
     * Same decisions as addItemOrSearch but with no form state: status 200 carries either one
     * BatchPrintItem or, on several matches, the list of hit ids, so the client must tell the two
     * bodies apart; failures are 400 with a message key.
     */
    private ResponseEntity<?> addItemOrSearchRest(BatchPrintForm form, boolean itemIsSearched) {
        String itemIdOrEsl = form.getItemIdOrEsl();
        String eslModel = form.getEslModel();

        if (ValidESLBarcode.isValidPLBarcode(itemIdOrEsl)) {
            RemoteItem remoteItem = getLinkedEslItem(itemIdOrEsl);

            if (remoteItem == null) {
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("linkErrorMessage.itemidabsent"));
            }

            return ResponseEntity.status(HttpStatus.OK).body(new BatchPrintItem(true, -1, remoteItem.getItemId(), remoteItem.getItemName(), eslModel, PL_LOCATION, 1));

        }

        if (!itemIsSearched) {
            List<String> searchResult = itemService.supplementaryItemSearch(itemIdOrEsl);

            if (searchResult.isEmpty()) {
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("linkErrorMessage.itemidabsent"));
            } else if (searchResult.size() > 1) {
                return ResponseEntity.status(HttpStatus.OK).body(searchResult);
            } else {
                itemIdOrEsl = searchResult.get(0);
            }
        }

        RemoteItem remoteItem = itemService.getItemRemote(itemIdOrEsl);

        if (remoteItem == null) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new CustomError("linkErrorMessage.itemidabsent"));
        }

        return ResponseEntity.status(HttpStatus.OK).body(new BatchPrintItem(true, -1, itemIdOrEsl, remoteItem.getItemName(), eslModel, PL_LOCATION, 1));
    }

    /**
     * Only selected rows are converted. The row's model name is mapped to an id through
     * PricerServerUtils, then to an ESLModel whose id goes into the request.
     */
    private List<PrintRequest> getPrintRequests(BatchPrintForm form) {
        List<PrintRequest> requests = new ArrayList<>();

        form.getBatchPrintItems().stream().filter((item) -> (item.isSelected())).forEach((item) -> {
            ESLModel model = eslConfigurationService.getModel(PricerServerUtils.getUniqueInstance().findModelByName(item.getModel()));

            PrintRequest request;
            // -1 marks a row not yet saved and uses the constructor without a request id; any
            // other value is passed on as the existing request id.
            if (item.getRequestId() == -1) {
                request = new PrintRequest(new ItemId(item.getItemId()), model.getId(), item.getCopies());
            } else {
                request = new PrintRequest(item.getRequestId(), new ItemId(item.getItemId()), model.getId(), item.getCopies());
            }
            requests.add(request);
        });

        return requests;
    }

    /**
     * Returns null when there is no link map or the master id is null; otherwise it returns the
     * item for the master id of the map's first value in iteration order.
     */
    private RemoteItem getLinkedEslItem(String barcode) {
        Map<Integer, ValidItemId> linkedItemIds = pricerLabelService.getLinkedItemIds(barcode);
        if (linkedItemIds == null) {
            return null;
        } else {
            String linkedItemId = linkedItemIds.values().iterator().next().getMasterId();
            if (linkedItemId == null) {
                return null;
            } else {
                return PricerServerUtils.getUniqueInstance().getItem(linkedItemId);
            }
        }
    }

    /**
     * Keeps a batch being edited on /editBatch, and a new batch on the plain page.
     */
    private String redirectToIndexPage(boolean editFlag) {
        if (editFlag) {
            return "redirect:/control/printOverlay/editBatch";
        } else {
            return "redirect:/control/printOverlay";
        }
    }

    /**
     * JSON error body. Lombok supplies the constructor and accessors, so it serialises as an
     * object whose error field holds a message key.
     */
    @Data
    @AllArgsConstructor
    public class CustomError {

        public String error;
        
    }

    private String redirectToBatchReprintPage() {
        return "redirect:/control/PrintBatches";
    }

    /**
     * Shows the page again with the unchanged form, typed value included, plus the error message
     * key.
     */
    private String handleError(String messageProperty, BatchPrintForm form, RedirectAttributes redirectAttributes) {
        redirectAttributes.addFlashAttribute("batchPrintForm", form);
        redirectAttributes.addFlashAttribute("error", messageProperty);

        return redirectToIndexPage(form.isEditFlag());
    }

}
