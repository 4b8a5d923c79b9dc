// Stand-in for the ESL server's transferable print request as a form gives it: model name,
// number of copies and item id, all as text.
package se.tortevio.r3_3.remote;

import lombok.Data;

@Data
public class RemotePrintRequest {

    private String modelName;
    private String noOfCopies;
    private String itemId;
}
