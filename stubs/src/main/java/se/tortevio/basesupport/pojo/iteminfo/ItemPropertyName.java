// Stand-in for the ESL server's name of an item property, the key of an item's values.
package se.tortevio.basesupport.pojo.iteminfo;

import lombok.Value;

@Value
public class ItemPropertyName {

    String name;
}
