// Stand-in for the ESL server's transceiver address: the base station port and the place on its cable.
package se.tortevio.basesupport.pojo.infrastructure;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TransceiverAddress {
    private int portNo;
    private int cableIndex;

    public static TransceiverAddress createInstanceFromDB(byte portNo, byte cableIndex) {
        return new TransceiverAddress(portNo, cableIndex);
    }
}
