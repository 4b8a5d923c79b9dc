/*
 * Backs the page that lists saved print batches, showing each as a row and reprinting or deleting
 * the batches chosen by id. Before a reprint, all requests of the chosen batches can be switched
 * to another ESL model and saved, so the print uses that model. An enum describes the page's
 * configurable fields, which PageConfigurationService resolves into the map the view reads.
 */
package se.tortevio.web.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import se.tortevio.beans.utils.PricerServerUtils;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.printstickers.PrintStickersException;
import se.tortevio.printstickers.StickersService;
import se.tortevio.serverapi.print.PrintBatch;
import se.tortevio.serverapi.print.PrintRequest;
import se.tortevio.serverapi.print.PrintResponse;
import se.tortevio.web.form.ReprintBatch;
import se.tortevio.web.service.PageConfigurationService;

@Controller
@RequestMapping("/PrintBatches")
@Secured("ROLE_PAGE_BATCH_REPRINT")
public class BatchReprintController {

    /**
     * Declares the page's two fields, both visible by default; every getter apart from name, type
     * and visibility gives a fixed answer: not editable, not item data, order 0.
     */
    public enum PrintBatchesPageConfiguration implements PageConfiguration {
        CREATE_NEW_BATCH("CreateNewBatch", true, Type.FIELD),
        IMPORT_BATCH("ImportBatch", true, Type.FIELD);

        private static final String PAGE_NAME = "PrintBatches";
        private String name;
        private Type type;
        private boolean visible;

        private PrintBatchesPageConfiguration(String name, boolean visible, Type type) {
            this.name = name;
            this.type = type;
            this.visible = visible;
        }

        @Override
        public String getPageName() {
            return PAGE_NAME;
        }

        @Override
        public boolean isEditable() {
            return false;
        }

        @Override
        public boolean isItemData() {
            return false;
        }

        @Override
        public Integer getOrder() {
            return 0;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

    }

    private final PageConfigurationService pageConfigurationService;
    private final StickersService stickersService;

    @Autowired
    public BatchReprintController(PageConfigurationService pageConfigurationService, StickersService stickersService) {
        this.pageConfigurationService = pageConfigurationService;
        this.stickersService = stickersService;
    }

    @ModelAttribute("eslModels")
    public List<String> getEslModels() {
        return PricerServerUtils.getUniqueInstance().getAllModelsNamesWithOverlays();
    }

    @ModelAttribute("formConfiguration")
    public Map<String, PageConfiguration> getPageConfigurationMap(Model model) {
        List<PageConfiguration> pageConfiguration = pageConfigurationService.getPageConfig(PrintBatchesPageConfiguration.class);

        Map<String, PageConfiguration> formConfiguration = new HashMap<>();
        // Keeps only FIELD entries, keyed by name, so the view can look up e.g. CreateNewBatch;
        // for a duplicate name the later entry in list order wins.
        pageConfiguration
                .stream()
                .filter(pc -> pc.getType() == PageConfiguration.Type.FIELD)
                .forEach(pc -> formConfiguration
                        .put(pc.getName(), pc));

        return formConfiguration;
    }

    @RequestMapping(value = "", method = RequestMethod.GET)
    public ModelAndView index() {

        // Every batch becomes an unselected row, and its model id is converted to a model name for
        // display.
        List<ReprintBatch> batches = stickersService.getAllPrintBatchDetails().stream().map((p) -> new ReprintBatch(false, p.getBatchId(), p.getBatchName(), p.getPrintingStatus(), p.getDate(), PricerServerUtils.getModelName(p.getModelId()), p.getNoOfOverlays())).collect(Collectors.toList());
        return new ModelAndView("BatchReprint", "batches", batches);

    }

    @RequestMapping(value = "/print", method = RequestMethod.POST)
    @ResponseBody
    public String print(@RequestParam(value = "batchIds[]") List<Integer> batchIds, @RequestParam(value = "changedModel") String changedModel, HttpServletRequest request, RedirectAttributes redirectAttributes) {

        try {
            // The empty string means keep each batch's current model. All changed batches are
            // saved before the first print.
            if (!changedModel.equals("")) {
                changeModelsAndSave(batchIds, changedModel, request);
            }

            // Batches print one at a time in the given order, each identified only by id, with the
            // client's IP address as host. An exception stops the loop, so earlier batches are
            // already sent, and the method returns null instead of SUCCESS.
            for (Integer batchId : batchIds) {
                PrintBatch batch = new PrintBatch(batchId, "", request.getRemoteAddr(), "", 0, "", null);
                stickersService.printStickers(batch, false);
            }
            return "SUCCESS";
        } catch (PrintStickersException e) {
            redirectAttributes.addFlashAttribute("error", "global.genericUnknownError");
            return null;
        }
    }

    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public String delete(@RequestParam(value = "batchIds[]") List<Integer> batchIds) {
        // Deletes every listed batch in a single service call and answers SUCCESS.
        stickersService.deletePrintBatches(batchIds);
        return "SUCCESS";
    }

    private void changeModelsAndSave(List<Integer> batchIds, String changedModel, HttpServletRequest request) throws PrintStickersException {
        // For each batch, reloads its requests, gives each the model id found for changedModel,
        // and saves the batch with that list. A PrintResponse goes straight into the request list,
        // so each request keeps its other data and only the model changes.
        for (Integer batchId : batchIds) {
            List<PrintRequest> requests = new ArrayList<>();
            List<PrintResponse> response = stickersService.getPrintBatchInfo(batchId);
            for (PrintResponse printReq : response) {
                printReq.setModelId(PricerServerUtils.getUniqueInstance().findModelByName(changedModel));
                requests.add(printReq);
            }
            stickersService.savePrintBatch(new PrintBatch(batchId, "", request.getRemoteAddr(), "", 0, "", requests));
        }
    }

}
