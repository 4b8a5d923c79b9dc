// Stand-in for the ESL server's answer to a link request: its id and result code.
package se.tortevio.basesupport.pojo.link;

import lombok.Data;
import se.tortevio.basesupport.pojo.globalenum.ResultCode;

@Data
public class LinkStatus {

    private final long linkStatusId;
    private final ResultCode resultCode;
}
