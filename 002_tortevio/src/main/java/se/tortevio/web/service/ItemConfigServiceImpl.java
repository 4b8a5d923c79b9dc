/*
 * Converts item properties between the item property service's model and UI forms. Listing copies
 * each stored property into a form field by field. Saving converts the added, updated and removed
 * lists separately, then hands all three to the property service in one call and returns its
 * response. Conversion looks up each form's stored property by field name. New entries get id -1,
 * while updated and removed entries must already exist.
 */
package se.tortevio.web.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.exception.ItemPropertyNotSavedException;
import se.tortevio.basesupport.pojo.globalenum.ItemPropertyResponse;
import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.esl.item.itemproperty.ItemPropertyService;
import se.tortevio.web.form.ItemPropertyUI;

@Service
public class ItemConfigServiceImpl implements ItemConfigService {
    private final ItemPropertyService itemPropertyService;
    @Autowired
    SystemParametersService systemParametersService;

    @Autowired
    public ItemConfigServiceImpl(ItemPropertyService itemPropertyService) {
        this.itemPropertyService = itemPropertyService;
    }


    @Override
    public List<ItemPropertyUI> getItemProperties() {
        List<ItemPropertyUI> itemProperties = new ArrayList<>();
        List<ItemProperty> properties = itemPropertyService.getProperties();
        for (ItemProperty p : properties) {
            itemProperties.add(new ItemPropertyUI(
                    p.getName(),
                    p.getSize(),
                    p.getNumber(),
                    p.isPriceField(),
                    p.getHistoryLength(),
                    p.isVisibleInWebGui(),
                    p.isVisibleInGui(),
                    p.isNumberCustomizable(),
                    p.isDatetime(),
                    p.isSystemDefault(),
                    p.isPosition()));
        }
        return itemProperties;
    }

    @Override
    public ItemPropertyResponse saveProperties(List<ItemPropertyUI> added, List<ItemPropertyUI> updated, List<ItemPropertyUI> removed) throws ItemPropertyNotSavedException {
        List<ItemProperty> addedProps = convertProperties(added, true);
        List<ItemProperty> updatedProps = convertProperties(updated, false);
        List<ItemProperty> removedProps = convertProperties(removed, false);

        return itemPropertyService.save(addedProps, updatedProps, removedProps);
    }

    /**
     * For new entries: id -1, type PRICE for price fields otherwise STRING, and source ITEM. For
     * existing entries, id and source type are copied from the stored property. Their type is
     * PRICE for price fields, else the stored system definition's type if present, else STRING.
     * For example, an existing non-price property whose system definition has type PRICE stays
     * PRICE.
     */
    private List<ItemProperty> convertProperties(List<ItemPropertyUI> properties, boolean createNew) throws ItemPropertyNotSavedException {
        List<ItemProperty> convertedProps = new ArrayList<>();

        for (ItemPropertyUI p : properties) {
            ItemProperty itemProperty = itemPropertyService.getProperty(p.getFieldName());
            int id;
            ItemPropertyId.ItemPropertyType newType;
            ItemPropertyId.ItemPropertySourceType newSourceType;
            if (createNew) {
                id = -1; // Creating new property
                if (p.isPriceField()) {
                    newType = ItemPropertyId.ItemPropertyType.PRICE;
                } else {
                    newType = ItemPropertyId.ItemPropertyType.STRING;
                }
                newSourceType = ItemPropertyId.ItemPropertySourceType.ITEM;
            } else {
                if (itemProperty == null) {
                    throw new ItemPropertyNotSavedException("itemprop.save.failed");
                }
                id = itemProperty.getId().getId();
                if (p.isPriceField()) {
                    newType = ItemPropertyId.ItemPropertyType.PRICE;
                } else if (itemProperty.getSystemDefinition() != null) {
                    newType = itemProperty.getSystemDefinition().getType();
                } else {
                    newType = ItemPropertyId.ItemPropertyType.STRING;
                }
                newSourceType = itemProperty.getId().getSourceType();
            }

            // The field name is passed in two argument positions, and the values 1 and "" are the
            // same for every converted property.
            ItemPropertyId prop = new ItemPropertyId(id,
                    p.getPfiId(), p.getFieldName(),
                    newSourceType,
                    1,
                    p.getMaxLength(),
                    newType,
                    p.getFieldName(),
                    "",
                    p.getHistory());
            convertedProps.add(new ItemProperty(prop));
        }
        return convertedProps;
    }


}
