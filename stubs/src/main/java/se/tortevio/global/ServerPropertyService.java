// Stand-in for the ESL server's global parameters: kept in memory, empty at start; a save replaces
// them all. An entry with a value but no key is refused; an entry with neither is left out.
package se.tortevio.global;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.general.GlobalParameter;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;

@Service
public class ServerPropertyService {

    private List<GlobalParameter> parameters = new ArrayList<>();

    public synchronized List<GlobalParameter> getAllGlobalParameters() {
        List<GlobalParameter> copy = new ArrayList<>();
        parameters.forEach(p -> copy.add(new GlobalParameter(p.getKey(), p.getValue())));
        return copy;
    }

    public synchronized void setGlobalParameters(List<GlobalParameter> globalParameters) throws ApiConstraintViolationException {
        List<GlobalParameter> saved = new ArrayList<>();
        for (GlobalParameter p : globalParameters) {
            if (p.getKey() == null || p.getKey().trim().isEmpty()) {
                if (p.getValue() != null && !p.getValue().isEmpty()) {
                    throw new ApiConstraintViolationException("A global parameter needs a key.");
                }
                continue;
            }
            saved.add(new GlobalParameter(p.getKey().trim(), p.getValue()));
        }
        parameters = saved;
    }
}
