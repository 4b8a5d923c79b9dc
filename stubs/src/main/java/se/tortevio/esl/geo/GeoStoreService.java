// Stand-in for the ESL server's store map store: the working store map and the published one, in
// memory; both start empty.
package se.tortevio.esl.geo;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.geo.GeoStore;
import se.tortevio.basesupport.pojo.geo.GeoStoreWrapper;

@Service
public class GeoStoreService {

    private GeoStoreWrapper working = new GeoStoreWrapper(new GeoStore());
    private GeoStoreWrapper published = new GeoStoreWrapper(new GeoStore());

    public synchronized GeoStoreWrapper loadGeoStore(boolean published) {
        return published ? this.published : working;
    }

    /**
     * Saves the working store map. Saved again, now carrying its routing, it is published: the one
     * the store map widget shows.
     */
    public synchronized GeoStoreWrapper saveGeoStore(GeoStoreWrapper store) {
        if (store.getGeoStore() == working.getGeoStore() && store.getGeoStore().getRouting() != null) {
            published = store;
        }
        working = store;
        return store;
    }
}
