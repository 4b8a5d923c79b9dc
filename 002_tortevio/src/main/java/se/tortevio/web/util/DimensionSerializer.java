/*
 * Writes a java.awt.Dimension as a JSON object holding only its width and height; for example, 640
 * by 480 becomes {"width":640,"height":480}.
 */
package se.tortevio.web.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.awt.Dimension;
import java.io.IOException;

class DimensionSerializer extends JsonSerializer<Dimension> {

    @Override
    public void serialize(Dimension value, JsonGenerator jgen, SerializerProvider provider) throws IOException,
            JsonProcessingException {
        jgen.writeStartObject();
        jgen.writeNumberField("width", value.width);
        jgen.writeNumberField("height", value.height);
        jgen.writeEndObject();
    }

    @Override
    public Class<Dimension> handledType() {
        return Dimension.class;
    }

}
