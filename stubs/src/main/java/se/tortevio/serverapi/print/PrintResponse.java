// Stand-in for the ESL server's stored print request, with the item's name.
package se.tortevio.serverapi.print;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PrintResponse extends PrintRequest {

    private final String itemName;

    public PrintResponse(PrintRequest request, String itemName) {
        super(request.getRequestId(), request.getItemId(), request.getModelId(), request.getNumOfCopies());
        this.itemName = itemName;
    }
}
