// Stand-in for the ESL server's pairing of a transceiver address with its hardware id.
package se.tortevio.infrastructure.basestation.ir.to_remove;

import lombok.AllArgsConstructor;
import lombok.Data;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverAddress;

@Data
@AllArgsConstructor
public class TransceiverAddressHWIDMap {
    private TransceiverAddress address;
    private String hwid;
}
