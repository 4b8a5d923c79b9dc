/*
 * Backs the pages that link an item id to a PL barcode. getDMESLModels fills dmTypeIds (barcode
 * type id to default model), and setters fill itemId, plBarcode, department, model, facings and
 * location from the form. execute then runs dataValidation and resolves the model, either from the
 * barcode's type id or by checking the user's choice against getCompatibleModel. It next calls
 * linkPL, which links through the label service and records the link with addDataToHistoryTable in
 * linkedPLDetailList. Each step's numeric result goes into displayMessage for the page, and
 * getItemIds can instead take item ids from an uploaded text file.
 */
package se.tortevio.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.multipart.MultipartFile;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.infrastructure.LinkDepartment;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.LinkInformation;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.beans.utils.PricerServerUtils;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.esl.item.ItemService;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.plframetransmission.LinkDepartmentService;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.serverapi.LinkTrxGroup;
import se.tortevio.util.ItemIdModifier;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.service.UiConfigurationService;
import se.tortevio.web.util.ApplicationContextUtil;

/**
 * JavaBean which contains the backing data for the 'LinkItem*.jsp pages
 * 
 */
public class LinkItemBatchBean {
	private static final Logger log = LogManager.getLogger(LinkItemBatchBean.class);

	private String itemId;
	private String plBarcode;
	private String model;
	private String department; // Department
	private String link;
	/**
	 * One map per linked barcode, built by createLinkedPLMap; kept across requests until
	 * clearCache.
	 */
	private ArrayList linkedPLDetailList = new ArrayList();
	/**
	 * Result code shown by the page; codes set in this class include 0 ready, 1 item lookup
	 * failed, 2 invalid barcode, 4 linked, 5 link failed, 7 no department, 8 model not compatible,
	 * 9 no item id and 12 no default model for the barcode type.
	 */
	private short displayMessage;
	/**
	 * 4 after a successful link, 5 after a failed one, set by linkPL.
	 */
	private short linkStatus = 0;
	private String plLocation;
	/**
	 * True when the user picks the model; false when execute takes the default model for the
	 * barcode's type.
	 */
	private boolean selectModel;
	private String tempModel = null;
	private String location = null;
	private String pageURL = null;
	/**
	 * Every token read by getItemIds, in file order.
	 */
	private ArrayList itemDisplayList;
	private String facings;
	private String isValidItemId;
	private MultipartFile file;
	
	/**
	 * Keyed by the ESL type id as a decimal string; execute reads it, so getDMESLModels must have
	 * run first.
	 */
	private HashMap<String, String> dmTypeIds;
	

	public void setItemId(String itemId) {
		// Null becomes "", so the emptiness checks in dataValidation see an empty id rather than
		// null.
		if (itemId == null)
			this.itemId = "";
		else
			this.itemId = itemId;

	}

	public void clearCache() {
		linkedPLDetailList.clear();
	}

	public boolean getItemIds() {
		boolean status = false;
		itemDisplayList = new ArrayList();
		try {
			// No file, or a name not ending in ".txt" (case-sensitive), returns false without
			// reading anything.
			if (file == null || !file.getOriginalFilename().endsWith(".txt")) {
				return false;
			} else {
				byte[] fileData = file.getBytes();
				// Decodes with the platform default charset.
				String text = new String(fileData);

				// Each CR and LF character is a separate delimiter, so blank lines vanish:
				// "a\r\n\r\nb" gives the tokens "a" and "b".
				StringTokenizer Tok = new StringTokenizer(text, "\r\n");
				while (Tok.hasMoreElements()) {
					String itemId = (String) Tok.nextElement();
					if (itemId != null && !"".equals(itemId)) {
						// The last non-empty token becomes the current item id.
						this.itemId = itemId;
					}
					itemDisplayList.add(itemId);
					if (itemDisplayList.size() > 0)
						status = true;
				}
			}
		} catch (Exception e) {
			// itemDisplayList keeps whatever was read before the failure.
			status = false;
			log.error("E18490 : Failed to get item ids", e);
		}
		return status;
	}

	/**
	 * Validates the item id, the department and the PL barcode.
	 * 
	 * @return short value of the validation message
	 */
	public short dataValidation(String itemID, String plBarcode, HttpSession session) {
		short displayMessage = 0;
		RemoteItem remoteItem = null;
		boolean isPLBarCodeValid = false;
		// Leading zeros are stripped from both values before any check; the barcode is written
		// back to its field here, the item id only at the lookup below.
		if(UiConfigurationService.getInstance().getConfigurationBoolean(UiConfigurationEnum.TRUNCATE_LEADING_ZEROS)){
			itemID = ItemIdModifier.truncateLeadingZeros(itemID);
			plBarcode = ItemIdModifier.truncateLeadingZeros(plBarcode);	
			this.plBarcode = plBarcode;
		}		
		if (itemID == null || "".equals(itemID)) {
			// Returned without setDisplayMessage; execute stores the code.
			return 9;
		}

		// Reads the department field, not a parameter.
		if (department == null || department.equalsIgnoreCase("")) {
			displayMessage = 7;
			setDisplayMessage(displayMessage);
			return displayMessage;
		}

		// Validation for PL Barcode
		if (plBarcode == null || plBarcode.equals("")) {
		} else {
			isPLBarCodeValid = PricerServerUtils.getUniqueInstance().isValidEslBarcode(plBarcode);
			// Check for valid PL
			if (!isPLBarCodeValid) {
				isPLBarCodeValid = PricerServerUtils.getUniqueInstance().isValidEslBarcode(plBarcode);
			}
		}

		if (!"".equals(itemID)) {
			try {
				// The field now holds the possibly truncated id that linkPL and createLinkedPLMap
				// use.
				itemId = itemID;
				ItemService itemService = PricerApplicationContextHolder.getBean(ItemService.class); 				
				remoteItem = itemService.getItemRemote(itemId);
				// A null item leaves the code at 0; only an exception gives 1.
				if (remoteItem != null) {
					displayMessage = 0;
				}
			} catch (Exception e) {
				displayMessage = 1;
			}
		}

		// An invalid barcode overrides a failed item lookup: codes 1 and 2 together end as 2.
		if (plBarcode != null && !"".equals(plBarcode) && !isPLBarCodeValid) {
			displayMessage = 2;

		} else if (!"".equals(itemID) && (plBarcode != null && !"".equals(plBarcode)) && displayMessage == 1 && !isPLBarCodeValid) {
			displayMessage = 3; // --itemid, barcode not being available

		}

		setDisplayMessage(displayMessage);
		return displayMessage;

	}

	/**
	 * Method to check with valid models from server and display it on dropdown
	 * 
	 * @return String[]
	 */
	public String[] getCompatibleModel(String szPLBarcode) {
		// Names in the order the model service returns them; no compatible models gives an empty
		// array.
		List<ESLModel> compatibleModels = ApplicationContextUtil.getModelService().getCompatibleModels(szPLBarcode);
		List<String> names = new ArrayList<String>();
		for (ESLModel model : compatibleModels) {
			names.add(model.getName());
		}
		
		return names.toArray(new String[] {});
	}

	/**
	 * This methods builds a Map out of the item properties and the link
	 * attributes
	 * 
	 * @return Map with all key/value mappings
	 */
	public Map<String, String> createLinkedPLMap() {

		RemoteItem item = PricerServerUtils.getUniqueInstance().getItem(itemId);
		// An unknown item still yields a map, holding only ITEMID.
		Map<String, String> itemPropertiesValueMap = item != null ? item.getItemProperties() : Collections.singletonMap("ITEMID", itemId);
		Map<String, String> linkedPLMap = new HashMap<String, String>();
		for (String itemPropDBName : itemPropertiesValueMap.keySet()) {
			linkedPLMap.put(itemPropDBName, checkForNullValue(itemPropertiesValueMap.get(itemPropDBName)));
		}

		// Link attributes are put after the item properties, so they replace any item property
		// with the same key.
		linkedPLMap.put("Model", checkForNullValue(getModel()));
		linkedPLMap.put("Department", checkForNullValue(getDepartment()));
		linkedPLMap.put("PLBarCode", checkForNullValue(getPlBarcode()));
		linkedPLMap.put("Location", checkForNullValue(getPlLocation()));
		return linkedPLMap;
	}

	/**
	 * 
	 * Adds newly linked PL details into the history table
	 */
	public void addDataToHistoryTable() {
		// Entries whose values contain the current barcode are dropped before the new map is
		// appended, so a relinked barcode replaces its earlier entry.
		if (linkedPLDetailList != null) {
			for (int i = 0; i < linkedPLDetailList.size(); i++) {
				Map tempLinkedPLDetailList = (Map) linkedPLDetailList.get(i);
				if (tempLinkedPLDetailList.containsValue(getPlBarcode())) {
					linkedPLDetailList.remove(i);
				}
			}
		}
		linkedPLDetailList.add(createLinkedPLMap());
	}

	/**
	 * Executes the operation of linking items to PL
	 * 
	 * @return short value of status of linking
	 */
	public short linkPL(HttpSession session) {
		try {
			log.debug("D100167 : Link Successful");

			// Facings and PL location travel with the link as ESL properties.
			List<PropertyValue> eslProperties = new ArrayList<PropertyValue>();
			eslProperties.add(new PropertyValue(SystemDefinedItemProperty.FACINGS, facings));
						
			eslProperties.add(new PropertyValue(SystemDefinedItemProperty.PL_LOCATION, getPlLocation()));

			LinkDepartmentService linkDepartmentService = PricerApplicationContextHolder.getBean(LinkDepartmentService.class);
						
			// The transmission group comes from the selected department.
			LinkTrxGroup trxGroup = linkDepartmentService.getLinkTrxGroupForDepartment(getDepartment());
			// The ITEM_MUST_EXIST parameter is cast to Boolean and passed on with the chosen
			// model.
			LinkInformation info = new LinkInformation(null, getModel(), trxGroup, (Boolean) SystemParametersService.getInstance().getSystemParameter(SystemParameters.ITEM_MUST_EXIST), null, null,
			        null, eslProperties, null);
			
			PricerLabelService plService = PricerApplicationContextHolder.getBean(PricerLabelService.class);
			plService.link(new ItemId(getItemId()), new ESLBarcode(plBarcode), info);


			// Status 4 is set only after link returns; the history entry is added after that.
			linkStatus = 4;
			// Both outcomes reset the session flag isValidItemId to "false".
			session.setAttribute("isValidItemId", "false");
			// Update table for History
			addDataToHistoryTable();

		} catch (Exception linkEx) {
			// Any exception gives 5, adds no history entry and is not logged.
			linkStatus = 5;
			session.setAttribute("isValidItemId", "false");
		}
		setDisplayMessage(linkStatus);
		return linkStatus;
	}

	/**
	 * Compares the choosen model and the one send from the PL against the
	 * server
	 * 
	 * @param compModel
	 *            the compatible model
	 * @param theModel
	 *            the choosen model
	 * @return boolean value for the check
	 */
	private boolean checkModel(String[] compModel, String theModel) {
		// Exact, case-sensitive comparison; a null model gives false.
		boolean result = false;

		if (theModel != null) {
			for (String model : compModel) {
				if (theModel.equals(model)) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * The method executed as the main
	 * 
	 * @return the compatible models, or null
	 */
	public String[] execute(HttpSession session) {
		String[] compatibleModelCatalogue = null;
		// Validates the current field values, not fresh form input.
		short message = dataValidation(itemId, plBarcode,session);

		// When items need not exist, a failed item lookup (1) no longer blocks linking.
		if (!(Boolean)SystemParametersService.getInstance().getSystemParameter(SystemParameters.ITEM_MUST_EXIST) && message == 1) {
		    message = 0; 
		    setDisplayMessage(message);
		}

		// Codes 5 and 9 end the run with no model handling.
		if (message == 5 || message == 9) {
			setDisplayMessage(message);
			return null;
		}

		// With code 2 or an empty barcode, model resolution is skipped and the model field is left
		// as it is.
		if (message != 2 && (plBarcode != null && !"".equals(plBarcode))) {
			// Characters at indexes 12 to 15 form the type id, so the barcode needs at least 16
			// characters; "ABCDEFGHIJKL1234XY" gives "1234".
			String plTypeId = plBarcode.substring(12, 16);			
			
			String defaultModel = dmTypeIds.get(plTypeId);
			if (defaultModel == null) {
				// Code 12: the barcode's type has no default model in dmTypeIds.
				setDisplayMessage((short)12);
				return null;
			}
			if (selectModel) // if user chooses to select model for this item id
			                 // only
				   {
				compatibleModelCatalogue = getCompatibleModel(plBarcode);	
				
				if (compatibleModelCatalogue == null) { // If the model catalogue is null, then the entered/scanned PL is not valid
					message = 8;
					setDisplayMessage(message);
					return null;
				}				
				
				boolean modelPresent = checkModel(compatibleModelCatalogue, model);
				if (!modelPresent) {
					message = 8;
					setDisplayMessage(message);
					// Returning the catalogue with code 8 lets the page offer the compatible
					// models.
					return compatibleModelCatalogue;
				}

			} else {
				// Without user selection, the default model for the barcode's type is used.
				setModel(defaultModel);
			}
		}

		// Codes 7 and 1 stop here; 1 reaches this point only when items must exist.
		if (message != 7 && message != 1) { // Department and item id are
			                                // mandatory
		} else {
			setDisplayMessage(message);
			return null;
		}

		short linkResult;
		try {
			// Only code 0 links; code 2 ends without linking and returns null.
			if (message == 0) {
				// link PL to Item
				linkResult = linkPL(session);
				setDisplayMessage(linkResult);
			}
		} catch (Exception e) {
			log.error("E18491 : Failed to link pl", e);
		}

		// Non-null only when the user's model was checked against the catalogue.
		return compatibleModelCatalogue;
	}

	/**
	 * Utility replacing null with an empty string
	 * 
	 * @param value
	 *            value to be checked
	 * @return the value, or "" if it is null
	 */
	private String checkForNullValue(String value) {
		return value != null ? value : "";
	}

	public List<String> getLocations() {
		return UiConfigurationService.getInstance().getConfigurationValue(UiConfigurationEnum.LOCATIONS);
	}
	
	public List getAllLinkDepartments() {
		LinkDepartmentService linkDepartmentService = PricerApplicationContextHolder.getBean(LinkDepartmentService.class);
		// Ids of all link departments, in the service's order.
		return linkDepartmentService.getAllDepartments().stream().map(LinkDepartment::getId).collect(Collectors.toList());		
	}

	/**
	 * Returns the given link department, or the first known link department
	 * if none is given
	 * 
	 * @param linkDepartment
	 *            the selected link department
	 * @return the link department to select
	 */
	public String getDefaultLinkDepartmentForSelection(String linkDepartment) {
		try {
			// A given department wins; with none known, or after an exception, the argument (null)
			// comes back.
			if (linkDepartment != null)
				return linkDepartment;

			else {
				LinkDepartmentService linkDepartmentService = PricerApplicationContextHolder.getBean(LinkDepartmentService.class);
				Optional<String> first = linkDepartmentService.getAllDepartments().stream().map(LinkDepartment::getId).findFirst();
				if (!first.isPresent())
					return linkDepartment;
				return first.get();
			}
		} catch (Exception e) {
			log.error("E18396 : Could not get default link department", e);

			return linkDepartment;
		}
	}

	/**
	 * Gets supplementary item id list for the current item id
	 * 
	 * @param itemId
	 *            not used, the current item id is searched
	 * @return the supplementary item ids, or null on failure
	 */
	public List<String> getSupplementrySearchRecords(String itemId) {
		List<String> searchRecord = null;
		try {
			ItemService itemService = PricerApplicationContextHolder.getBean(ItemService.class); 
			searchRecord = itemService.supplementaryItemSearch(getItemId());
		} catch (Exception e) {
			log.error("E18398 : Exception occurred while getting supplementary search records", e);
		}
		return searchRecord;
	}
			
	/**
	 * Fetch models and default models from Esl config and return a list of models valid for display modules.
	 * Also fills a HashMap dmTypeIds (PLTypeId  --> DefaultModel) for direct connecting PL
	 * 
	 * @return Collection of models
	 */
	public Collection<String> getDMESLModels() {
		Collection<String> dmModels = new HashSet<String>();
		// dmTypeIds is rebuilt on every call, dropping earlier entries.
		dmTypeIds = new HashMap<String, String>();
		
		Collection<ESLProduct> allProducts = ApplicationContextUtil.getModelService().getAllProducts(); 
		
		for (ESLProduct product : allProducts) {
			// Only DM display products with connected types contribute models and type ids.
			if (product.getDisplayType() == EslDisplayType.DM) {
				if (product.hasConnectedTypes()) {
					
					for (ESLModel model : product.getAllModels()) {
						dmModels.add(model.getName());
					}
					
					for (ESLType type : product.getConnectedEslTypesImmutable()) {
						// The decimal string form matches the four-character substring execute
						// cuts from the barcode; a later product with the same type id overwrites
						// the earlier default model.
						dmTypeIds.put("" + type.getEslTypeId(), product.getDefaultModel().getName());
					}
				}
			}
		}
		// A HashSet, so duplicate names are merged and the order is unspecified.
		return dmModels;
	}

	public String getItemId() {
		return itemId;
	}

	public String getPlBarcode() {
		return plBarcode;
	}

	public String getModel() {
		return model;
	}

	public String getDepartment() {
		return department;
	}

	public String getLink() {
		return link;
	}

	public ArrayList getLinkedPLDetailList() {
		return linkedPLDetailList;
	}

	public short getDisplayMessage() {
		return displayMessage;
	}

	public short getLinkStatus() {
		return linkStatus;
	}

	public String getPlLocation() {
		return plLocation;
	}

	public boolean isSelectModel() {
		return selectModel;
	}

	public String getTempModel() {
		return tempModel;
	}

	public String getLocation() {
		return location;
	}

	public String getPageURL() {
		return pageURL;
	}

	public ArrayList getItemDisplayList() {
		return itemDisplayList;
	}

	public String getFacings() {
		return facings;
	}

	public String getIsValidItemId() {
		return isValidItemId;
	}

	public MultipartFile getFile() {
		return file;
	}

	public HashMap<String, String> getDmTypeIds() {
		return dmTypeIds;
	}

	public void setPlBarcode(String plBarcode) {
		this.plBarcode = plBarcode;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLinkedPLDetailList(ArrayList linkedPLDetailList) {
		this.linkedPLDetailList = linkedPLDetailList;
	}

	public void setDisplayMessage(short displayMessage) {
		this.displayMessage = displayMessage;
	}

	public void setLinkStatus(short linkStatus) {
		this.linkStatus = linkStatus;
	}

	public void setPlLocation(String plLocation) {
		this.plLocation = plLocation;
	}

	public void setSelectModel(boolean selectModel) {
		this.selectModel = selectModel;
	}

	public void setTempModel(String tempModel) {
		this.tempModel = tempModel;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPageURL(String pageURL) {
		this.pageURL = pageURL;
	}

	public void setItemDisplayList(ArrayList itemDisplayList) {
		this.itemDisplayList = itemDisplayList;
	}

	public void setFacings(String facings) {
		this.facings = facings;
	}

	public void setIsValidItemId(String isValidItemId) {
		this.isValidItemId = isValidItemId;
	}

	public void setFile(MultipartFile file) {
		this.file = file;
	}

	public void setDmTypeIds(HashMap<String, String> dmTypeIds) {
		this.dmTypeIds = dmTypeIds;
	}
						
}
