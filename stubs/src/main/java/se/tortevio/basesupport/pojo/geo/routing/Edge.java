// Stand-in for the ESL server's routing step from one zone to the next.
package se.tortevio.basesupport.pojo.geo.routing;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Edge {
    private short from;
    private short to;
}
