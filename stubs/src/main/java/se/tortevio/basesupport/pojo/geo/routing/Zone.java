// Stand-in for the ESL server's routing zone: id, colour, size in pixels, centre and neighbour ids.
package se.tortevio.basesupport.pojo.geo.routing;

import java.awt.Point;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Zone {
    private short id;
    private int rgb;
    private int size;
    private Point center;
    private Set<Short> neighbours;
}
