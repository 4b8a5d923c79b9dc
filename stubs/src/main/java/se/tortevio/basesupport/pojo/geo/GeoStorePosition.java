// Stand-in for the ESL server's store map position: metres on a floor.
package se.tortevio.basesupport.pojo.geo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GeoStorePosition {
    private double x;
    private double y;
    private int floor;
}
