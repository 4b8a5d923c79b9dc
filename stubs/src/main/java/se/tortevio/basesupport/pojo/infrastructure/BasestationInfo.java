// Stand-in for the ESL server's base station record: name, address, alias and the last command sent
// to it. The licence store covers no base station.
package se.tortevio.basesupport.pojo.infrastructure;

import lombok.Data;

@Data
public class BasestationInfo {
    private final String name;
    private BasestationAddress address;
    private String alias;
    private String lastCommand;

    public boolean isSupportedByLicense() {
        return false;
    }
}
