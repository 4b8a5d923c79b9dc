// Stand-in for the ESL server's item record, as found by its item id.
package se.tortevio.basesupport.pojo.iteminfo;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.esl.item.itemproperty.ItemPropertyService;

@AllArgsConstructor
public class Item {

    private final Map<String, String> values;

    /** The values by property name, each with the number of its item property (none for one not defined). */
    public Map<ItemPropertyName, ItemPropertyValue> getItemProperties() {
        ItemPropertyService properties = PricerApplicationContextHolder.getBean(ItemPropertyService.class);
        Map<ItemPropertyName, ItemPropertyValue> result = new LinkedHashMap<>();
        values.forEach((name, value) -> {
            ItemProperty property = properties.getProperty(name);
            result.put(new ItemPropertyName(name), new ItemPropertyValue(property == null ? null : property.getNumber(), value));
        });
        return result;
    }
}
