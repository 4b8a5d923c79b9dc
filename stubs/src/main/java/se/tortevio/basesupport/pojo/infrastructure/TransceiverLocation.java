// Stand-in for the ESL server's transceiver location: its place on the store drawing, if set.
package se.tortevio.basesupport.pojo.infrastructure;

import lombok.Data;
import se.tortevio.commons.shapes.Position;

@Data
public class TransceiverLocation {
    private Position position;
}
