// Stand-in for the ESL server's capabilities of one ESL: its default driver, taken from the ESL
// type in its barcode.
package se.tortevio.esl.type;

import lombok.Data;
import se.tortevio.commons.enums.EslDisplayType;

@Data
public class DeviceCapabilities {

    private final Driver defaultDriver;

    @Data
    public static class Driver {

        private final int type;
        private final EslDisplayType displayType;
    }
}
