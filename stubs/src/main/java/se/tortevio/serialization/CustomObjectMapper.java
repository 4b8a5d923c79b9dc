// Stand-in for the ESL server's JSON mapper: writes points and sizes by their fields, {"x":1,"y":2}
// and {"width":3,"height":4}.
package se.tortevio.serialization;

import java.awt.Dimension;
import java.awt.Point;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.databind.ObjectMapper;

public class CustomObjectMapper extends ObjectMapper {

    @JsonAutoDetect(fieldVisibility = Visibility.PUBLIC_ONLY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
    private abstract static class FieldsOnly {
    }

    public CustomObjectMapper() {
        addMixIn(Point.class, FieldsOnly.class);
        addMixIn(Dimension.class, FieldsOnly.class);
    }
}
