// Stand-in for the ESL server's item property: its definition and what follows from it.
package se.tortevio.basesupport.pojo.prc;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ItemProperty {

    private ItemPropertyId id;

    public String getName() {
        return id.getName();
    }

    public Integer getSize() {
        return id.getMaxLength();
    }

    public int getNumber() {
        return id.getPfiId();
    }

    public boolean isPriceField() {
        return id.getType() == ItemPropertyId.ItemPropertyType.PRICE;
    }

    public Integer getHistoryLength() {
        return id.getHistory();
    }

    public boolean isVisibleInWebGui() {
        return id.getVisible() != 0;
    }

    public boolean isVisibleInGui() {
        return id.getVisible() != 0;
    }

    public boolean isNumberCustomizable() {
        return getSystemDefinition() == null;
    }

    public boolean isDatetime() {
        return false;
    }

    public boolean isSystemDefault() {
        return getSystemDefinition() != null;
    }

    public boolean isPosition() {
        return getName().startsWith("GEO_LOCATION");
    }

    public SystemDefinedItemProperty getSystemDefinition() {
        return Arrays.stream(SystemDefinedItemProperty.values()).filter(p -> p.getName().equals(getName())).findFirst().orElse(null);
    }
}
