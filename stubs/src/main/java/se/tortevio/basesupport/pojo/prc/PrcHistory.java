// Stand-in for the ESL server's record of a configuration export: the configuration, the file made
// and when.
package se.tortevio.basesupport.pojo.prc;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class PrcHistory {
    private final String configurationName;
    private final String fileName;
    private final Date created;
}
