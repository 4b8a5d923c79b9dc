// Stand-in for the ESL server's network settings sent to a poster screen: DHCP, or a fixed address
// with its netmask and gateway.
package se.tortevio.basesupport.pojo.poster;

import lombok.Data;

@Data
public class PosterNetworkConfiguration {

    private boolean dhcp;
    private String ipAddress;
    private String netmask;
    private String gateway;
}
