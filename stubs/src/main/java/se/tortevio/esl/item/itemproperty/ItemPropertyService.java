// Stand-in for the ESL server's item properties: item name and price, and the built-in link
// properties, kept in memory with the changes saved through the web application.
package se.tortevio.esl.item.itemproperty;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.globalenum.ItemPropertyResponse;
import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId.ItemPropertySourceType;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId.ItemPropertyType;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;

@Service
public class ItemPropertyService {

    private final List<ItemProperty> properties = new ArrayList<>();
    private int nextId = 1;

    public ItemPropertyService() {
        add("ITEM_NAME", ItemPropertySourceType.ITEM, ItemPropertyType.STRING, 50);
        add("PRICE", ItemPropertySourceType.ITEM, ItemPropertyType.PRICE, 10);
        for (SystemDefinedItemProperty property : SystemDefinedItemProperty.values()) {
            add(property.getName(), ItemPropertySourceType.LINK, property.getType(), 20);
        }
    }

    private void add(String name, ItemPropertySourceType source, ItemPropertyType type, int size) {
        int id = nextId++;
        properties.add(new ItemProperty(new ItemPropertyId(id, id, name, source, 1, size, type, name, "", 0)));
    }

    public synchronized List<ItemProperty> getProperties() {
        return new ArrayList<>(properties);
    }

    public synchronized ItemProperty getProperty(String fieldName) {
        return properties.stream().filter(p -> p.getName().equals(fieldName)).findFirst().orElse(null);
    }

    public synchronized ItemPropertyResponse save(List<ItemProperty> added, List<ItemProperty> updated, List<ItemProperty> removed) {
        for (ItemProperty property : removed) {
            properties.removeIf(p -> p.getId().getId() == property.getId().getId());
        }
        for (ItemProperty property : updated) {
            properties.replaceAll(p -> p.getId().getId() == property.getId().getId() ? property : p);
        }
        for (ItemProperty property : added) {
            property.getId().setId(nextId++);
            properties.add(property);
        }
        return ItemPropertyResponse.UPDATED_SUCCESSFULLY;
    }
}
