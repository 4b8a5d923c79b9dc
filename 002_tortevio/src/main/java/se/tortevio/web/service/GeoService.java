/*
 * Saves, loads and publishes a store's geographic layout through the geo store service, passing
 * false to load the draft copy and true to load the published one. Saving first asks the
 * navigation service for a grid on every floor index, so a grid-building failure stops the save.
 * Publishing saves, computes navigation zones for floor 0, turns them into a zone-id grid,
 * attaches that routing to the store and saves again.
 */
package se.tortevio.web.service;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.geo.GeoStore;
import se.tortevio.basesupport.pojo.geo.GeoStoreWrapper;
import se.tortevio.basesupport.pojo.geo.routing.Routing;
import se.tortevio.basesupport.pojo.geo.routing.Zone;
import se.tortevio.esl.geo.GeoStoreService;
import se.tortevio.web.service.routeplanning.EntranceExitPositionException;
import se.tortevio.web.service.routeplanning.NoRouteFoundException;

@Service
public class GeoService {

    private static final Logger log = LogManager.getLogger(GeoService.class);

    private final GeoNavigationService navigationService;
    private final GeoStoreService geoStoreService;
    private final GeoNavigationService geoNavigationService;

    @Autowired
    public GeoService( GeoNavigationService navigationService,
                       GeoStoreService geoStoreService,
                       GeoNavigationService geoNavigationService ) {
        this.navigationService = navigationService;
        this.geoStoreService = geoStoreService;
        this.geoNavigationService = geoNavigationService;
    }


    /**
     * Grid building runs before saving, so an EntranceExitPositionException from any floor leaves
     * the store unsaved.
     */
    public GeoStoreWrapper saveStore( GeoStore store ) throws EntranceExitPositionException {
        for (int i = 0; i < store.getFloors().size(); i++) {
            geoNavigationService.getNavigationGrid( i, false, store );
        }
        return geoStoreService.saveGeoStore( new GeoStoreWrapper(store) );
    }


    public GeoStoreWrapper loadStore() {
        return geoStoreService.loadGeoStore( false );
    }


    public GeoStoreWrapper loadPublishedStore() {
        return geoStoreService.loadGeoStore( true );
    }


    /**
     * The store is written twice: once without routing through saveStore, then again with the
     * routing set. Only floor 0's zones feed the routing.
     */
    public GeoStoreWrapper publishStore( final GeoStore store ) throws NoRouteFoundException, EntranceExitPositionException {

        saveStore( store );

        final GeoNavigationService.NavigationZones zones = navigationService.navigationZones( 0, false );
        final Routing routing = getRouting( zones );

        store.setRouting( routing );

        return geoStoreService.saveGeoStore( new GeoStoreWrapper(store) );
    }


    /**
     * Each pixel's RGB value is looked up in the zone colour map, and unmatched colours get 0.
     * Collectors.toMap throws IllegalStateException if two zones share an RGB value.
     */
    private Routing getRouting( GeoNavigationService.NavigationZones navigationZones ) {

        final Map<Integer,Short> colorToZone = navigationZones.getZones().stream().collect( Collectors.toMap( Zone::getRgb, Zone::getId ) );

        final BufferedImage image = navigationZones.getImage();

        // The grid is indexed [y][x] while the loops run x outermost. For a 3-wide, 2-high image
        // this gives short[2][3], and pixel (x=2, y=1) lands in data[1][2].
        short data[][] = new short[ image.getHeight() ][ image.getWidth() ];

        for( int i = 0; i < image.getWidth(); i++ ) {
            for( int j = 0; j < image.getHeight(); j++ ) {
                final int color = image.getRGB( i, j );
                data[ j ][ i ] = colorToZone.containsKey( color ) ? colorToZone.get( color ) : (short) 0;
            }
        }

        return new Routing(
                GeoNavigationService.RESOLUTION, new ArrayList<>( navigationZones.getZones() ), data,
                new Dimension( image.getWidth(), image.getHeight() ), navigationZones.getOptimalPath()
        );
    }


    /**
     * For example, floor 1 and layer "walls" give "store-image-floor-1-walls.png".
     */
    public String getStoreImageName( int floor, String layer ) {
        return "store-image-floor-" + floor + "-" + layer + ".png";
    }


}
