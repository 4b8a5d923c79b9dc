/*
 * Reads and writes global parameters by delegating to the server property service. On a write, the
 * checked constraint-violation exception is wrapped in an unchecked one.
 */
package se.tortevio.web.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.general.GlobalParameter;
import se.tortevio.global.ServerPropertyService;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;

@Service
public class GlobalParameterService {

    private final ServerPropertyService serverPropertyService;

    @Autowired
    public GlobalParameterService(ServerPropertyService serverPropertyService) {
        this.serverPropertyService = serverPropertyService;
    }

    public List<GlobalParameter> getGlobalParameters() {
        return serverPropertyService.getAllGlobalParameters();
    }

    /**
     * Callers see a constraint violation only as a RuntimeException, with the original exception
     * kept as its cause.
     */
    public void setGlobalParameters(List<GlobalParameter> globalParameters) {
        try {
            serverPropertyService.setGlobalParameters(globalParameters);
        } catch (ApiConstraintViolationException e) {
            throw new RuntimeException("Failed to set global parameters.", e);
        }
    }
}
