package se.tortevio.web.service;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.beans.utils.ClientUtils;
import se.tortevio.beans.utils.PricerServerUtils;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.esl.item.ItemService;
import se.tortevio.web.util.WebInstoreUIConfig;

/**
 * Service used to get data for a specific item
 */
@Service
public class ItemDataService {

	@Autowired
	private WebInstoreUIConfig webInstoreUIConfig;
	@Autowired
	private UiConfigurationService uiConfigurationService;
	@Autowired
	private ItemService itemService;

	/**
	 * Static handle set by the container-created bean so that code outside Spring can reach it; it
	 * stays null until that bean has been constructed.
	 */
	private static ItemDataService instance;

	public ItemDataService() {
		instance = this;
	}

	public static ItemDataService getInstance() {
		return instance;
	}


	/**
	 * Fetch data for item
	 * @param itemId id for the item that we are interested of getting the data from
	 * @return the item info
	 */
	public Map<String, String> getItemData(String itemId) {
		return getItemData(PricerServerUtils.getUniqueInstance().getItem(itemId));
	}

	/**
	 * Fetch data for item
	 * @param item The item we are interested of getting the data from
	 * @return the item info
	 */
	public Map<String, String> getItemData(RemoteItem item) {
		Map<String, String> itemPropertyValueMap = item.getItemProperties();
		Map<String, String> resultMap = new HashMap<>();

		List<String> priceFields = webInstoreUIConfig.getPriceFields();

		for (Map.Entry<String, String> entry : itemPropertyValueMap.entrySet()) {
			String itemPropName = entry.getKey();
			String value = entry.getValue();

			// Formats a value only when price formatting is enabled and the property is a
			// configured price field; all other values are copied unchanged.
			if (uiConfigurationService.getConfigurationBoolean(UiConfigurationEnum.PRICE_FORMATTING) && ClientUtils.isStringValueInList(itemPropName, priceFields)) {
				value = ClientUtils.formatPrice(value);
			}

			resultMap.put(itemPropName, value);

		}
		return resultMap;
	}
  /**
	 * Find item ids matching the given id, falling back to a supplementary search
	 * @param itemId id for the item that we are interested of getting the data from
	 * @return the matching item ids, or an empty list if none were found
	 */
	public List<String> getItem(String itemId) throws RemoteException {
		RemoteItem item = null;
		try {
			// Any failure of the direct lookup is treated the same as not found and falls through
			// to the supplementary search.
			item = PricerServerUtils.getUniqueInstance().getItem(itemId);
		} catch (Exception ignored) {
		}


		if (item != null) {
			List<String> items = new ArrayList<>();
			items.add(item.getItemId());
			return items;
		} else {
			List<String> searchRecord = itemService.supplementaryItemSearch(itemId);
			if (searchRecord.size() > 0) {
				return searchRecord;
			}
		}
		// Returns the shared immutable empty list, so callers must not add to the result.
		return Collections.EMPTY_LIST;
	}

}
