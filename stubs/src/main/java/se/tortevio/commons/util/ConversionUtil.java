// Stand-in for the ESL server's conversions of shapes and positions to the text they are stored as
// (JSON), and of that text back to the JSON a page reads.
package se.tortevio.commons.util;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import se.tortevio.commons.shapes.Polygon;
import se.tortevio.commons.shapes.Position;

public class ConversionUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String convertShape(Polygon shape) throws JsonProcessingException {
        return MAPPER.writeValueAsString(shape);
    }

    public static String convertPosition(Position position) throws JsonProcessingException {
        return MAPPER.writeValueAsString(position);
    }

    public static String restoreString(String stored) throws IOException {
        return stored == null ? null : MAPPER.readTree(stored).toString();
    }
}
