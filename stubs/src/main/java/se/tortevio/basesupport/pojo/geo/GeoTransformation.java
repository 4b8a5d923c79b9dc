// Stand-in for the ESL server's named transformation of store map coordinates.
package se.tortevio.basesupport.pojo.geo;

import lombok.Data;

@Data
public class GeoTransformation {
    private String name;
}
