// Stand-in for the ESL server's item property definition.
package se.tortevio.basesupport.pojo.prc;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemPropertyId {

    public enum ItemPropertySourceType {
        ITEM, LINK, SIC
    }

    public enum ItemPropertyType {
        STRING, PRICE
    }

    private int id;
    private int pfiId;
    private String name;
    private ItemPropertySourceType sourceType;
    private int visible;
    private Integer maxLength;
    private ItemPropertyType type;
    private String description;
    private String unit;
    private Integer history;
}
