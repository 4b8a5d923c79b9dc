// Stand-in for the ESL server's routing of a published store map: pixels per metre, the zones, the
// zone id of each pixel (data[y][x]), the grid size and the planned route.
package se.tortevio.basesupport.pojo.geo.routing;

import java.awt.Dimension;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Routing {
    private double resolution;
    private List<Zone> zones;
    private short[][] data;
    private Dimension dimension;
    private List<Edge> path;
}
