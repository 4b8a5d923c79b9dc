// Stand-in for the ESL server's store map: floors, obstacle buffering in metres, entrances, exits
// and, once published, the routing.
package se.tortevio.basesupport.pojo.geo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import se.tortevio.basesupport.pojo.geo.routing.Routing;

@Data
public class GeoStore {
    private List<GeoFloor> floors = new ArrayList<>();
    private float polygonBuffering;
    private List<GeoStorePosition> storeEntrances = new ArrayList<>();
    private List<GeoStorePosition> storeExits = new ArrayList<>();
    private Routing routing;
    private List<GeoTransformation> transformations = new ArrayList<>();
}
