/*
 * Drives batch linking of items, one item id at a time, across several requests that share state
 * through session attributes. A request without an action id resets the session lists, caches
 * models and type ids, and skips linking. The action id "loadFile" reads an uploaded file into the
 * item batch list. Other action ids run LinkItemBatchBean for the current item and move to the
 * next batch entry after message code 4. A final item search and form setup follow on every path
 * except cancel.
 */
package se.tortevio.struts.actions;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.MultipartRequestWrapper;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.beans.LinkItemBatchBean;
import se.tortevio.beans.utils.PricerServerUtils;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.plframetransmission.LinkDepartmentService;
import se.tortevio.search.SearchService;
import se.tortevio.serverapi.search.ItemSearchResult;
import se.tortevio.serverapi.search.SearchType;
import se.tortevio.serverapi.search.SortDirection;
import se.tortevio.struts.actionForms.LinkItemBatchActionForm;
import se.tortevio.struts.base.LoggedinAction;
import se.tortevio.web.controller.LinkController;
import se.tortevio.web.service.PageConfigurationService;
import se.tortevio.web.service.UiConfigurationService;

public class LinkItemBatchAction extends LoggedinAction {
	
    private static final Logger log = LogManager.getLogger(LinkItemBatchAction.class);
    

    @Override
    @SuppressWarnings("unchecked")
	public ActionForward executeLoggedin(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

            log.debug("D100351 : In LinkItemBatchAction");
            HttpSession session = request.getSession();

    	PageConfigurationService pageConfigurationService = PageConfigurationService.getInstance();

        // These page configurations are put on the request on every call, before any branching.
        request.setAttribute("itemSearchConfig", pageConfigurationService.getColumnConfiguration(SearchAction.SearchItemConfiguration.class));
        request.setAttribute("formConfiguration", pageConfigurationService.getFormConfiguration(LinkController.LinkPageConfiguration.class));
        request.setAttribute("columnConfiguration", pageConfigurationService.getColumnConfiguration(LinkController.LinkPageConfiguration.class));

            LinkItemBatchActionForm linkForm = (LinkItemBatchActionForm)form;
            LinkItemBatchBean bean = new LinkItemBatchBean();
            
            boolean skipLinking = false;
            
            // A null action id marks the first entry. It empties LinkedPLDetailList and itemBatch
            // in the session and stores the models as an array and the type ids for later
            // requests, which read them back.
            if (linkForm.getActionId() == null) {
            	session.setAttribute("LinkedPLDetailList", new ArrayList<>());
            	session.setAttribute("itemBatch", new ArrayList<String>());
	            Collection<String> dmESLModels = bean.getDMESLModels();
                request.getSession().setAttribute("dmModels", dmESLModels.toArray(new String[dmESLModels.size()]));
	            request.getSession().setAttribute("dmTypeIds", bean.getDmTypeIds());
	            skipLinking = true;
            }
            
            // A file is read only for loadFile on a wrapped multipart request. The wrapped request
            // is cast to the Spring multipart type, and the part named "file" is used.
            if ("loadFile".equals(linkForm.getActionId()) && (request instanceof MultipartRequestWrapper)) {    
            	DefaultMultipartHttpServletRequest multipartRequest = (DefaultMultipartHttpServletRequest) ((MultipartRequestWrapper)request).getRequest(); 
            	MultipartFile multipartFile = multipartRequest.getFile("file");
            	bean.setFile(multipartFile);
            	// On success the display list becomes the batch in both form and session, its
            	// first entry becomes the current item, and the message holder returns to 0.
            	if(bean.getItemIds()){
            		linkForm.setItemBatch(bean.getItemDisplayList());
            		request.getSession().setAttribute("itemBatch", bean.getItemDisplayList());
            		if (!bean.getItemDisplayList().isEmpty()) {
            			linkForm.setItemId((String) bean.getItemDisplayList().get(0));   //set the first item in the list
            		}
            		linkForm.setServerMessageHolder((short)0);
            	}            	
            }            	
            // Precondition: the session must already hold itemBatch, which a first entry or
            // loadFile stores, because the code below calls methods on it.
            ArrayList itemBatch = (ArrayList) request.getSession().getAttribute("itemBatch");
            
            // Message 1 (no valid item) from an earlier request moves to the batch head and skips
            // linking this time. With an empty batch, the item id is cleared instead.
            if (linkForm.getServerMessageHolder() == 1) {  
                if (!itemBatch.isEmpty()) {
                     linkForm.setItemId((String)itemBatch.get(0));
                     linkForm.setServerMessageHolder((short)0);
                     skipLinking = true;
                } else {
                	linkForm.setItemId("");
                }
            }
            	
            // Linking runs only when the action id is not loadFile and neither the first-entry
            // step nor the message-1 step skipped it.
            if (!"loadFile".equals(linkForm.getActionId()) && !skipLinking) {
	            	bean.setDmTypeIds((HashMap) request.getSession().getAttribute("dmTypeIds"));
	            	
		            String itemId = linkForm.getItemId();
		            ArrayList alLinkedPLDetailList= (ArrayList) session.getAttribute("LinkedPLDetailList");
		            linkForm.setServerMessageHolder((short)0);
		            
		            String linkDepartment = null;
					try{
						// The link department comes from the remote host's name via
						// LinkDepartmentService. A service error is logged and leaves it null. An
						// unresolvable host jumps to the catch, which skips the form assignment
						// and the selectedLinkDepartment attribute.
						InetAddress address = InetAddress.getByName(request.getRemoteHost());
			            if (null != address) {
			            	try {
								linkDepartment = PricerApplicationContextHolder.getBean(LinkDepartmentService.class).getLinkTrxGroupForHost(address.getHostName()).getSpecifiedLinkDepartment();
							} catch (Exception e) {
								log.error("E36214 : Error in Getting the Host Link Department {}", e);
							}
			            }
			            // A department the user already chose is never overwritten by the host's
			            // department.
			            if(linkForm.getDepartment() == null)  {
			            	linkForm.setDepartment(linkDepartment);
			            }
			            request.setAttribute("selectedLinkDepartment", linkDepartment);

		        	} catch (UnknownHostException e) {
	    	        	log.error("E100352 : Unable to find the link department for host "+request.getRemoteAddr());
	        	}

		            if(alLinkedPLDetailList!= null){
		            	bean.setLinkedPLDetailList(alLinkedPLDetailList);
		            }
		            // Cancel clears the bean cache, resets the form, marks the item invalid and
		            // restores the item id. It then returns before execute, the search and the
		            // form setup at the end.
		            if( linkForm.getActionId()!=null){
		            	if(linkForm.getActionId().equals("cancel")){
		            		bean.clearCache();
		                 	linkForm.reset(mapping, request);
		                   	session.setAttribute("isValidItemId", "false");
		                   	linkForm.setItemId(itemId);
		                   	return mapping.findForward("success");
		            	}
		            }
		            // The bean's default for selection is used only if the department is still
		            // null after the host lookup.
		            String defaultLinkDepartment = bean.getDefaultLinkDepartmentForSelection(linkDepartment);
		                if(linkForm.getDepartment() == null){
		                linkForm.setDepartment(defaultLinkDepartment);
		                }
		
		            // The form values reach the bean after dmTypeIds and the detail list are set,
		            // just before execute(session) runs the link step. The updated detail list is
		            // then written back to the session.
		            BeanUtils.copyProperties(bean, linkForm);
		            String [] aszCompatibleModelCatalogue = bean.execute(session);
		            session.setAttribute("LinkedPLDetailList",  bean.getLinkedPLDetailList());
		            // A new catalogue replaces the session copy. A null result reuses the copy
		            // from an earlier request, so the view keeps the last known catalogue.
		            if(aszCompatibleModelCatalogue != null)
		            {
		                session.setAttribute("CompatibleModelCatalogue", aszCompatibleModelCatalogue);
		                request.setAttribute("CompatibleModelCatalogue" , aszCompatibleModelCatalogue);
		            }
		            else
		            {
		                request.setAttribute("CompatibleModelCatalogue" , session.getAttribute("CompatibleModelCatalogue"));
		            }
		
		
		            request.setAttribute("linkPressCompulsory", UiConfigurationService.getInstance().getConfigurationBoolean(UiConfigurationEnum.LINK_PRESS_COMPULSORY));
		            log.debug("D100166 : Setting linkPressComplusory in request");
			
		           request.setAttribute("barcodeLinkConfirmation", UiConfigurationService.getInstance().getConfigurationString(UiConfigurationEnum.BARCODE_CONFIRMATION));
		            
		            // Code 4 resets the form and drops the batch head, and the next head becomes
		            // current. For example, batch [A, B] becomes [B] with item id B, and [A]
		            // becomes [] with an empty id.
		            if (bean.getDisplayMessage() == 4) {
		        	linkForm.reset(mapping,request);
		       	 	if (!itemBatch.isEmpty()) {
			             itemBatch.remove(0);
			             if (!itemBatch.isEmpty()) {
			                 linkForm.setItemId((String)itemBatch.get(0));
			             } else {
			                 linkForm.setItemId("");
			             }
			        }
		            } 
		            else if(bean.getDisplayMessage() == 5 || bean.getDisplayMessage() == 7 || bean.getDisplayMessage() == 8 || bean.getDisplayMessage() == 9)
		            {
			            linkForm.reset(mapping,request);
		            	linkForm.setItemId(itemId);
				    }
			        else
				    {
		            	linkForm.setPlBarcode(bean.getPlBarcode());
				    }
				
				
				// Any non-zero code marks the item id invalid in the session. The code is then
				// stored as the form's message holder for the next request.
				if (bean.getDisplayMessage() != 0 ) {
					session.setAttribute("isValidItemId", "false");			
				}
		            linkForm.setServerMessageHolder(bean.getDisplayMessage());
	            }

        // A non-empty item id is searched by id or name in ascending order, with the limit
        // arguments 1 and Integer.MAX_VALUE.
        if (linkForm.getItemId() != null && ! "".equals(linkForm.getItemId())) {
            SearchService searchService = PricerApplicationContextHolder.getBean(SearchService.class);
            ItemSearchResult searchResult = (ItemSearchResult)searchService.search(SearchType.ITEM_BY_ITEMID_OR_ITEMNAME,
                                            linkForm.getItemId(), null, SortDirection.ASCENDING, 1, Integer.MAX_VALUE);
            request.setAttribute("searchResult", searchResult.getResult());
            if ( null != searchResult && ! searchResult.getResult().isEmpty()) {
                // Each hit's properties become one map in resultVector. More than one hit sets
                // message 10, and exactly one replaces the typed id with the item's own id.
                List<Map<String, String>> configVector = configurableResultVector(searchResult.getResult());
                if (configVector != null) {
                    request.setAttribute("resultVector", configVector);
                }
                if (searchResult.getResult().size() > 1) {
                	linkForm.setServerMessageHolder((short)10); //multiple items found
                } else if (searchResult.getResult().size() < 1) {
                	linkForm.setServerMessageHolder((short)1); //no valid items found
                	itemBatch.remove(0);
                } else if (searchResult.getResult().size() == 1) {
                    RemoteItem info = searchResult.getResult().get(0);
                	linkForm.setItemId(info.getItemId());
                } 
            } 

	}        
	// Runs on every path except cancel. The possibly shortened batch goes back to the form,
	// followed by model, location, locations, sound as ON or OFF, and all link departments.
	linkForm.setItemBatch(itemBatch);
	request.setAttribute("model" , bean.getModel());
	request.setAttribute("plLocation" , bean.getPlLocation());
	linkForm.setLocations(bean.getLocations());		
	linkForm.setSoundEnabled(UiConfigurationService.getInstance().getConfigurationBoolean(UiConfigurationEnum.SOUND) ? "ON" : "OFF");
	linkForm.setLinkDepartments(bean.getAllLinkDepartments());
		 	return mapping.findForward("success");

    	}
    /**
     * Builds one property map per search hit, in result order.
     */
    public List<Map<String, String>> configurableResultVector(List<RemoteItem> searchInfo) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for (RemoteItem info : searchInfo) {
            Map<String, String> hm = getItemHashMap(info.getItemId());
            result.add(hm);
        }
        return result;
    }
    
    /**
     * An unknown item yields an empty map. Otherwise each property value passes through
     * checkForNullValue under its unchanged key.
     */
    private Map<String, String> getItemHashMap(String itemId) {
        Map<String, String> hmItemPropertiesValueMap = new HashMap<String, String>();   
        
        if ( PricerServerUtils.getUniqueInstance().getItem(itemId) != null ) {
        	hmItemPropertiesValueMap = PricerServerUtils.getUniqueInstance().getItem(itemId).getItemProperties();
        }

        Map<String, String> hmLinkedPLMap = new HashMap<String, String>();
        for (String itemPropDBName : hmItemPropertiesValueMap.keySet()) {
            hmLinkedPLMap.put(itemPropDBName, PricerServerUtils.getUniqueInstance().checkForNullValue(hmItemPropertiesValueMap.get(itemPropDBName)));
        }
        return hmLinkedPLMap;
    }
}
