/*
 * Renders one store floor as a raster at four pixels per metre with a one-pixel margin. The area
 * inside the boundary is drawn white, buffered obstacles are drawn black, and a flood fill from
 * the floor's entrance then blackens every white pixel it cannot reach, so only the area connected
 * to the entrance stays walkable. navigationZones splits that walkable area into randomly coloured
 * zones using flood fills capped in size, links neighbouring zones both ways, and asks
 * RoutePlanningService for a path from the entrance to the exit. During one navigationZones call,
 * the usedColors map ties each zone colour to its id and is shared by every fill.
 */
package se.tortevio.web.service;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.ConstructorProperties;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.geo.GeoFloor;
import se.tortevio.basesupport.pojo.geo.GeoStore;
import se.tortevio.basesupport.pojo.geo.GeoStorePolygon;
import se.tortevio.basesupport.pojo.geo.GeoStorePosition;
import se.tortevio.basesupport.pojo.geo.routing.Edge;
import se.tortevio.basesupport.pojo.geo.routing.Zone;
import se.tortevio.esl.geo.GeoStoreService;
import se.tortevio.web.service.routeplanning.EntranceExitPositionException;
import se.tortevio.web.service.routeplanning.NoRouteFoundException;
import se.tortevio.web.service.routeplanning.RoutePlanningService;
import se.tortevio.web.service.routeplanning.Vertex;

@Service
public class GeoNavigationService {
    private static final Logger log = LogManager.getLogger(GeoNavigationService.class);

    // The store maps are bit maps with resolution 1m / RESOLUTION = 0.25m
    // which means that each pixel represents a 0.25x0.25m square.
    static final int RESOLUTION = 4;

    private final RoutePlanningService routePlanningService;

    private final GeoStoreService geoStoreService;

    @Autowired
    public GeoNavigationService(RoutePlanningService routePlanningService,
                                GeoStoreService geoStoreService) {
        this.routePlanningService = routePlanningService;
        this.geoStoreService = geoStoreService;
    }

    /**
     * The store is loaded again on each call; a loading failure reaches the caller as a
     * RuntimeException.
     */
    public BufferedImage navigationGrid(int floor, boolean transparent) throws EntranceExitPositionException {
        GeoStore geoStore = getGeoStore();

        return getNavigationGrid(floor, transparent, geoStore);
    }

    private GeoStore getGeoStore() {
        try {
            return geoStoreService.loadGeoStore(false).getGeoStore();
        } catch (Exception e) {
            log.error("L52729 : Failed to generate navigation grid.", e);
            throw new RuntimeException("Failed to generate navigation grid.", e);
        }
    }

    private void floodFillHoles(BufferedImage image, GeoStorePosition exit, GeoStorePosition entrance, Rectangle2D r, boolean transparent) throws EntranceExitPositionException {
        // Maps store coordinates to pixels: the x offset from the bounding box is scaled by 4,
        // plus 1 for the margin, and y is flipped because image rows grow downward; e.g. box x
        // from 10, y from 5, height 20, and position (12.5, 15) gives pixel (11, 41).
        Point entrancePoint = new Point(1+(int)Math.round((entrance.getX() - r.getX()) * RESOLUTION), 1+(int)Math.round((r.getHeight() - (entrance.getY() - r.getY())) * RESOLUTION));
        Point exitPoint = new Point(1+(int)Math.round((exit.getX() - r.getX()) * RESOLUTION), 1+(int)Math.round((r.getHeight() - (exit.getY() - r.getY())) * RESOLUTION));

        LinkedList<Point> points = new LinkedList<>();
        points.add(entrancePoint);

        int entranceColor, exitColor;

        try {
            entranceColor = image.getRGB(entrancePoint.x, entrancePoint.y);
            exitColor = image.getRGB(exitPoint.x, exitPoint.y);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new EntranceExitPositionException("Not allowed to place entrance or exit outside boundary");
        }

        // This must match the fill in drawStoreBoundary: transparent white 0x00FFFFFF or opaque
        // white 0xFFFFFFFF.
        int walkableColor = transparent ? 0x00FFFFFF : Color.WHITE.getRGB();

        if (entranceColor != walkableColor || exitColor != walkableColor) {
            throw new EntranceExitPositionException("Not allowed to place entrances or exits inside obstacle");
        }

        // A breadth-first fill with 8-neighbour connectivity, so diagonal steps count as
        // connected; painting visited pixels green stops them being queued twice, and out-of-image
        // points are discarded when popped.
        while (!points.isEmpty()) {
            entrancePoint = points.pop();
            if (entrancePoint.x >= 0 && entrancePoint.y >= 0 && entrancePoint.x < image.getWidth() && entrancePoint.y < image.getHeight()) {
                int rgb = image.getRGB(entrancePoint.x, entrancePoint.y);
                if (rgb == walkableColor) {
                    image.setRGB(entrancePoint.x, entrancePoint.y, Color.GREEN.getRGB());
                    points.add(new Point(entrancePoint.x-1, entrancePoint.y-1));
                    points.add(new Point(entrancePoint.x-1, entrancePoint.y+1));
                    points.add(new Point(entrancePoint.x+1, entrancePoint.y-1));
                    points.add(new Point(entrancePoint.x+1, entrancePoint.y+1));
                    points.add(new Point(entrancePoint.x-1, entrancePoint.y));
                    points.add(new Point(entrancePoint.x+1, entrancePoint.y));
                    points.add(new Point(entrancePoint.x, entrancePoint.y-1));
                    points.add(new Point(entrancePoint.x, entrancePoint.y+1));
                }
            }
        }

        // Walkable pixels the fill never reached become obstacles, and green ones return to the
        // walkable colour.
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                if (rgb == walkableColor) { // we haven't visited this pixel, i.e. it is a hole
                    image.setRGB(x, y, Color.BLACK.getRGB());
                } else if (rgb == Color.GREEN.getRGB()) {
                    image.setRGB(x, y, walkableColor);
                }
            }
        }
    }

    BufferedImage getNavigationGrid(int floor, boolean transparent, GeoStore geoStore) throws EntranceExitPositionException {
        // The entrance and exit are the first ones listed for this floor. A floor without both is
        // refused as an illegal position.
        GeoFloor geoFloor = geoStore.getFloors().get(floor);
        GeoStorePolygon boundary = geoFloor.getFloorBoundary();
        Rectangle2D r = boundary.boundingBox();
        // A 12.3 m wide box gives ceil(49.2) = 50 pixels; the +2 leaves a one-pixel black margin
        // on each side, which is why every mapped coordinate adds 1.
        int w = (int)Math.ceil(r.getWidth() * RESOLUTION);
        int h = (int)Math.ceil(r.getHeight() * RESOLUTION);
        BufferedImage image = new BufferedImage(w+2, h+2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = (Graphics2D)image.getGraphics();
        graphics.setColor(Color.BLACK);
        // Black marks blocked pixels, so everything outside the boundary stays blocked.
        graphics.fillRect(0, 0, w+2, h+2);
        drawStoreBoundary(boundary, r, graphics, transparent);
        // Obstacles are drawn after the boundary so they overwrite the walkable fill.
        drawObstacles(geoFloor.getFloorObstacles(), geoStore.getPolygonBuffering(), r, graphics);

        // if entrance and exit in "holes" we have to add the floor they are assigned to!
        GeoStorePosition entrance = null, exit = null;
        for (GeoStorePosition e : geoStore.getStoreEntrances()) {
            if (e.getFloor() == floor) {
                entrance = e;
                break;
            }
        }

        for (GeoStorePosition e : geoStore.getStoreExits()) {
            if (e.getFloor() == floor) {
                exit = e;
                break;
            }
        }

        if (entrance == null || exit == null) {
            throw new EntranceExitPositionException("Each floor needs an entrance and an exit");
        }
        // Arguments are passed in floodFillHoles' own order, exit before entrance.
        floodFillHoles(image, exit, entrance, r, transparent);
        return image;
    }

    private void drawObstacles(List<GeoStorePolygon> floorObstacles, float buffering, Rectangle2D r, Graphics2D graphics) {
        // in order to buffer the obstacles with polygon buffering we create JTS polygons
        // instead of doing it on our own
        GeometryFactory geometryFactory = new GeometryFactory();
        for (GeoStorePolygon obstacle : floorObstacles) {
            List<Coordinate> coordinates = obstacle.getPolygon().stream()
                    .map(position -> new Coordinate(1+Math.round((position.getX() - r.getX()) * RESOLUTION), 1+Math.round((r.getHeight() - (position.getY() - r.getY())) * RESOLUTION)))
                    .collect(Collectors.toList());
            // The first coordinate is repeated because a JTS LinearRing must be closed.
            coordinates.add(coordinates.get(0));
            CoordinateSequence points = new CoordinateArraySequence(coordinates.toArray(new Coordinate[0]));
            LinearRing shell = new LinearRing(points, geometryFactory);
            Polygon polygon = new Polygon(shell, null, geometryFactory);
            // The buffering is scaled into pixels, so a buffering of 0.5 grows the obstacle by
            // 2.0.
            Geometry g  = polygon.buffer(RESOLUTION * buffering);
            java.awt.Polygon awtPolygon = new java.awt.Polygon();
            // The buffered outline's coordinates are rounded to whole pixels for the AWT polygon.
            for (Coordinate c : g.getCoordinates()) {
                awtPolygon.addPoint((int)Math.round(c.x), (int)Math.round(c.y));
            }
            graphics.setColor(Color.BLACK);
            graphics.fillPolygon(awtPolygon);
        }
    }

    private void drawStoreBoundary(GeoStorePolygon boundary, Rectangle2D r, Graphics2D graphics, boolean transparent) {
        java.awt.Polygon polygon = new java.awt.Polygon();
        for (GeoStorePosition position : boundary.getPolygon()) {
            polygon.addPoint(1+ (int)Math.round((position.getX() - r.getMinX()) * RESOLUTION), 1+(int)Math.round((r.getHeight() - (position.getY() - r.getMinY())) * RESOLUTION));
        }
        // SRC replaces pixels together with their alpha; with SRC_OVER a fully transparent white
        // would leave the black underneath. SRC_OVER is restored afterwards so obstacles blend
        // normally.
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
        Color c = new Color(1.0f, 1.0f, 1.0f, transparent ? 0.0f : 1.0f);
        graphics.setColor(c);
        graphics.fillPolygon(polygon);
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
    }

    public NavigationZones navigationZones(int floor, boolean imageOnly) throws NoRouteFoundException, EntranceExitPositionException {
        GeoStore geoStore = getGeoStore();
        // The grid is always opaque here, because the zone fill and the walkable count compare
        // against opaque Color.WHITE.
        BufferedImage image = getNavigationGrid(floor, false, geoStore);

        Map<Short, Zone> zones = new HashMap<>();

        Map<Integer, Short> usedColors = new HashMap<>();
        // Zones cover at least 1/100 of the walkable pixels; the default 25 * 4 * 4 = 400 pixels
        // is 25 m² at 0.25 m pixels. With 60000 walkable pixels, the minimum of 600 replaces 400.
        int minZoneSize = getWalkableStoreSize(image)/MAX_ZONES;
        int zoneSize = ZONE_SIZE * RESOLUTION * RESOLUTION;
        zoneSize = zoneSize < minZoneSize ? minZoneSize : zoneSize;

        // Every pixel is tried as a seed; seeds that are not white (already zoned or blocked)
        // return null.
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Zone zone = floodFill(image, new Point(x, y), zoneSize, usedColors);
                if (zone != null) {
                    zones.put(zone.getId(), zone);
                }
            }
        }

        NavigationZones ret;
        if (imageOnly) {
            ret = new NavigationZones(image, null, null);
        } else {
            for (Zone zone : zones.values()) {
                // A zone only records the zones filled before it, so this adds the back-links; its
                // own id, recorded when its fill meets its own colour, must be removed after the
                // forEach, which also re-adds it.
                zone.getNeighbours().forEach(n -> zones.get(n).getNeighbours().add(zone.getId()));
                zone.getNeighbours().remove(zone.getId());
            }

            GeoFloor geoFloor = geoStore.getFloors().get(floor);
            GeoStorePolygon boundary = geoFloor.getFloorBoundary();
            Rectangle2D r = boundary.boundingBox();

            // Like the grid, routing uses the first entrance and exit of this floor, which the grid
            // above has found.
            GeoStorePosition entrancePosition = geoStore.getStoreEntrances().stream().filter(e -> e.getFloor() == floor).findFirst().get();
            // The id -1 lies outside the 1-based range that getColor gives zones.
            Vertex entrance = new Vertex((short)-1, 1+(int)Math.round((entrancePosition.getX() - r.getMinX()) * RESOLUTION), 1+(int)Math.round((r.getHeight() - (entrancePosition.getY() - r.getMinY())) * RESOLUTION));

            GeoStorePosition exitPosition = geoStore.getStoreExits().stream().filter(e -> e.getFloor() == floor).findFirst().get();
            Vertex exit = new Vertex((short)-1, 1+(int)Math.round((exitPosition.getX() - r.getMinX()) * RESOLUTION), 1+(int)Math.round((r.getHeight() - (exitPosition.getY() - r.getMinY())) * RESOLUTION));

            // The image passed on is the zone-coloured one.
            List<Edge> path = routePlanningService.createRoute(image, zones.values(), entrance, exit);
            ret = new NavigationZones(image, zones.values(), path);
        }

        return ret;
    }

    /**
     * Counts opaque white pixels; it runs before any zone fill, since filling recolours white.
     */
    private int getWalkableStoreSize(BufferedImage image) {
        int walkableStoreSize = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                if (rgb == Color.WHITE.getRGB()) {
                    walkableStoreSize++;
                }
            }
        }
        return walkableStoreSize;
    }

    private static final int ZONE_SIZE=25;
    private static final int MAX_ZONES=100;

    /**
     * Fills at most zoneSize white pixels from the seed; once i reaches zoneSize, the rest of the
     * queue is drained without effect, and the leftover white pixels are taken by later seeds. A
     * colour is picked only when the first white pixel is found, and zone-coloured pixels met at
     * the edge are recorded as neighbours, including the zone's own colour.
     */
    private Zone floodFill(BufferedImage image, Point point, int zoneSize, Map<Integer, Short> usedColors) {
        Set<Short> neighbourZones = new HashSet<>();
        LinkedList<Point> points = new LinkedList<>();
        points.add(point);
        LinkedList<Point> usedPoints = new LinkedList<>();
        Color color = null;
        int i = 0;
        while (!points.isEmpty()) {
            point = points.pop();
            if (point.x >= 0 && point.y >= 0 && point.x < image.getWidth() && point.y < image.getHeight() && i < zoneSize) {
                int rgb = image.getRGB(point.x, point.y);
                if (rgb == Color.WHITE.getRGB()) {
                    i++;
                    if (color == null) {
                        color = getColor(usedColors);
                    }
                    image.setRGB(point.x, point.y, color.getRGB());
                    usedPoints.add(point);
                    points.add(new Point(point.x-1, point.y-1));
                    points.add(new Point(point.x-1, point.y+1));
                    points.add(new Point(point.x+1, point.y-1));
                    points.add(new Point(point.x+1, point.y+1));
                    points.add(new Point(point.x-1, point.y));
                    points.add(new Point(point.x+1, point.y));
                    points.add(new Point(point.x, point.y-1));
                    points.add(new Point(point.x, point.y+1));
                } else if (usedColors.containsKey(rgb)) {
                    neighbourZones.add(usedColors.get(rgb));
                }
            }
        }

        // Zero means the seed was not white, so no colour was used.
        if (i == 0) {
            return null;
        } else {
            // The centre is the mean pixel position, truncated: points (1,1), (2,1) and (2,2) give
            // (1,1).
            int x = usedPoints.stream().collect(Collectors.averagingDouble(p -> p.getX())).intValue();
            int y = usedPoints.stream().collect(Collectors.averagingDouble(p -> p.getY())).intValue();
            return new Zone(usedColors.get(color.getRGB()), color.getRGB(), i, new Point(x, y), neighbourZones);
        }
    }

    private Color getColor(Map<Integer, Short> usedColors) {
        Color c;
        do {
            // The value stays below 0xFFFFFF, so opaque white is never picked; duplicates are
            // redrawn. Ids count up from 1 in creation order, and the short cast would wrap past
            // 32767.
            c = new Color((int)(Math.random()*0xFFFFFF));
        } while (usedColors.containsKey(c.getRGB()));
        usedColors.put(c.getRGB(), (short)(usedColors.size()+1));
        return c;
    }

    @Data
    public static class NavigationZones {
        private BufferedImage image;
        private Collection<Zone> zones;
        private List<Edge> optimalPath;

        @ConstructorProperties({"image", "zones", "optimalPath"})
        public NavigationZones(BufferedImage image, Collection<Zone> zones, List<Edge> optimalPath) {
            this.image = image;
            this.zones = zones;
            this.optimalPath = optimalPath;
        }
    }
}
