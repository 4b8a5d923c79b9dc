// Stand-in for the ESL server's store map floor: its outline and its obstacles.
package se.tortevio.basesupport.pojo.geo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class GeoFloor {
    private GeoStorePolygon floorBoundary;
    private List<GeoStorePolygon> floorObstacles = new ArrayList<>();
}
