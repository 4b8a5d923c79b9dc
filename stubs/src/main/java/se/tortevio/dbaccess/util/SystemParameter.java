// Stand-in for the ESL server's system parameter store: typed values in memory, starting at their
// defaults; an update parses the text by the parameter's type. A blank registration key is refused.
package se.tortevio.dbaccess.util;

import java.util.EnumMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.serverapi.exception.SystemParameterValidationException;

@Component
public class SystemParameter {

    private final Map<SystemParameters, Object> values = new EnumMap<>(SystemParameters.class);

    public SystemParameter() {
        for (SystemParameters parameter : SystemParameters.values()) {
            if (parameter.getDefaultValue() != null) {
                values.put(parameter, parameter.getDefaultValue());
            }
        }
    }

    public synchronized Map<SystemParameters, Object> getSystemParameters() {
        return new EnumMap<>(values);
    }

    public synchronized void update(SystemParameters parameter, String value) {
        if (parameter == SystemParameters.REGISTRATION_KEY && value.trim().isEmpty()) {
            throw new SystemParameterValidationException("A registration key is needed.");
        }
        Object type = parameter.getDefaultValue();
        if (type instanceof Boolean) {
            values.put(parameter, Boolean.valueOf(value));
        } else if (type instanceof Integer) {
            values.put(parameter, Integer.valueOf(value.trim()));
        } else if (type instanceof Long) {
            values.put(parameter, Long.valueOf(value.trim()));
        } else {
            values.put(parameter, value);
        }
    }
}
