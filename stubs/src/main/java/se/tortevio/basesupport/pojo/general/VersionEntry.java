// Stand-in for the ESL server's version line: a component and its version.
package se.tortevio.basesupport.pojo.general;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class VersionEntry {
    private String name;
    private String version;
}
