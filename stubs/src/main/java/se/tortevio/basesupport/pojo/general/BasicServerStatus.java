// Stand-in for the ESL server's basic status figures.
package se.tortevio.basesupport.pojo.general;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BasicServerStatus {
    private long uptimeSeconds;
    private long usedMemoryMb;
    private long maxMemoryMb;
    private long threads;
    private long processors;
    private long basestations;
    private long transceivers;
    private long alerts;
    private long errorAlerts;
}
