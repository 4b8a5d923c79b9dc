// Stand-in for the ESL server's schedulable job type: a type the scheduler can run, and whether
// it is enabled.
package se.tortevio.Remote;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RemoteSchedulableJob {

    private String type;
    private boolean enabled;
}
