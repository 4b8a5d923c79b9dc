// Stand-in for the ESL server's value of a built-in link property (facings, location...).
package se.tortevio.basesupport.pojo.general;

import lombok.Data;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;

@Data
public class PropertyValue {

    private final SystemDefinedItemProperty id;
    private final String value;
}
