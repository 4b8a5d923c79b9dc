package se.tortevio.beans.utils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.iteminfo.ValidItemId;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.esl.item.ItemService;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.printstickers.PrintStickersException;
import se.tortevio.printstickers.StickersService;
import se.tortevio.r3_3.remote.RemotePrintRequest;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.print.PrintBatch;
import se.tortevio.serverapi.print.PrintRequest;

/**
 * Lazily created singleton whose helpers call the ESL, item and print services.
 */
public class PricerServerUtils {

	private static final Logger log = LogManager.getLogger(PricerServerUtils.class);
	
	private static PricerServerUtils unique_Instance;
	
	/**
	 * Default constructor.
	 */
	private PricerServerUtils(){

	}
	
	/**
	 * Method to get the instance of this class.
	 * @return PricerServerUtils unique instance.
	 */
	public static PricerServerUtils getUniqueInstance(){
		
		// Not synchronized, so concurrent first calls can create more than one instance. The class
		// holds no state, so this is harmless.
		if(unique_Instance== null){
			unique_Instance = new PricerServerUtils();
		}
		
		return unique_Instance;
	}	
		
	/**
	 * Method to check if this is a valid EslBarcode or not.
	 * @param szPLBarcode, the new ESL barcode.
	 * @return true if this is valid, false otherwise.
	 */
	public boolean isValidEslBarcode(String szPLBarcode){
		boolean result = true;
		try {
			new ValidESLBarcode(szPLBarcode);
		} catch (InvalidBarcodeException e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Method to return List with all the ESL models except Posters. 
	 * @return List<String> list of all models except posters.
	 */
	public List<String> getAllNonPosterModels(){
		List<String> lstModelNames = new LinkedList<String>();
		List<ESLProduct> products = PricerApplicationContextHolder.getBean(ESLConfigurationService.class).getAllProducts();
		List<ESLModel> lstModels = PricerApplicationContextHolder.getBean(ESLConfigurationService.class).getAllModels();
		for(ESLModel eslModel : lstModels)
		{
			boolean isPosterModel = false;
			for (ESLProduct product : products) {
				// Ids are compared with ==. That is only correct if getId returns a primitive.
				if (eslModel.getProduct().getId().getId()==product.getId().getId())
				{
					// The product name must be exactly "Poster" (case-sensitive) for its models to
					// be left out.
					if (product.getName().equals("Poster"))	{
						isPosterModel = true;
						break;
					}
				}
			}
			if (!isPosterModel){
				lstModelNames.add(eslModel.getName());
			}
		}		
		Collections.sort(lstModelNames);
		return lstModelNames;
	}
	

	/**
	 * Method to return List with all the ESL models with overlays. 
	 * @return List<ESLModel> list of all models with overlays.
	 */
	public List<ESLModel> getAllModelsWithOverlays() {
		List<ESLModel> modelsWithOverlay = new LinkedList<>();
		try {
			List<ESLModel> lstModels = PricerApplicationContextHolder.getBean(ESLConfigurationService.class).getAllModels();
			for(ESLModel eslModel : lstModels){
				// Any exception, including one from a single model check, ends the scan. The
				// models collected so far are returned.
				if (PricerApplicationContextHolder.getBean(ESLConfigurationService.class).modelHasOverlay(eslModel.getId())){
					modelsWithOverlay.add(eslModel);
				}
			}				
		} catch (Exception e) {
			log.error("E100385 : getAllModelsWithOverlays : ",e);
		}
		return modelsWithOverlay;
	}
	
	/**
	 * Method to return List with all the ESL models names with overlays. 
	 * @return List<String> list of all models names with overlays.
	 */
	public List<String> getAllModelsNamesWithOverlays() {
		List<String> lstModelNames = new LinkedList<String>();
		List<ESLModel> lstModels = getAllModelsWithOverlays();				
		lstModelNames.addAll(lstModels.stream().map(ESLModel::getName).collect(Collectors.toList()));
		Collections.sort(lstModelNames);
		return lstModelNames;
	}	

	
	/**
	 * Method to return the linked itemId for the given label
	 * @param szPLBarcode - PL barcode supplied by the user
	 * @return String szItemId
	 */
	public String getItemIdForLinkedPL(String szPLBarcode, Integer linkOrder) {
		
		try {
			Map<Integer, ValidItemId>  linkOrderMap = PricerApplicationContextHolder.getBean(PricerLabelService.class).getLinkedItemIds(szPLBarcode);
			
			// Returns the PL_NOT_LINKED text instead of null. Callers must compare against that
			// constant.
			if (linkOrderMap == null || linkOrderMap.isEmpty()){
				 return Constant.PL_NOT_LINKED;
			} else if (linkOrder == null){
				// Without a link order, returns whichever entry the map iterates first. Which one
				// that is depends on the map type returned.
				return linkOrderMap.values().iterator().next().getMasterId();
			} else {
			    // An unknown link order gives a null entry. The resulting NullPointerException is
			    // caught below and also yields PL_NOT_LINKED.
			    return linkOrderMap.get(linkOrder).getMasterId();
			}
			
		} catch (Exception e) {
			log.error("E100384 : getItemIdForLinkedPL for " + szPLBarcode + " : " + e.getMessage(),e);
			return Constant.PL_NOT_LINKED;
		}
		
	}
	
	
	/**
	 * Method to get the itemName for a given itemId.
	 * @param szItemId
	 * @return szItemName
	 */
	public String getItemName(String szItemId){
		String szItemName = "";
		try {
			
			szItemName = PricerApplicationContextHolder.getBean(ItemService.class).getItemRemote(szItemId).getItemName();
			
			if (szItemName==null) {
				szItemName = "";
			}
			
		} catch (Exception e) {
			log.error("E100383 : getItemName : " + e.getMessage(),e);
		}
		return szItemName;
	}
	
	
	public RemoteItem getItem(String szItemId)
	{
		RemoteItem item = null;
		try {
			item = PricerApplicationContextHolder.getBean(ItemService.class).getItemRemote(szItemId);
		} catch (Exception e) {
			// Logged only at trace level. A missing item just returns null.
			log.trace("L100378 : Exception Getting Item Name for ItemID " + szItemId + " : " + e.getMessage(),e);
		}
		
		return item;
	}	
	
	public Item getItemInfo(String szItemId){
		Item remoteItem = null;
		try {
			remoteItem = PricerApplicationContextHolder.getBean(ItemService.class).getItem(szItemId);
		} catch (IllegalArgumentException e) {
			log.error("E90049 : Exception Getting Item Name for ItemID " + szItemId + " : " + e.getMessage(),e);
		}		
		return remoteItem;
	}	
	
	/**
	 * Method to submit a batch job with a list of RemotePrintRequest. Mainly
	 * used for printing the overlays.
	 * @param batchName, name of the batch.
	 * @param overlayRequest, a list of forms in a RemotePrintRequest class.
	 * @param hostname, localhost of the machine.
	 * @param printerName, hostname or IP address.
	 * @throws Exception, might throw exception, is thrown to the upper class.
	 */
	public void printOverlayRequest(final String batchName, final ArrayList<RemotePrintRequest> overlayRequest, String hostname, String printerName) throws Exception {
        try {            
        	List<PrintRequest> lstPrintRequest = generatePrintRequest(overlayRequest);
            // Fixed argument 0 passed to PrintBatch. A RemoteException is logged here and, like
            // other exceptions, reaches the caller.
            PrintBatch batch = new PrintBatch(batchName, hostname, printerName, 0, lstPrintRequest);
            PricerApplicationContextHolder.getBean(StickersService.class).printStickers(batch, true);
        } catch (RemoteException e) {
                log.error("E100380 : printOverlayRequest : " + e.getMessage(),e);
                throw e;
        } 
	}
	
	/**
	 * Method to find a model, given the name of the model.
	 * @param model, name of the model to find.
	 * @return ConfigId the id of this model.
	 */
	public static ConfigId findModelByName(String model){
		ConfigId modelId = null;
		List<ESLModel> lstModels = PricerApplicationContextHolder.getBean(ESLConfigurationService.class).getAllModels();
		for(ESLModel eslModel : lstModels){			
			// Names match case-insensitively and the first match wins. An unknown name gives a
			// null id that is still passed on.
			if(eslModel.getName().equalsIgnoreCase(model)){
				modelId = eslModel.getId();		
				break;
			}
		}
		
		return modelId;
	}
	
	/**
	 * Method to return the model name given the modelID.
	 * @param modelID, the model id.
	 */
	public static String getModelName(ConfigId modelID){
		// Id 0 stands for a mixed set of models, not one real model. A null modelID throws.
		if(modelID.getId()==0){
			return "Mixed";
		} else {
			return PricerApplicationContextHolder.getBean(ESLConfigurationService.class).getModel(modelID).getName();
		}
	}
	
	/**
	 * Method to save the current overlay list, which is not printed yet.
	 * @param batchName, batchname given to these forms.
	 * @param overlayRequest, a list of forms and their details.
	 * @throws Exception, might throw exception, is thrown to the upper class.
	 */
	public void saveOverlayRequest(final String batchName, final ArrayList<RemotePrintRequest> overlayRequest) throws Exception {
        try {  
        	List<PrintRequest> lstPrintRequest = generatePrintRequest(overlayRequest);
            // Saved with an empty host and printer, because they are set only when printing.
            PrintBatch batch = new PrintBatch(batchName, "", "", 0, lstPrintRequest);
            PricerApplicationContextHolder.getBean(StickersService.class).savePrintBatch(batch);
        } catch (RemoteException | PrintStickersException e) {
                log.error("E100381 : saveOverlayRequest : " + e.getMessage(),e);
                throw e;
        } 
	}
	
	/**
	 * Method to get data needed to make the print request from the form: modelId, number of copies and the itemID, from the RemotePrintRequest list.
	 * @param overlayRequest, a list of RemotePrintRequest.
	 * @return lstPrintRequest, a list of PrintRequest.
	 * @throws Exception, might throw exception is thrown to the upper class.
	 */
	private List<PrintRequest> generatePrintRequest(ArrayList<RemotePrintRequest> overlayRequest) throws Exception{
		List<PrintRequest> lstPrintRequest = new LinkedList<>();
		for(RemotePrintRequest prReq: overlayRequest) {
			ConfigId modelId = findModelByName(prReq.getModelName());
			// A non-numeric copy count throws NumberFormatException, which escapes to the caller
			// and aborts the whole batch.
			int copies = Integer.parseInt(prReq.getNoOfCopies());
			lstPrintRequest.add(new PrintRequest(new ItemId(prReq.getItemId()), modelId, copies));
		}
		return lstPrintRequest;
	}
	
	/**
	 * Method that checks if a string value is null or not. If it is null, an empty string is returned instead of null.
	 * @param value, string value to check.
	 * @return "" if value is null, otherwise it returns the string value that was given.
	 */
	public String checkForNullValue(String value){
		return (value != null) ? value: "";
	}
}
