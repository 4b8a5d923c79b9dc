/*
 * Handles a web page that turns an uploaded fixed-width text file into a saved print batch. A GET
 * builds an ImportBatchForm from stored system parameters. A POST parses each line into an
 * ItemLine using the form's 1-based start positions and lengths. createBatch resolves each item ID
 * on the server, collects PrintRequests and saves them as one PrintBatch. The result is reported
 * through an ImportBatchErrorCodes value. On every outcome except a parse exception, the form's
 * column settings are written back to system parameters, so the next GET shows the values last
 * entered.
 */
package se.tortevio.web.controller;

import java.beans.ConstructorProperties;
import java.beans.PropertyEditorSupport;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.beans.utils.ClientUtils;
import se.tortevio.beans.utils.PricerServerUtils;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.esl.item.ItemService;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.printstickers.PrintStickersException;
import se.tortevio.printstickers.PrinterConfigurationService;
import se.tortevio.printstickers.StickersService;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.errors.EslModelDoesNotExistException;
import se.tortevio.serverapi.print.PrintBatch;
import se.tortevio.serverapi.print.PrintRequest;
import se.tortevio.web.service.SystemParametersService;

@Controller
@RequestMapping("/importBatch")
public class ImportBatchController {

	/**
	 * Static so the nested ImportBatchForm constructor can log through it as well.
	 */
	private final static Logger log = LogManager.getLogger(ImportBatchController.class);
	private final SystemParametersService systemParametersService;
    private final ESLConfigurationService configurationService;
    private final ItemService itemService;
    private final StickersService stickersService;
    

    @Autowired
    public ImportBatchController(SystemParametersService systemParametersService, ESLConfigurationService configurationService, ItemService itemService, StickersService stickersService) {
        this.systemParametersService = systemParametersService;
        this.configurationService = configurationService;
        this.itemService = itemService;
        this.stickersService = stickersService;
    }
    
    /**
     * Holds the column layout, model, batch name and uploaded file bound from the page. The column
     * positions are 1-based character positions within one line of the file.
     */
    public static class ImportBatchForm
    {
        private int itemIDStatPos;
        private int itemIDLength;
        private boolean numOfCopiesExist;	
        private int numOfCopyiesStatPos;
        private int numOfCopyiesLength;
        private ESLModel model;
        private CommonsMultipartFile importBatchFile;
        private String batchName;
        
        /**
         * Fills the form from stored parameters for the GET view. The casts assume each parameter
         * comes back as an Integer or Boolean.
         */
        ImportBatchForm(SystemParametersService systemParametersService)
        {
        	this.itemIDStatPos = (Integer)systemParametersService.getSystemParameter(SystemParameters.IMPORT_PRINT_BATCH_ITEM_START_POS);
        	this.itemIDLength = (Integer)systemParametersService.getSystemParameter(SystemParameters.IMPORT_PRINT_BATCH_ITEM_LENGTH);
        	this.numOfCopyiesStatPos = (Integer)systemParametersService.getSystemParameter(SystemParameters.IMPORT_PRINT_BATCH_COPY_NUM_START_POS);
        	this.numOfCopyiesLength = (Integer)systemParametersService.getSystemParameter(SystemParameters.IMPORT_PRINT_BATCH_COPY_NUM_LENGTH);
        	this.numOfCopiesExist = (Boolean)systemParametersService.getSystemParameter(SystemParameters.IMPORT_PRINT_BATCH_COPY_NUM_EXIST);
        	this.batchName = ClientUtils.getDefaultBatchName();
        	// Any failure getting the default model is only logged, leaving model null, so the
        	// page renders without a preselected model.
        	try {
				this.model = PricerApplicationContextHolder.getBean(PrinterConfigurationService.class).getDefaultPrintEslModel();
			} catch (Exception e) {
				log.error("E90074 : problem in getting default model",e);
			}
        }
        
        /**
         * Persists only the five column settings as strings. The batch name, model and file are
         * not stored.
         */
        void saveForm(SystemParametersService systemParametersService)
        {
        	systemParametersService.setSystemParameter(SystemParameters.IMPORT_PRINT_BATCH_ITEM_START_POS,Integer.toString(this.itemIDStatPos)); 
        	systemParametersService.setSystemParameter(SystemParameters. IMPORT_PRINT_BATCH_ITEM_LENGTH,Integer.toString(this.itemIDLength)); 
        	systemParametersService.setSystemParameter(SystemParameters.IMPORT_PRINT_BATCH_COPY_NUM_START_POS,Integer.toString(this.numOfCopyiesStatPos)); 
        	systemParametersService.setSystemParameter(SystemParameters.IMPORT_PRINT_BATCH_COPY_NUM_LENGTH,Integer.toString(this.numOfCopyiesLength)); 
        	systemParametersService.setSystemParameter(SystemParameters.IMPORT_PRINT_BATCH_COPY_NUM_EXIST,Boolean.toString(this.numOfCopiesExist)); 
        }
                
        public int getItemIDStatPos() {
			return itemIDStatPos;
		}

		public int getItemIDLength() {
			return itemIDLength;
		}

		public boolean isNumOfCopiesExist() {
			return numOfCopiesExist;
		}

		public int getNumOfCopyiesStatPos() {
			return numOfCopyiesStatPos;
		}

		public int getNumOfCopyiesLength() {
			return numOfCopyiesLength;
		}

		public ESLModel getModel() {
			return model;
		}

		public CommonsMultipartFile getImportBatchFile() {
			return importBatchFile;
		}

		public String getBatchName() {
			return batchName;
		}

		public void setItemIDStatPos(int itemIDStatPos) {
			this.itemIDStatPos = itemIDStatPos;
		}

		public void setItemIDLength(int itemIDLength) {
			this.itemIDLength = itemIDLength;
		}

		public void setNumOfCopiesExist(boolean numOfCopiesExist) {
			this.numOfCopiesExist = numOfCopiesExist;
		}

		public void setNumOfCopyiesStatPos(int numOfCopyiesStatPos) {
			this.numOfCopyiesStatPos = numOfCopyiesStatPos;
		}

		public void setNumOfCopyiesLength(int numOfCopyiesLength) {
			this.numOfCopyiesLength = numOfCopyiesLength;
		}

		public void setModel(ESLModel model) {
			this.model = model;
		}

		public void setImportBatchFile(CommonsMultipartFile importBatchFile) {
			this.importBatchFile = importBatchFile;
		}

		public void setBatchName(String batchName) {
			this.batchName = batchName;
		}

		@Override
		public boolean equals(Object o) {
		    if (o == this) return true;
		    if (!(o instanceof ImportBatchForm)) return false;
		    ImportBatchForm other = (ImportBatchForm) o;
		    if (!other.canEqual(this)) return false;
		    if (this.getItemIDStatPos() != other.getItemIDStatPos()) return false;
		    if (this.getItemIDLength() != other.getItemIDLength()) return false;
		    if (this.isNumOfCopiesExist() != other.isNumOfCopiesExist()) return false;
		    if (this.getNumOfCopyiesStatPos() != other.getNumOfCopyiesStatPos()) return false;
		    if (this.getNumOfCopyiesLength() != other.getNumOfCopyiesLength()) return false;
		    Object thisModel = this.getModel();
		    Object otherModel = other.getModel();
		    if (thisModel == null ? otherModel != null : !thisModel.equals(otherModel)) return false;
		    Object thisImportBatchFile = this.getImportBatchFile();
		    Object otherImportBatchFile = other.getImportBatchFile();
		    if (thisImportBatchFile == null ? otherImportBatchFile != null : !thisImportBatchFile.equals(otherImportBatchFile))
		        return false;
		    Object thisBatchName = this.getBatchName();
		    Object otherBatchName = other.getBatchName();
		    return thisBatchName == null ? otherBatchName == null : thisBatchName.equals(otherBatchName);
		}

		protected boolean canEqual(Object other) {
		    return other instanceof ImportBatchForm;
		}

		@Override
		public int hashCode() {
		    final int PRIME = 59;
		    int result = 1;
		    result = result * PRIME + this.getItemIDStatPos();
		    result = result * PRIME + this.getItemIDLength();
		    result = result * PRIME + (this.isNumOfCopiesExist() ? 79 : 97);
		    result = result * PRIME + this.getNumOfCopyiesStatPos();
		    result = result * PRIME + this.getNumOfCopyiesLength();
		    Object thisModel = this.getModel();
		    result = result * PRIME + (thisModel == null ? 43 : thisModel.hashCode());
		    Object thisImportBatchFile = this.getImportBatchFile();
		    result = result * PRIME + (thisImportBatchFile == null ? 43 : thisImportBatchFile.hashCode());
		    Object thisBatchName = this.getBatchName();
		    result = result * PRIME + (thisBatchName == null ? 43 : thisBatchName.hashCode());
		    return result;
		}

		@Override
		public String toString() {
		    return "ImportBatchController.ImportBatchForm(itemIDStatPos=" + this.getItemIDStatPos() + ", itemIDLength=" + this.getItemIDLength() + ", numOfCopiesExist=" + this.isNumOfCopiesExist() + ", numOfCopyiesStatPos=" + this.getNumOfCopyiesStatPos() + ", numOfCopyiesLength=" + this.getNumOfCopyiesLength() + ", model=" + this.getModel() + ", importBatchFile=" + this.getImportBatchFile() + ", batchName=" + this.getBatchName() + ")";
		}

		/**
		 * Used when a submitted form is bound. Positions start at zero and the copies flag at
		 * false until binding sets them.
		 */
		public ImportBatchForm() {
		}
    	
    }

    
    /**
     * Lets a submitted model field, sent as a numeric config id, bind straight to an ESLModel.
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
        binder.registerCustomEditor(ESLModel.class, new PropertyEditorSupport() {

            @Override
            public void setAsText(String modelID) throws IllegalArgumentException {

                ESLModel selectedModel = null;
                // A non-numeric id makes parseInt throw, and an unknown id throws
                // EslModelDoesNotExistException. Both leave selectedModel null rather than failing
                // the binding.
                try {
                    selectedModel = configurationService.getModel(new ConfigId(Integer.parseInt(modelID)));
                } catch (EslModelDoesNotExistException e) {
                    log.error("E90045 : ESL model for id "+modelID+" is not exist",e);
                } catch(Exception e) {
                    log.error("E90044 : problem in getting model",e);
                }

                // A null value here reaches createBatch and becomes NO_MODEL.
                setValue(selectedModel);
            }
        });
    }
    
    /**
     * Runs before every handler in this controller, so the model list is in the view for both GET
     * and failed POST renders.
     */
    @ModelAttribute("eslModels")
    public List<ESLModel> getEslModels()
    {
    	return PricerServerUtils.getUniqueInstance().getAllModelsWithOverlays();
    }
    
    
    @RequestMapping(value = "", method = RequestMethod.GET)
    @Secured({"ROLE_USER"})
    public String index(final Model model,final HttpServletRequest request) {
    	
    	// Each GET gets a fresh form built from the stored settings and default model.
    	ImportBatchForm form = new ImportBatchForm(systemParametersService);
    	model.addAttribute("form",form);
    	
    	return "importBatch";
    }
 

    @RequestMapping(value = "", method = RequestMethod.POST)
    @Secured({"ROLE_USER"})
    public String save(final Model model,final HttpServletRequest request, ImportBatchForm batchForm)
    {
		List<ItemLine> lstItems;
    	try
    	{
    		lstItems = parseFile(batchForm);    		
    	}
    	catch(FileNotFoundException fe)
    	{
    		return treatFailEvent(model, batchForm, "importBatch.FileEmpty");
    	}
    	catch(IOException e)
    	{
    		return treatFailEvent(model, batchForm, "importBatch.ParsingProblem");
    	}
    	
    	CreateBatchError batchRetVal = createBatch(lstItems,batchForm.getBatchName(),batchForm.getModel());
    	
    	// A non-OK status can still mean a batch was saved. With FAIL_ITEMS the resolvable lines
    	// are saved, yet the page is shown again with the error.
    	if(batchRetVal.getErrorCode() != ImportBatchErrorCodes.STATUS_OK)
    	{
    		if(batchRetVal.getErrorCode() == ImportBatchErrorCodes.FAIL_ITEMS)
    		{
    			// FAIL_ITEMS is only set when errorItems is non-empty, so the string always begins
    			// with ", " and substring(1) cannot fail. For IDs A and B, ", A, B" becomes " A,
    			// B".
    			String listOfItems = "";
    			for (String strItemId : batchRetVal.getErrorItems()) {
    				listOfItems += (", " + strItemId);
    			}
    			listOfItems= listOfItems.substring(1);
    			model.addAttribute("error2", listOfItems);    			
    		}
    		return treatFailEvent(model, batchForm, batchRetVal.getErrorCode().getCode());
    	}
    	
    	// On success the settings are stored before redirecting to the batch list.
    	batchForm.saveForm(systemParametersService);
    	return "redirect:/control/PrintBatches";
    }
    
    /**
     * Shows the import page again with the bound form and a message key. It also stores the column
     * settings, so they persist after a failure too.
     */
    private String treatFailEvent(final Model model,ImportBatchForm batchForm,String errorCode)
    {
    	model.addAttribute("form", batchForm);
    	model.addAttribute("error", errorCode);
    	batchForm.saveForm(systemParametersService);
    	return "importBatch";
    } 
     
    /**
     * Builds the status in order: NO_MODEL first, then NO_ITEMS when nothing resolved, then the
     * save, and finally FAIL_ITEMS. FAIL_ITEMS overrides both OK and FAIL_SAVING whenever any line
     * failed, unless no line resolved.
     */
    private CreateBatchError createBatch(List<ItemLine> itemList, String batchName, ESLModel selectedModel)
    {
    	PrintRequest req;
    	List<PrintRequest> lstRequests = new LinkedList<PrintRequest>();
    	List<String> errorItems = new LinkedList<String>();
    	ImportBatchErrorCodes status = ImportBatchErrorCodes.STATUS_OK;
    	
    	// Returns before resolving any item, with an empty error list.
    	if(selectedModel == null)
    	{
    		status = ImportBatchErrorCodes.NO_MODEL;
			return new CreateBatchError(errorItems, status);
    	}
    	
    	
    	// Failed lines are recorded by the ID read from the file, not the ID after supplementary
    	// search.
    	for (ItemLine item : itemList) {
			req = createPrintRequest(item,selectedModel);
			if(req != null)
				lstRequests.add(req);
			else errorItems.add(item.getItemID()); 
		}
    	
		// Holds for an empty file body as well as when every item failed. In the all-failed case
		// errorItems stays non-empty, but NO_ITEMS is kept.
		if(lstRequests.size() == 0) status = ImportBatchErrorCodes.NO_ITEMS;
    	
    	if(status == ImportBatchErrorCodes.STATUS_OK)
    	{
    		// save PrintBatch
    		PrintBatch printBatch = new PrintBatch(batchName,"","",0,lstRequests);
    		try {
				stickersService.savePrintBatch(printBatch);
			} catch (PrintStickersException e) {
				log.error("E90047 : problem in saving imported Batch",e);
				// A failed save is logged and reported as FAIL_SAVING, unless failed items later
				// turn it into FAIL_ITEMS.
				status = ImportBatchErrorCodes.FAIL_SAVING;
			} 
    	}
    	
    	if(errorItems.size() > 0 && status != ImportBatchErrorCodes.NO_ITEMS)
    		status = ImportBatchErrorCodes.FAIL_ITEMS;
    	
    	return new CreateBatchError(errorItems, status);
    	
    }
    
    
    /**
     * Returns null when the server has no item for the resolved ID, which createBatch counts as a
     * failed line. The request uses the resolved ID, the model's id and the line's copy count.
     */
    private PrintRequest createPrintRequest(ItemLine itemLine, ESLModel selectedModel)
    {
    	
    	String itemId = getModifiedItemId(itemLine.getItemID());
    	Item remoteItem = PricerServerUtils.getUniqueInstance().getItemInfo(itemId);
    	if(remoteItem != null)
    	{
    		return new PrintRequest(new ItemId(itemId), selectedModel.getId(), itemLine.getNumOfCopies());
	 	}
    	else
    	{
    		return null;
    	}
    }
    
    /**
     * Replaces the raw ID with the first hit of the supplementary search. No hits, or any
     * exception, keeps the input unchanged.
     */
    private String getModifiedItemId(String inputData) {

        try {
        	List<String> searchRecord = this.itemService.supplementaryItemSearch(inputData);
            if(searchRecord.size() > 0) inputData = searchRecord.get(0);
        }
        catch(Exception e) {
            log.error("E18389 : Error in suppl. search for "+inputData,e);
        }
        return inputData;
    }
    
    
    /**
     * Reads the upload line by line into ItemLines, one per line, including lines whose parsing
     * failed.
     */
    private List<ItemLine> parseFile(ImportBatchForm batchForm) throws IOException
    {
		List<ItemLine> lstRetVal = new LinkedList<ItemLine>();
		try 
    	{
			// An upload with no content is turned into FileNotFoundException, which save maps to
			// the FileEmpty message.
			if(batchForm.getImportBatchFile().isEmpty())
    		{
    			throw new FileNotFoundException();
    		}
    		InputStream fileStream = batchForm.getImportBatchFile().getInputStream() ;
    		// Decodes with the platform default charset, and try-with-resources closes the stream
    		// after reading.
    		try (BufferedReader br = new BufferedReader(new InputStreamReader(fileStream))) {
    		String strLine;
    		int endIndex;
	    	
    		while ((strLine = br.readLine()) != null)   
	    	{
	    		ItemLine itemLine = new ItemLine();
	    		try
	    		{	
	    			// The 1-based start is shifted to a 0-based index, and the end is clamped to
	    			// the line. With start 3, length 13 and a 10-character line, this gives
	    			// substring(2, 10).
	    			endIndex = getEndindex(batchForm.getItemIDStatPos()-1, batchForm.getItemIDLength(),strLine.length());
	    			itemLine.setItemID(strLine.substring(batchForm.getItemIDStatPos()-1, endIndex));
		    		// Copies are read only when enabled and the line reaches the 1-based start.
		    		// For start 15, a 14-character line is skipped and keeps the default of one
		    		// copy.
		    		if(batchForm.isNumOfCopiesExist() && strLine.length() >= batchForm.getNumOfCopyiesStatPos())
		    		{
		    			endIndex = getEndindex(batchForm.getNumOfCopyiesStatPos()-1, batchForm.getNumOfCopyiesLength(),strLine.length());
		    			// parseInt throws on spaces or letters in the field. The catch then logs
		    			// it and the line keeps one copy.
		    			itemLine.setNumOfCopies(Integer.parseInt(strLine.substring(batchForm.getNumOfCopyiesStatPos()-1,endIndex)));	
		    		}
	    		}
	    		catch(Exception e)
	    		{
	    			log.error("E90048 : problem in parsing the item "+itemLine.getItemID(),e);
	    		}
	    		
	    		lstRetVal.add( itemLine);
	    	}
    		}
    	}
    	catch(FileNotFoundException fe)
		{
    		// Rethrown here so the IOException handler below neither logs it nor turns it into a
    		// parsing failure.
    		throw new FileNotFoundException();
		}
    	catch(IOException io)
    	{
    		log.error("E90046 : problem in parsing the file",io);
    		throw io;
		}
    	
		return lstRetVal;
    }
    /**
     * Returns start plus length, capped at lineLength. For example, 5 + 4 against a line of 7
     * gives 7.
     */
    private int getEndindex(int startPostion,int length,int lineLength)
    {
    	if(startPostion+length > lineLength)return lineLength;
    	return startPostion+length;
    }
    
    /**
     * Each code carries the message key that save puts in the model as "error". STATUS_OK has an
     * empty key, as it is never shown.
     */
    private  enum ImportBatchErrorCodes
    {
    	STATUS_OK("")
    	,NO_ITEMS ("importBatch.NoItems")
    	,FAIL_ITEMS ("importBatch.FailItems")
    	,FAIL_SAVING ("importBatch.FailSaving")
    	,NO_MODEL ("importBatch.NoDefaultModel");
    	
    	 private String errorCode;
    	 ImportBatchErrorCodes(String ec)
    	 {
    		errorCode = ec;
    	 }
    	
    	 public String getCode()
    	 {
    		return errorCode;
    	 }
    }
    
    @Data
    private class CreateBatchError
    {
    	private List<String> errorItems;
    	private ImportBatchErrorCodes errorCode;
    	
    	  @ConstructorProperties({"errorItems", "errorCode"})
		public CreateBatchError(List<String> errorItems, ImportBatchErrorCodes errorCode) {
			super();
			this.errorItems = errorItems;
			this.errorCode = errorCode;
		}
    }
    
    /**
     * One parsed line of the file. numOfCopies defaults to one when the copies column is disabled,
     * missing or unparsable.
     */
    @Data
    private class ItemLine
    {
    	private String itemID;
    	private int numOfCopies;
    	
    	public ItemLine()
    	{
    		this.numOfCopies = 1;
    	}
    }
}
