/*
 * Contract for listing item properties as UI forms and saving added, updated and removed
 * properties in one call that may throw ItemPropertyNotSavedException.
 */
package se.tortevio.web.service;

import java.util.List;

import se.tortevio.basesupport.pojo.exception.ItemPropertyNotSavedException;
import se.tortevio.basesupport.pojo.globalenum.ItemPropertyResponse;
import se.tortevio.web.form.ItemPropertyUI;

public interface ItemConfigService {


    List<ItemPropertyUI> getItemProperties();

    ItemPropertyResponse saveProperties(List<ItemPropertyUI> added, List<ItemPropertyUI> updated, List<ItemPropertyUI> removed) throws ItemPropertyNotSavedException;
}
