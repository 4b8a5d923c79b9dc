/*
 * Backs the item info page. init reads the page's column configuration into itemColumnProperties,
 * and that map then acts as the filter in the other methods. getItemInfo and getItemDelayedInfo
 * keep only the remote item properties whose names are configured columns. isSaveVisible reports
 * whether any configured column is editable. updateItemInfo sends the edited name/value arrays to
 * the back office service. init must run first; otherwise the map is empty, both item methods
 * return empty sets and isSaveVisible returns "NO".
 */
package se.tortevio.beans;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.beans.cache.ItemInfo;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.esl.backoffice.BackOfficeService;
import se.tortevio.esl.item.ItemService;
import se.tortevio.struts.actions.ItemInfoAction;
import se.tortevio.web.service.PageConfigurationService;

/**
 * JavaBean to show Item information on a jsp
 */
public class ItemInfoBean {
	private static final Logger log = LogManager.getLogger(ItemInfoBean.class);
	/**
	 * Column name to column settings ("editable", "applicationResourceLabel", "type", "order"),
	 * filled by init; the LinkedHashMap keeps the configuration order when iterating.
	 */
	private Map<String, Map<String, Object>> itemColumnProperties = new LinkedHashMap<String, Map<String, Object>>();
	/**
	 * Grows by one map per delayed version on every getItemDelayedInfo call and is never cleared
	 * here, so repeated calls on one bean append duplicates.
	 */
	private ArrayList updated_time = new ArrayList();
	/**
	 * The VALID_FROM time whose delayed version getItemDelayedInfo last selected.
	 */
	private String Valid_updates;

	public String getValid_updates() {
		return Valid_updates;
	}

	public void setValid_updates(String valid_updates) {
		Valid_updates = valid_updates;
	}

	/**
	 * Parallel arrays matched by index in updateItemInfo; the values array must be at least as
	 * long as the names array.
	 */
	private String[] itemPropertyName;
	private String[] itemPropertyValue;
	/**
	 * Exposed only through getItemId1/setItemId1 and used as the target of updateItemInfo.
	 */
	private String itemId;

	public String getItemId1() {
		return itemId;
	}

	public void setItemId1(String itemId) {
		this.itemId = itemId;
	}

	public String[] getItemPropertyName() {
		return itemPropertyName;
	}

	public void setItemPropertyName(String[] itemPropertyName) {
		this.itemPropertyName = itemPropertyName;
	}

	public String[] getItemPropertyValue() {
		return itemPropertyValue;
	}

	public void setItemPropertyValue(String[] itemPropertyValue) {
		this.itemPropertyValue = itemPropertyValue;
	}

	/**
	 * Loads the column configuration of the item info page.
	 */
	public void init() throws RemoteException {
		
		List<PageConfiguration> pageConfig = PageConfigurationService.getInstance().getColumnConfiguration(ItemInfoAction.ItemInfoPageConfiguration.class);
		
		for (PageConfiguration pc : pageConfig) {
			Map<String, Object> itemProperties = new LinkedHashMap<String, Object>();
			// Stored as the string "true" or "false", which is why isSaveVisible compares text
			// rather than a Boolean.
			itemProperties.put("editable", Boolean.toString(pc.isEditable()));
			// Label and type always start empty, so init itself never produces a "dropdown"
			// column.
			itemProperties.put("applicationResourceLabel",  "");
			itemProperties.put("type",  "");			
			itemProperties.put("order", pc.getOrder());
			
			// A later configuration entry with the same name replaces the earlier one.
			itemColumnProperties.put(pc.getName(), itemProperties);
		}	
	}

	/**
	 * Gets Item Information from Server
	 * 
	 * @param itemId
	 *            id of the item
	 * @return the configured properties of the item
	 */
	public Set<ItemInfo> getItemInfo(String itemId) {
		RemoteItem oItem = null;

		Map<String, String> hmItemProperties = new HashMap<String, String>();
		// A TreeSet, so the result is ordered, and duplicates are merged, by ItemInfo's natural
		// ordering.
		Set<ItemInfo> itemInfo = new TreeSet<ItemInfo>();

		try {
			ItemService itemService = PricerApplicationContextHolder.getBean(ItemService.class);
			oItem = itemService.getItemRemote(itemId);
		} catch (Exception e) {
			// On any lookup failure an empty RemoteItem stands in, so the loop below still runs on
			// its properties.
			oItem = new RemoteItem();
			log.error("E100369 : Error fetching iteminfo: " + e.getMessage(), e);
		}

		if (oItem != null)
			hmItemProperties = oItem.getItemProperties();

		for (Iterator iterator = itemColumnProperties.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if ((key != null) && hmItemProperties.containsKey(key)) {
				Map itemProperties = itemColumnProperties.get(key);
				String type = (String) itemProperties.get("type");
				// Columns of type "dropdown" are left out of the result.
				if (itemProperties.get("type") != null) {
					if (type.equals("dropdown")) {
						continue;
					}
				}
				// The order value was stored as an Integer by init, so the cast holds for maps
				// built there.
				itemInfo.add(new ItemInfo(key, hmItemProperties.get(key), (String) itemProperties.get("editable"), (String) itemProperties.get("applicationResourceLabel"),
				        (Integer) itemProperties.get("order")));
			}
		}
		log.debug("D100370 : size of properties " + itemInfo.size());
		return itemInfo;
	}

	/**
	 * Gets Delay Item Information from Server
	 * 
	 * @param itemId
	 *            id of the item
	 * @param validupdatestime
	 *            the update time to show, or null for the first one
	 * @return the configured properties of the delayed item
	 */
	public Set<ItemInfo> getItemDelayedInfo(String itemId, String validupdatestime) {

		List<RemoteItem> arrayList = null;
		Set<ItemInfo> itemInfo = new TreeSet<ItemInfo>();
		try {
			ItemService itemService = PricerApplicationContextHolder.getBean(ItemService.class);
			// On failure arrayList stays null and an empty set is returned.
			arrayList = itemService.getItemDelayed(itemId);
		} catch (Exception e) {
			log.error("E100371 : error in getting Item: " + e.getMessage(), e);
		}
		if (arrayList != null) {
			for (RemoteItem oItem : arrayList) {
				Map hashMap = new HashMap();
				Map<String, String> hmItemProperties = oItem.getItemProperties();
				hashMap.put("updatetime", hmItemProperties.get("VALID_FROM"));
				// Every delayed version's time is recorded, whether or not it is the one selected.
				updated_time.add(hashMap);
				// With no time given, the first version's VALID_FROM is chosen. Example: versions
				// valid from A and B with null passed: A is chosen, only A's properties are
				// returned, and updated_time gains A and B.
				if (validupdatestime == null) {
					validupdatestime = hmItemProperties.get("VALID_FROM");
					Valid_updates = validupdatestime;
				}
				if (validupdatestime != null && !validupdatestime.equals(hmItemProperties.get("VALID_FROM"))) {
					continue;
				}
				else {
					Valid_updates = validupdatestime;
					for (Iterator iterator = itemColumnProperties.keySet().iterator(); iterator.hasNext();) {
						String key = (String) iterator.next();
						if (hmItemProperties.containsKey(key)) {
							// Delayed entries carry empty editable and label values and order 0.
							itemInfo.add(new ItemInfo(key, hmItemProperties.get(key), "", "", 0));
						}
					}
				}

			}
		}
		return itemInfo;
	}

	/**
	 * 
	 * @return ArrayList of maps holding the "updatetime" of each delayed update
	 */
	public ArrayList getUpdated_time() {
		return updated_time;
	}

	public void setUpdated_time(ArrayList updated_time) {
		this.updated_time = updated_time;
	}

	/**
	 * Packs the updated values and requests update of item information from
	 * server
	 * 
	 * @return whether update was successful or not
	 */
	public boolean updateItemInfo() {
		HashMap itemInfo = new HashMap();

		// A name that occurs twice keeps the value of its last occurrence.
		for (int i = 0; i < itemPropertyName.length; i++) {
			itemInfo.put(itemPropertyName[i], itemPropertyValue[i]);
		}

		try {
			BackOfficeService backOfficeService = PricerApplicationContextHolder.getBean(BackOfficeService.class); 
			return backOfficeService.updateItem(itemId, itemInfo);
		} catch (Exception e) {
			log.error("E18488 : Failed to update item information", e);
		}
		// Reached only after an exception; a normal call returns the service's own result.
		return false;
	}

	/**
	 * Evaluates the presence of at least one editable field on the jsp page.
	 * 
	 * @return "YES" if atleast one editable field exists otherwise returns "NO"
	 */
	public String isSaveVisible() {
		String isEditable = "";
		// Scans in configuration order and stops at the first editable column; an empty map gives
		// "NO".
		for (Iterator iterator = itemColumnProperties.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			Map hmItemProperties = itemColumnProperties.get(key);
			isEditable = (String) hmItemProperties.get("editable");
			if (isEditable != null && isEditable.equalsIgnoreCase("true"))
				return "YES";
		}
		return "NO";

	}

}
