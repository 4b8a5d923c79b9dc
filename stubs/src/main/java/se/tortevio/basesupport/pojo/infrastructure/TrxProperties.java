// Stand-in for the ESL server's transceiver entry of a link department: its address and a mode.
package se.tortevio.basesupport.pojo.infrastructure;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TrxProperties {
    private TransceiverAddress address;
    private byte mode;
}
