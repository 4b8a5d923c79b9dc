// Stand-in for the ESL server's envelope of a stored store map.
package se.tortevio.basesupport.pojo.geo;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class GeoStoreWrapper {
    private final GeoStore geoStore;
}
