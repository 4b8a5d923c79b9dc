// Stand-in for the ESL server's value of an item property, with the property's number.
package se.tortevio.basesupport.pojo.iteminfo;

import lombok.Value;

@Value
public class ItemPropertyValue {

    Integer number;
    String value;
}
