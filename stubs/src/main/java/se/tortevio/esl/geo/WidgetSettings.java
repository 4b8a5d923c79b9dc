// Stand-in for the ESL server's settings of the store map widget, taken from a store map.
package se.tortevio.esl.geo;

import lombok.Getter;
import se.tortevio.basesupport.pojo.geo.GeoStore;

@Getter
public class WidgetSettings {
    private final int floors;
    private final boolean navigation;
    private final int zones;

    public WidgetSettings(GeoStore store) {
        floors = store.getFloors().size();
        navigation = store.getRouting() != null;
        zones = navigation ? store.getRouting().getZones().size() : 0;
    }
}
