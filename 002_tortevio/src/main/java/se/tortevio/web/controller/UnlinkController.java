/*
 * Serves the label unlink page: it returns the page view, and its JSON endpoints unlink a scanned
 * label barcode, list link departments with a default chosen by host, and report whether a linked
 * label's model supports several items. An unlink request first checks the barcode. It then picks
 * a link transaction group from the chosen department, or from the requesting host when department
 * selection is hidden. Next it looks up the linked item and calls the label service, mapping the
 * returned result code, or a LinkError's cause, onto the Status enum sent back. Department
 * visibility comes from the link page's form configuration, so one setting decides both whether
 * departments are listed and whether the host fallback applies.
 */
package se.tortevio.web.controller;

import com.google.common.base.Strings;

import java.beans.ConstructorProperties;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.exception.LinkError;
import se.tortevio.basesupport.pojo.globalenum.ResultCode;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.beans.utils.PricerServerUtils;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.printstickers.PrinterConfigurationService;
import se.tortevio.serverapi.LinkTrxGroup;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.web.model.LinkDepartmentInfo;
import se.tortevio.web.service.ModelService;
import se.tortevio.web.service.PageConfigurationService;
import se.tortevio.web.service.UiConfigurationService;

@Controller
@RequestMapping("/unLinkPL")
@Secured("ROLE_PAGE_UNLINK_ESL")
public class UnlinkController extends AbstractLinkUnlinkController {

    private static final Logger log = LogManager.getLogger(UnlinkController.class);

    /**
     * Used both as the "no department preselected" default and as the model name when the label is
     * not linked to anything.
     */
    private static final String EMPTY_OPTION = "";

    private final UiConfigurationService uiConfigurationService;
    private final PageConfigurationService pageConfigurationService;
    private final PricerLabelService pricerLabelService;
    private final ModelService modelService;
    private final PrinterConfigurationService printConfigService;

    @Autowired
    public UnlinkController(UiConfigurationService uiConfigurationService, PageConfigurationService pageConfigurationService, PricerLabelService pricerLabelService,
        ModelService modelService, PrinterConfigurationService printConfigService) {
        this.uiConfigurationService = uiConfigurationService;
        this.pageConfigurationService = pageConfigurationService;
        this.pricerLabelService = pricerLabelService;
        this.modelService = modelService;
        this.printConfigService = printConfigService;
    }

    /**
     * Added to the model of every view this controller renders, so the page script can match the
     * status names returned by the unlink call.
     */
    @ModelAttribute("statusList")
    public Status[] statusList()  {
        return Status.values();
    }

    /**
     * Read from the UI configuration on each request; a RemoteException from the service is not
     * caught here.
     */
    @ModelAttribute("soundEnabled")
    public boolean soundEnabled() throws RemoteException {
        return uiConfigurationService.getConfigurationBoolean(UiConfigurationEnum.SOUND);
    }

    @RequestMapping("")
    public String index() {
        return "UnLinkPL";
    }

    @RequestMapping("/ajax")
    @ResponseBody
    public UnlinkResult post(@RequestParam("plBarcode") String plBarcode, @RequestParam("department") String department,
        @RequestParam("linkOrder") Integer linkOrder, HttpServletRequest request) {
        // A negative position means "no specific link position": for example -1 becomes null
        // before the unlink runs.
        if (linkOrder != null && linkOrder < 0) {
            linkOrder = null;
        }
        return unlink(plBarcode, department, linkOrder, getHostName(request));
    }

    @RequestMapping("/departments")
    @ResponseBody
    public DepartmentInfo fetchDepartments(HttpServletRequest request) {
        // When department selection is hidden, the response carries an empty list and an empty
        // default, and allowSelection is false.
        List<LinkDepartmentInfo> departments = new ArrayList<>();
        String defaultSelected = EMPTY_OPTION;
        boolean allowSelection = isLinkDepartmentSelectionAllowed();

        if (allowSelection) {
            departments.addAll(getLinkDepartmentInfos());
            String hostName = getHostName(request);
            if (hostName != null) {
                // The printer configuration can map the requesting host to a department, which the
                // page preselects; with no host or no mapping, the default stays empty.
                String hostNameLinkDepartment = printConfigService.getHostNameLinkDepartment(hostName);
                if (hostNameLinkDepartment != null) {
                    defaultSelected = hostNameLinkDepartment;
                }
            }
        }

        return new DepartmentInfo(allowSelection, departments, defaultSelected);
    }

    private boolean isLinkDepartmentSelectionAllowed() {
        // Reads whether the DEPARTMENT field of the link page's form configuration is visible; the
        // code expects that entry to exist.
        return pageConfigurationService.getFormConfiguration(LinkController.LinkPageConfiguration.class)
            .get(LinkController.LinkPageConfiguration.DEPARTMENT.getName()).isVisible();
    }

    @RequestMapping("/multi")
    @ResponseBody
    public MultiModelInfo fetchMultiLinkInfo(@RequestParam("plBarcode") String plBarcode) {
        try {
            // Building a ValidESLBarcode can throw InvalidBarcodeException, which is caught below;
            // a null model id means the label is not linked, so the reply has an empty model name,
            // multi false and no positions.
            ConfigId modelId = pricerLabelService.getModelIdForLinkedESL(new ValidESLBarcode(plBarcode));
            if (modelId == null) {
                return new MultiModelInfo(plBarcode, EMPTY_OPTION, false, null);
            }
            ESLModel model = modelService.getModelById(modelId);
            return new MultiModelInfo(plBarcode, model.getName(), model.isMultiItemSupported(), model.getLinkPositions());
        } catch (InvalidBarcodeException | UnknownDeviceTypeException ex) {
            // Both failure types are logged through java.util.logging rather than the class
            // logger, and the method then returns null.
            java.util.logging.Logger.getLogger(UnlinkController.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * JSON reply for the department endpoint; ConstructorProperties names the constructor
     * arguments so bean-aware tools can match them to the properties.
     */
    @Data @AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"allowSelection","departments","defaultSelected"})))
    private class DepartmentInfo {
        boolean allowSelection;
        List<LinkDepartmentInfo> departments;
        String defaultSelected;
    }

    /**
     * The property is spelled "barode", and that is the key clients receive.
     */
    @Data @AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"barode","modelName","multi","linkOrder"})))
    private class MultiModelInfo {
        private final String barode;
        private final String modelName;
        private final boolean multi;
        private final Set<Integer> linkOrder;
    }

    /**
     * A null status is left only when the barcode parameter itself was null, in which case every
     * field but barcode is null.
     */
    @Getter
    @Setter
    private class UnlinkResult {
        private String itemName;
        private String itemId;
        private String barcode;
        private Status status;
    }

    /**
     * The barcode is echoed into the result before any check. A null barcode returns at once with
     * no status, and a barcode the server utilities reject gives INVALID_PL_BARCODE without any
     * unlink call.
     */
    private UnlinkResult unlink(String barcode, String department, Integer linkOrder, String hostName) {
        log.debug("D70084 : PLBarcode for UnLinking: " + barcode);
        UnlinkResult unlinkResult = new UnlinkResult();
        unlinkResult.setBarcode(barcode);
        if (barcode != null) {
            if (PricerServerUtils.getUniqueInstance().isValidEslBarcode(barcode)) {
                // An explicitly chosen department wins. The host's group is used only when
                // selection is hidden. If selection is visible but no department was sent, the
                // group stays undefined.
                LinkTrxGroup trxGroup = LinkTrxGroup.undefined();
                if (!Strings.isNullOrEmpty(department)) {
                    trxGroup = linkDepartmentService.getLinkTrxGroupForDepartment(department);
                } else if (!isLinkDepartmentSelectionAllowed()) {
                    trxGroup = linkDepartmentService.getLinkTrxGroupForHost(hostName);
                }
                log.debug("D70085 : UnLink PL with Barcode: " + barcode + " in trx group: " + trxGroup);
                try {
                    String itemId = PricerServerUtils.getUniqueInstance().getItemIdForLinkedPL(barcode, linkOrder);
                    unlinkResult.setItemId(itemId);
                    // An item id of "-1" marks an IRKey. It is not unlinked here: the result is
                    // IRKEY and the label service is never called.
                    if ("-1".equals(itemId)) {
                        unlinkResult.status = Status.IRKEY;
                        log.debug("D70086 : Unable to unlink IRKey (Should be managed from IRKey page): " + barcode);
                    } else if (itemId != null && !"".equals(itemId) && !"PL NOT LINKED".equals(itemId)) {
                        String itemName = PricerServerUtils.getUniqueInstance().getItemName(itemId);
                        unlinkResult.setItemName(itemName);
                        unlinkResult.status = convertToUnlinkStatus(pricerLabelService.unlink(new ESLBarcode(barcode), trxGroup, linkOrder, 1_000).getResultCode());
                        log.debug("D70087 : Successfull UnLink Operation for PLBarcode : " + barcode);
                    } else {
                        // A null, empty or "PL NOT LINKED" item id still goes to the label
                        // service, so the server's result code sets the status; ERROR_NO_LINK, for
                        // example, becomes NOT_LINKED.
                        unlinkResult.status = convertToUnlinkStatus(pricerLabelService.unlink(new ESLBarcode(barcode), trxGroup, linkOrder, 1_000).getResultCode());
                        log.debug("D70088 : ESL with barcode: " + barcode + " is not Linked to any item.");
                    }
                } catch (Exception unLinkEx) {
                    // A LinkError carries a result code that is mapped the same way as a normal
                    // reply; any other exception, including failures of the lookups above, gives
                    // UNLINK_FAILED.
                    if (unLinkEx instanceof LinkError) {
                        unlinkResult.status = convertToUnlinkStatus(((LinkError)unLinkEx).getErrorCause());
                        log.debug("D110158 : UnLink Operation for PLBarcode : " + barcode + " FAILED");
                    } else {
                        unlinkResult.status = Status.UNLINK_FAILED;
                        log.debug("D70089 : UnLink Operation for PLBarcode : " + barcode + " FAILED");
                    }
                }
            } else {
                log.debug("D70090 : Invalid PL Barcode :: " + barcode);
                unlinkResult.status = Status.INVALID_PL_BARCODE;
            }
        }
        return unlinkResult;
    }

    /**
     * isSuccess is checked first, so every success code maps to SUCCESS. Of the failure codes,
     * five are named in the switch, and any other is logged and becomes UNLINK_FAILED; a null code
     * would throw.
     */
    private Status convertToUnlinkStatus(ResultCode resultCode) {
        if (resultCode.isSuccess()) {
            return Status.SUCCESS;
        } else {
            switch(resultCode) {
                case SUCCESS:
                    return Status.SUCCESS;
                case ERROR_INVALID_BARCODE:
                    return Status.INVALID_PL_BARCODE;
                case ERROR_NO_LINK:
                    return Status.NOT_LINKED;
                case ERROR_INVALID_PL_PRODUCT:
                    return Status.INVALID_PL_PRODUCT;
                case PENDING:
                    return Status.PENDING;
                default:
                    log.debug("L45907 : Unexpected result code for unlink operation: {}", resultCode);
                    return Status.UNLINK_FAILED;
            }
        }
    }

    public enum Status {
        /** serial number have invalid structure or does not exist */
        INVALID_PL_BARCODE,
        /** PL to be unlinked is not even linked to something */
        NOT_LINKED,
        /** Unknown Error */
        UNLINK_FAILED,
        /** UserError: For using IRKey Page */
        IRKEY,
        /** OK */
        SUCCESS,
        /** Server communication failed */
        SERVER_FAILURE,
        /**
         * Set from the PENDING result code; INVALID_PL_PRODUCT below comes from
         * ERROR_INVALID_PL_PRODUCT.
         */
        PENDING,
        INVALID_PL_PRODUCT
    }

}
