/*
 * A Jackson serializer that writes a java.awt.Point as an object holding only its integer x and y
 * fields.
 */
package se.tortevio.web.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.awt.Point;
import java.io.IOException;

/**
 * Writes a Point as {"x": x, "y": y}.
 */
class PointSerializer extends JsonSerializer<Point> {

    @Override
    public void serialize(Point value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeStartObject();
        jgen.writeNumberField("x", value.x);
        jgen.writeNumberField("y", value.y);
        jgen.writeEndObject();
    }

    @Override
    public Class<Point> handledType() {
        // handledType tells Jackson which type this serializer serves, so it can be added to a
        // module without naming Point again.
        return Point.class;
    }

}
