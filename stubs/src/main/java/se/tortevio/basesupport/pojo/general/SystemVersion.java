// Stand-in for the ESL server's installed version and build number.
package se.tortevio.basesupport.pojo.general;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SystemVersion {
    private String version;
    private String buildNumber;
}
