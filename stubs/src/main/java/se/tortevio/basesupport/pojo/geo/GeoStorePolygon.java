// Stand-in for the ESL server's store map polygon: its corners in metres.
package se.tortevio.basesupport.pojo.geo;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class GeoStorePolygon {
    private List<GeoStorePosition> polygon = new ArrayList<>();

    public Rectangle2D boundingBox() {
        double minX = polygon.stream().mapToDouble(GeoStorePosition::getX).min().orElse(0);
        double minY = polygon.stream().mapToDouble(GeoStorePosition::getY).min().orElse(0);
        double maxX = polygon.stream().mapToDouble(GeoStorePosition::getX).max().orElse(0);
        double maxY = polygon.stream().mapToDouble(GeoStorePosition::getY).max().orElse(0);
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }
}
