/*
 * Writes a SystemParameters value as a flat JSON object containing its name(), key, default value,
 * description, subsystem name, and three boolean flags.
 */
package se.tortevio.web.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import se.tortevio.basesupport.util.SystemParameters;

public class SystemParameterSerializer extends JsonSerializer<SystemParameters> {

    @Override
    public void serialize(SystemParameters value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeStartObject();
        jsonGenerator.writeStringField("name", value.name());
        jsonGenerator.writeStringField("key", value.getKey());
        // writeObjectField lets the mapper choose the JSON type for the default value, so numbers,
        // booleans and strings keep their own form.
        jsonGenerator.writeObjectField("defaultValue", value.getDefaultValue());
        jsonGenerator.writeStringField("description", value.getDescription());
        jsonGenerator.writeStringField("subsystem", value.getSubsystem().name());
        jsonGenerator.writeBooleanField("hidden", value.isHidden());
        jsonGenerator.writeBooleanField("advanced", value.isAdvanced());
        // Reduces the restart setting to a boolean: true only for YES, and false for any other
        // value.
        jsonGenerator.writeBooleanField("serverRestartRequired", value.restartRequired() == SystemParameters.ServerRestartRequired.YES);
        jsonGenerator.writeEndObject();
    }

    @Override
    public Class<SystemParameters> handledType() {
        return SystemParameters.class;
    }

}
