// Stand-in for the ESL server's transceiver record, as the base stations report it (read from
// transceivers.json): its base station, address, hardware id and the location set on the infra page.
package se.tortevio.basesupport.pojo.infrastructure;

import lombok.Data;

@Data
public class TransceiverInfo {
    private String basestation;
    private TransceiverAddress address;
    private String hwid;
    private TransceiverLocation location;
}
