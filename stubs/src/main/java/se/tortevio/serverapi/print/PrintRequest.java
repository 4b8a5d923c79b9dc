// Stand-in for the ESL server's request to print copies of an item's sticker in an ESL model's layout.
package se.tortevio.serverapi.print;

import lombok.AllArgsConstructor;
import lombok.Data;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.serverapi.ec.ConfigId;

@Data
@AllArgsConstructor
public class PrintRequest {

    private int requestId;
    private ItemId itemId;
    private ConfigId modelId;
    private int numOfCopies;

    public PrintRequest(ItemId itemId, ConfigId modelId, int numOfCopies) {
        this(0, itemId, modelId, numOfCopies);
    }
}
