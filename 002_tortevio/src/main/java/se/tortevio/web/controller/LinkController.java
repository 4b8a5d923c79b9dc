/*
 * Serves the label link page and links an item to a label by its barcode. The GET handler fills
 * the view model with form and column configuration, UI flags, ESL models grouped by type,
 * departments, and a blank LinkRequest whose department may be prefilled from the client host. The
 * POST handler binds a LinkRequest and resolves its transaction group from the department or the
 * host. It then checks the item and asks pricerLabelService to link it, returning a map that the
 * client reads as JSON. The status endpoint polls a pending link by id, and both paths turn server
 * result codes into a LinkCode through convertToLinkCode.
 */
package se.tortevio.web.controller;

import com.google.common.base.Strings;

import java.beans.PropertyEditorSupport;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.exception.LinkError;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.globalenum.ResultCode;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.LinkInformation;
import se.tortevio.basesupport.pojo.link.LinkStatus;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.printstickers.PrinterConfigurationService;
import se.tortevio.serverapi.LinkTrxGroup;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.web.service.ItemDataService;
import se.tortevio.web.service.ModelService;
import se.tortevio.web.service.PageConfigurationService;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.service.UiConfigurationService;

/**
 * MVC Controller for the Link Page.
 */
@Controller
@RequestMapping(value = "/linkPL")
@Secured({"ROLE_PAGE_LINK_ESL"})
public class LinkController extends AbstractLinkUnlinkController {

    private static final Logger log = LogManager.getLogger(LinkController.class);

    private final UiConfigurationService uiConfigurationService;

    private final PageConfigurationService pageConfigurationService;

    private final ItemDataService itemDataService;

    private final ModelService modelService;

    private final SystemParametersService systemParametersService;

    private final PricerLabelService pricerLabelService;

    private final PrinterConfigurationService printConfigService;

    @Autowired
    public LinkController(UiConfigurationService uiConfigurationService, PageConfigurationService pageConfigurationService,
            ItemDataService itemDataService, ModelService modelService, SystemParametersService systemParametersService,
            PricerLabelService pricerLabelService,
            PrinterConfigurationService printConfigService) {
        this.uiConfigurationService = uiConfigurationService;
        this.pageConfigurationService = pageConfigurationService;
        this.itemDataService = itemDataService;
        this.modelService = modelService;
        this.systemParametersService = systemParametersService;
        this.pricerLabelService = pricerLabelService;
        this.printConfigService = printConfigService;
    }

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        // Turns the submitted model id into an ESLModel. Blank text returns without calling
        // setValue, so the bound model keeps its current value. "-1" becomes null, meaning no
        // model was chosen, and "3" becomes modelService.getModelById(3). Text that is not a
        // number makes parseInt throw NumberFormatException.
        binder.registerCustomEditor(ESLModel.class, new PropertyEditorSupport() {

            @Override
            public void setAsText(String text) throws IllegalArgumentException {
                // Only spaces are removed before the length check, so "   " counts as blank but a
                // tab still reaches parseInt.
                if (text == null || text.replace(" ", "").length() == 0) {
                    return;
                }
                int modelId = Integer.parseInt(text);
                if (modelId < 0) {
                    setValue(null);
                } else {
                    setValue(modelService.getModelById(modelId));
                }

            }

        });
    }

    @RequestMapping(value = "")
    public String index(HttpServletRequest request, Model model) throws RemoteException {
        model.addAttribute("statusList", LinkCode.values());
        model.addAttribute("soundEnabled", uiConfigurationService.getConfigurationBoolean(UiConfigurationEnum.SOUND));

        Map<String, PageConfiguration> pageConfiguration = getLinkPageConfiguration();
        model.addAttribute("formConfiguration", pageConfiguration);

        model.addAttribute("columnConfiguration", pageConfigurationService.getColumnConfiguration(LinkPageConfiguration.class));
        model.addAttribute("locations", uiConfigurationService.getConfigurationValue(UiConfigurationEnum.LOCATIONS));
        model.addAttribute("linkPressCompulsory", uiConfigurationService.getConfigurationBoolean(UiConfigurationEnum.LINK_PRESS_COMPULSORY));
        model.addAttribute("barcodeLinkConfirmation", uiConfigurationService.getConfigurationString(UiConfigurationEnum.BARCODE_CONFIRMATION));
        model.addAttribute("eslModelMap", modelService.getEslTypeIdToEslModels());

        model.addAttribute("departments", getLinkDepartmentInfos());

        LinkRequest linkRequest = new LinkRequest();

        // The department is prefilled only when the department field is visible; a null host name
        // leaves it null.
        if (isLinkDepartmentSelectionAllowed()) {
            String hostName = getHostName(request);
            String hostNameLinkDepartment = null;

            if (hostName != null) {
                hostNameLinkDepartment = printConfigService.getHostNameLinkDepartment(hostName);
            }

            linkRequest.setDepartment(hostNameLinkDepartment);
        }
        model.addAttribute("form", linkRequest);

        return "LinkPL";
    }

    /**
     * Returns true if the Department select field is configured to be visible. If this is
     * the case, the user is allowed to select department prior to linking and the server
     * will suggest a department to pick.
     */
    private boolean isLinkDepartmentSelectionAllowed() {
        // Requires the form configuration map to hold an entry under the DEPARTMENT name, or the
        // chained isVisible call throws NullPointerException.
        return pageConfigurationService.getFormConfiguration(LinkPageConfiguration.class)
                .get(LinkPageConfiguration.DEPARTMENT.getName())
                .isVisible();
    }

    private Map<String, PageConfiguration> getLinkPageConfiguration() {
        return pageConfigurationService.getFormConfiguration(LinkPageConfiguration.class);
    }

    @RequestMapping(value = "", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> post(LinkRequest linkRequest, HttpServletRequest request) {
        // An explicit department wins. With no department and the selector hidden, the group comes
        // from the client host. With no department and the selector visible, linkTrxGroup stays
        // null.
        if (!Strings.isNullOrEmpty(linkRequest.getDepartment())) {
            linkRequest.setLinkTrxGroup(linkDepartmentService.getLinkTrxGroupForDepartment(linkRequest.getDepartment()));
        } else if (!isLinkDepartmentSelectionAllowed()) {
            linkRequest.setLinkTrxGroup(linkDepartmentService.getLinkTrxGroupForHost(getHostName(request)));
        }

        return link(linkRequest);
    }

    /**
     * Returns the link code for the status of a pending link.
     * 
     * @param id the link status id
     * @return the link code, CANCELED if no status could be fetched
     */
    @RequestMapping(value = "/status", method = RequestMethod.POST)
    public @ResponseBody
    LinkCode status(@RequestParam long id) {
        // Any exception leaves resultCode null, which convertToLinkCode reports as CANCELED.
        ResultCode resultCode = null;
        try {
            resultCode = pricerLabelService.getLinkStatus(id);
        } catch (Exception e) {
            log.error("L52728 : Server communication error.", e);
        }
        return convertToLinkCode(resultCode);
    }

    // Echoes the request fields into the response for display and picks a model and link position.
    // It then checks the item, which may return early with MULTIPLE_ITEMS, ITEM_NOT_FOUND or
    // SERVER_FAILURE, and only after that calls the link service.
    private Map<String, Object> link(LinkRequest linkRequest) {

        HashMap<String, Object> linkResponse = new HashMap<String, Object>();
        String plBarcode = linkRequest.getPlBarcode();
        String itemId = linkRequest.getItemId();
        ESLModel model = linkRequest.getModel();
        Integer linkOrder = null;

        linkResponse.put("plBarcode", plBarcode);

        linkResponse.put("Department", linkRequest.getDepartment());
        linkResponse.put("Location", linkRequest.getLocation());
        String modelName = null;
        if (linkRequest.getModel() != null) {
            modelName = linkRequest.getModel().getName();
        }

        // The default compatible model chosen here only feeds the displayed name and the
        // multi-item check; the model id sent to the server at the link call is still read from
        // the request.
        if (model == null) {
            Collection<ESLModel> models = modelService.getCompatibleModels(plBarcode);
            for (ESLModel m : models) {
                if (m.isDefault()) {
                    model = m;
                    modelName = model.getName();
                    break;
                }
            }
        }

        linkResponse.put("Model", modelName);
        // A position is sent only for a multi-item model with a non-negative order; otherwise
        // linkOrder stays null.
        if (model != null && model.isMultiItemSupported()) {
            if (linkRequest.getLinkOrder() >= 0) {
                linkOrder = linkRequest.getLinkOrder();
            }
        }

        // The displayed position is one-based and read from the request even when no position was
        // sent: -1 shows "First available" and 0 shows 1.
        if (linkRequest.getLinkOrder() < 0) {
            linkResponse.put("linkOrder", "First available");
        } else {
            linkResponse.put("linkOrder", linkRequest.getLinkOrder() + 1);
        }

        linkResponse.put("itemId", itemId);

        String item;

        // With item validation disabled, the typed id is linked as it is and no item data is added
        // to the response.
        if (uiConfigurationService.getConfigurationBoolean(UiConfigurationEnum.DISABLE_ITEM_VALIDATION)) {
            item = itemId;
        } else {
            List<String> items;
            try {
                items = itemDataService.getItem(itemId);
            } catch (RemoteException e) {
                linkResponse.put("status", LinkCode.SERVER_FAILURE);
                return linkResponse;
            }
            if (items.isEmpty()) {
                // The cast requires ITEM_MUST_EXIST to be stored as a Boolean. When it is false,
                // an unknown item id is still sent to the link call.
                if ((Boolean) systemParametersService.getSystemParameter(SystemParameters.ITEM_MUST_EXIST)) {
                    linkResponse.put("status", LinkCode.ITEM_NOT_FOUND);
                    return linkResponse;
                } else {
                    item = itemId;
                }
            } else if (items.size() > 1) {
                // Several matches stop the link, and the candidates are returned so the user can
                // pick one and post again.
                linkResponse.put("status", LinkCode.MULTIPLE_ITEMS);
                linkResponse.put("items", items);
                return linkResponse;
            } else {
                item = items.get(0);
                // Links using the resolved id rather than the typed one and merges that item's
                // data into the response map.
                linkResponse.putAll(itemDataService.getItemData(item));
            }
        }
        LinkStatus linkStatus = null;
        ResultCode linkResult;
        try {
            ConfigId modelId = null;
            if (linkRequest.getModel() != null) {
                modelId = linkRequest.getModel().getId();
            }

            // Facings and location are always added, even when null; the access code is added only
            // when one was submitted.
            List<PropertyValue> eslProperties = new ArrayList<PropertyValue>();
            eslProperties.add(new PropertyValue(SystemDefinedItemProperty.FACINGS, linkRequest.getFacings()));
            eslProperties.add(new PropertyValue(SystemDefinedItemProperty.PL_LOCATION, linkRequest.getLocation()));
            if (linkRequest.getAccessCode() != null) {
                eslProperties.add(new PropertyValue(SystemDefinedItemProperty.ACCESS_CODE, linkRequest.getAccessCode().toString()));
            }
            LinkInformation info = new LinkInformation(modelId, null, linkRequest.getLinkTrxGroup(),
                    (Boolean) systemParametersService.getSystemParameter(SystemParameters.ITEM_MUST_EXIST),
                    null, linkOrder, null, eslProperties, 0);

            linkStatus = pricerLabelService.link(new ItemId(item),
                new ESLBarcode(plBarcode), info);
            linkResult = linkStatus.getResultCode();
        } catch (LinkError e) {
            linkResult = e.getErrorCause();
        }

        linkResponse.put("status", convertToLinkCode(linkResult));
        // Only a PENDING result exposes linkStatusId, which is the id the /status endpoint
        // expects.
        if (linkStatus != null && linkResult == ResultCode.PENDING) {
            linkResponse.put("linkStatusId", linkStatus.getLinkStatusId());
        }
        return linkResponse;
    }

    // Collapses server result codes into the smaller LinkCode set. Null becomes CANCELED, and
    // every SUCCESS_ variant listed becomes SUCCESS. For example,
    // ERROR_MULTI_ITEM_POSITION_ALREADY_LINKED and ERROR_LABEL_ALREADY_LINKED both become
    // ALREADY_LINKED. Any code not listed is logged at debug level and reported as SERVER_FAILURE.
    protected LinkCode convertToLinkCode(ResultCode linkResult) {
        if (linkResult == null) {
            return LinkCode.CANCELED;
        }
        switch (linkResult) {
            case ERROR_NO_SUCH_ITEM:
            case ERROR_ITEM_DOES_NOT_EXIST:
                return LinkCode.ITEM_NOT_FOUND;
            case ERROR_INVALID_MODEL:
            case ERROR_ILLEGAL_LINK_POSITION_SPECIFIED_FOR_NON_MULTI_ITEM:
                return LinkCode.INVALID_MODEL;
            case ERROR_INVALID_LINK_POSITION_PROVIDED:
                return LinkCode.INVALID_LINK_ORDER;
            case ERROR_MULTI_ITEM_LINK_ESL_FULL_NO_LINK_POSITION_PROVIDED:
                return LinkCode.ESL_FULL_NOLINK_ORDER;
            case ERROR_INVALID_PL_PRODUCT:
                return LinkCode.INVALID_PL_PRODUCT;
            case ERROR_NO_LINK:
                return LinkCode.ERROR_NO_LINK;
            case ERROR_INVALID_USE_OF_IR_KEY:
                return LinkCode.IRKEY;
            case ERROR_MULTI_ITEM_POSITION_ALREADY_LINKED:
            case ERROR_LABEL_ALREADY_LINKED:
                return LinkCode.ALREADY_LINKED;
            case ERROR_INVALID_BARCODE:
                return LinkCode.INVALID_PL_BARCODE;
            case ERROR_NO_LINK_DEPARTMENTS:
                return LinkCode.ERROR_NO_LINK_DEPARTMENTS;
            case ERROR_MODEL_CHANGE_NOT_ALLOWED:
                return LinkCode.MODEL_CHANGE_NOT_ALLOWED;
            case ERROR_DUPLICATE_PLID:
                return LinkCode.DUPLICATE_PLID;
            case SUCCESS:
            case SUCCESS_LABEL_RELINKED_TO_NEW_ITEM:
            case SUCCESS_LINK_DEPARTMENT_SWITCHED_TO_DEFAULT:
            case SUCCESS_LABEL_POSITION_RELINKED_TO_NEW_ITEM:
            case SUCCESS_LINK_AT_PREVIOUS_HOME_TRX_LIST:
                return LinkCode.SUCCESS;
            case PENDING:
                return LinkCode.PENDING;
            default:
                log.debug("L45906 : Unexpected result code for link operation: {}", linkResult);
                return LinkCode.SERVER_FAILURE;
        }
    }

    // Describes the page's form fields and result table columns. The two-argument constructor
    // marks a constant as a FIELD, and the three-argument one marks it as a COLUMN whose itemData
    // flag is also set. Column names line up with keys in the link response, such as "Model" and
    // "linkOrder".
    public enum LinkPageConfiguration implements PageConfiguration {
        LOCATION_FIELD("Location", false),
        MODEL_FIELD("Model", true),
        POSITION_FIELD("Position", true),
        DEPARTMENT("Department", true),
        FACINGS_FIELD("Facings", false),
        ACCESS_CODE_FIELD("Access Code", false),
        ITEM_NAME_COLUMN("ITEM_NAME", true, true),
        ITEMID_COLUMN("ITEMID", true, true),
        PRICE_COLUMN("PRICE", true, true),
        ITEMIPF_COLUMN("ITEMIPF", true, true),
        LOCATION_COLUMN("Location", false, false),
        MODEL_COLUMN("Model", true, false),
        POSITION_COLUMN("linkOrder", true, false);

        /**
         * Shared by all constants; getPageName returns it for every entry.
         */
        private static final String PAGE_NAME = "LinkPage";

        private String name;
        private Type type;
        private boolean visible;
        private boolean itemData;

        LinkPageConfiguration(String name, boolean visible) {
            this.name = name;
            this.type = PageConfiguration.Type.FIELD;
            this.visible = visible;
        }

        LinkPageConfiguration(String name, boolean visible, boolean itemData) {
            this.name = name;
            this.type = PageConfiguration.Type.COLUMN;
            this.visible = visible;
            this.itemData = itemData;
        }

        @Override
        public String getPageName() {
            return PAGE_NAME;
        }

        @Override
        public boolean isEditable() {
            // Every entry reports itself as not editable and with order 0.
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
        public PageConfiguration.Type getType() {
            return type;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public boolean isItemData() {
            return itemData;
        }
    }

    /**
     * Link codes used to represent different link results.
     */
    @SuppressWarnings("javadoc")
    public enum LinkCode {
        /**
         * The full list is passed to the view as statusList. MULTIPLE_ITEMS and SERVER_FAILURE are
         * also set directly by link, apart from the conversion.
         */
        INVALID_PL_BARCODE, ITEM_NOT_FOUND, LINK_FAILED, MULTIPLE_ITEMS, IRKEY, SUCCESS, SERVER_FAILURE, ERROR_NO_LINK_DEPARTMENTS, INVALID_PL_PRODUCT, INVALID_MODEL, ALREADY_LINKED, ERROR_NO_LINK, ESL_FULL_NOLINK_ORDER, INVALID_LINK_ORDER, MODEL_CHANGE_NOT_ALLOWED, DUPLICATE_PLID, PENDING, CANCELED
    }

    // Bound from request parameters on each POST; Lombok generates the accessors and no-argument
    // constructor Spring needs. The model is converted by the initBinder editor. linkOrder
    // defaults to -1, meaning no position. linkTrxGroup is assigned in post before link reads it.
    @lombok.Data
            @lombok.NoArgsConstructor
            private static class LinkRequest {
        private String plBarcode;
        private String itemId;
        private ESLModel model;
        private String department;
        private String location;
        private String facings;
        private int linkOrder = -1;
        private Integer accessCode;
        private LinkTrxGroup linkTrxGroup;

    }

}
