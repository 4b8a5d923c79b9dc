// Stand-in for the ESL server's details of a link request: the model (by id or name), the
// transmission group, whether the item must exist, the link position and the link properties.
// The three arguments the web application always leaves empty are kept as given.
package se.tortevio.basesupport.pojo.labelinfo;

import java.util.List;

import lombok.Data;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.serverapi.LinkTrxGroup;
import se.tortevio.serverapi.ec.ConfigId;

@Data
public class LinkInformation {

    private final ConfigId modelId;
    private final String modelName;
    private final LinkTrxGroup linkTrxGroup;
    private final Boolean itemMustExist;
    private final Object extra1;
    private final Integer linkOrder;
    private final Object extra2;
    private final List<PropertyValue> eslProperties;
    private final Integer extra3;
}
