/*
 * A Jackson ObjectMapper that registers PointSerializer, DimensionSerializer and
 * SystemParameterSerializer in one module at construction, so every instance uses them.
 */
package se.tortevio.web.util;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

public class PricerObjectMapper extends ObjectMapper {

    public PricerObjectMapper() {
        SimpleModule module = new SimpleModule("PricerObjectMapper", new Version(1, 0, 0, null ));
        module.addSerializer(new PointSerializer());
        module.addSerializer(new DimensionSerializer());
        module.addSerializer(new SystemParameterSerializer());
        registerModule(module);
    }

}
