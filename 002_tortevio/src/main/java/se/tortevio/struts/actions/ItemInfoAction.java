/*
 * Serves the item information page. It copies the submitted form into an ItemInfoBean, saves when
 * the button type is "save", and then shows either pending delayed values or the item's current
 * values. On the full path it also publishes the save flag, item properties by name and a print
 * target as request attributes. The nested enum sets the page's column layout: every column is
 * visible and ordered 0 to 10, and only SUPPLIER and PACKAGE_SIZE are editable.
 */
package se.tortevio.struts.actions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.beans.ItemInfoBean;
import se.tortevio.beans.cache.ItemInfo;
import se.tortevio.beans.utils.ClientUtils;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.esl.item.itemproperty.ItemPropertyService;
import se.tortevio.struts.actionForms.ItemInfomationForm;
import se.tortevio.struts.base.LoggedinAction;
import se.tortevio.web.service.UiConfigurationService;
import se.tortevio.web.util.WebInstoreUIConfig;

public class ItemInfoAction extends LoggedinAction {

	/**
	 * Column settings for the page named "ItemInfo". Every constant keeps the COLUMN type, and
	 * isItemData returns false for each of them.
	 */
	public enum ItemInfoPageConfiguration implements PageConfiguration {
		ITEMDPTIDREF(true,false, 0),
		ITEM_NAME(true,false, 1),
		PRICE(true,false, 2),
		UNIT_PRICE(true,false, 3),
		DISCOUNT_PRICE(true,false, 4),
		DISCOUNT_UNIT_PRICE(true,false, 5),
		STOCK(true,false, 6),
		SUPPLIER(true,true,7),
		PACKAGE_SIZE(true,true, 8),
		ITEMIPF(true, false, 9),
		PFI_UPDATE_TIME(true, false, 10);
		

		private static final String PAGE_NAME = "ItemInfo";

		private PageConfiguration.Type type = PageConfiguration.Type.COLUMN;
		
		private boolean visible;
		private boolean editable;
		private Integer order;
        
	

		private ItemInfoPageConfiguration(boolean visible, boolean editable, Integer order) {
			this.visible = visible;
			this.editable = editable;
			this.order = order;
		}

		public String getPageName() {
			return PAGE_NAME;
		}

		public boolean isItemData() {
			return false;
		}

		public String getName() {
			return name();
		}

		public PageConfiguration.Type getType() {
			return type;
		}

		public boolean isVisible() {
			return visible;
		}

		public boolean isEditable() {
			return editable;
		}

        public Integer getOrder() {
            return order;
        }
	}
	
	@Override
	public ActionForward executeLoggedin(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception 
	{
		ItemInfomationForm itemform = (ItemInfomationForm)form;
		ItemInfoBean itemInfoBean = new ItemInfoBean();		
		// The bean is filled from the form before init() and before any lookup, so the bean's
		// queries and its save work on the submitted values.
		BeanUtils.copyProperties(itemInfoBean,itemform);
		itemInfoBean.init();
		String updates = itemform.getUpdates();
		
		// When hItemId is present, it replaces the item id remembered for delayed updates.
		// Otherwise the form keeps the id it already holds.
		String itemId = request.getParameter("hItemId");
				
		if(itemId!=null){
			itemform.setItemidforUpdates(itemId);
		}
		
		//Updates Checkbox selected
		String buttonType = itemform.getButtonType();
		// Delayed info is read before any save, using the remembered id and the form's updates
		// string.
		Set<ItemInfo> delayedItemInfo = itemInfoBean.getItemDelayedInfo(itemform.getItemidforUpdates(), updates);
		if(buttonType!=null){
		// Only the button text "save", in any case, saves. The bean's result becomes the completed
		// flag, the displayed id switches to getItemId1(), and ifSaved tells the view that a save
		// ran.
		if(buttonType.equalsIgnoreCase("save")){
			boolean done = itemInfoBean.updateItemInfo();
			itemform.setCompleted(done);
			itemId = itemform.getItemId1();
			request.setAttribute("ifSaved","true");
		}
		}
		Set<ItemInfo> itemInfo ;
		// Delayed values win only when some exist, updates is set and no button was pressed (null
		// or empty). That branch returns early with currentvalue 2 and count lowered by one, so
		// SaveVisible, itemProperties and the print target are not set.
		if(delayedItemInfo!=null && !delayedItemInfo.isEmpty()){
			if((updates!=null)&&(buttonType==null||buttonType.equalsIgnoreCase(""))){
				itemform.setCurrentvalue(2);
				itemInfo = delayedItemInfo;
				request.setAttribute("itemInfo", itemInfo);
				request.setAttribute("ItemId", itemform.getItemidforUpdates());
				request.setAttribute("updateTime", itemInfoBean.getUpdated_time());				
				itemform.setCount(itemform.getCount()-1);								
				return mapping.findForward("success");
			}else{
			// A button press or a missing updates string loads current values instead. It sets
			// currentvalue 1 and stamps updates with the current time in yyyy-MM-dd HH:mm:ss,
			// which later requests pass back to getItemDelayedInfo.
			itemInfo = itemInfoBean.getItemInfo(itemId);
			itemform.setCurrentvalue(1);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
			String EndTime = dateFormat.format(Calendar.getInstance().getTime());	
			itemform.setUpdates(EndTime);
			request.setAttribute("updateTime", itemInfoBean.getUpdated_time());	
			}
		}else{
			itemInfo = itemInfoBean.getItemInfo(itemId);	
			//Formatting prices
			if(UiConfigurationService.getInstance().getConfigurationBoolean(UiConfigurationEnum.PRICE_FORMATTING)){
				List<String> priceFields = WebInstoreUIConfig.getInstance().getPriceFields();		
				for (String field : priceFields) {				
					for (ItemInfo ii : itemInfo) {
						if(ii.getColumnName().equalsIgnoreCase(field)){
							String formatted = ClientUtils.formatPrice(ii.getColumnValue());
							ii.setFormattedPrice(formatted);
						}		
					}
				}
			}
		}
		// Clearing the button type makes the next request without a button count as a plain view.
		itemform.setButtonType(null);
		request.setAttribute("SaveVisible", itemInfoBean.isSaveVisible());
		request.setAttribute("itemInfo", itemInfo);
		request.setAttribute("ItemId", itemId);		

		//Getting item properties
		Map<String, ItemProperty> itemProperties = new HashMap<String, ItemProperty>();
		
		// The map is keyed by property name, so for a duplicate name the later property replaces
		// the earlier one.
		for (ItemProperty ip : PricerApplicationContextHolder.getBean(ItemPropertyService.class).getProperties()) {
			itemProperties.put(ip.getName(), ip);
		}		

		request.setAttribute("itemProperties", itemProperties);
		String itemInfoPrintTarget;
		String overlayTarget = UiConfigurationService.getInstance().getConfigurationString(UiConfigurationEnum.ITEMINFO_PRINT_TARGET);

		// "NewOverlay", ignoring case, selects printOverlay, and any other value selects
		// SinglePrint. A null setting would throw here.
		if (overlayTarget.equalsIgnoreCase("NewOverlay")){
			itemInfoPrintTarget = "printOverlay";
		}else{
			itemInfoPrintTarget = "SinglePrint";
		}

		request.setAttribute("ItemInfoPrintTarget", itemInfoPrintTarget);
		
		return mapping.findForward("success");
	}
}
