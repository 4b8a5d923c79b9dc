package se.tortevio.web.service;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.serverapi.exception.SystemParameterValidationException;

@Service
public class SystemParametersService {

  private static SystemParametersService instance = null;
  private final SystemParameter systemParameter;

  @Autowired
  public SystemParametersService(SystemParameter systemParameter) {
    this.systemParameter = systemParameter;
    // The static instance points at the most recently constructed bean, for callers outside
    // Spring; it stays null until Spring builds one.
    instance = this;
  }

  public static SystemParametersService getInstance() {
    return instance;
  }

  /**
   * Get the system parameter with selected name
   *
   * @param systemParameters system parameter to get
   * @return the system parameter object
   */
  public Object getSystemParameter(SystemParameters systemParameters) {
    Map<SystemParameters, Object> systemParameterMap = systemParameter.getSystemParameters();
    return systemParameterMap.get(systemParameters);
  }

  /**
   * Get the system parameter value
   *
   * @param systemParameters system parameter to get value of
   * @return the value of the system parameter
   */
  public Object getSystemParameterValue(SystemParameters systemParameters) {
    Map<SystemParameters, Object> systemParameterMap = systemParameter.getSystemParameters();
    Object value = systemParameterMap.get(systemParameters);
    // A value absent from the map (or stored as null) falls back to the parameter's own default,
    // unlike getSystemParameter, which returns null.
    return null != value ? value : systemParameters.getDefaultValue();
  }

  /**
   * Update or add system parameters to system parameter
   * @param param system parameter to set
   * @param value the value to set
   */
  public void setSystemParameter(SystemParameters param, String value) {
    try {
      systemParameter.update(param, value);
    } catch (SystemParameterValidationException e) {
      throw e;
    } catch (Exception e) {
      // Checked failures from update are wrapped so callers need no throws clause.
      throw new RuntimeException("Failed to set system parameter.", e);
    }
  }

}
