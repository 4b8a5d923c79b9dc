/*
 * Merges UI settings stored on the server with the built-in defaults in UiConfigurationEnum, and
 * writes changes back. The server list is fetched once and cached under cacheLock, and
 * updateConfiguration clears the cache after saving. Entries are matched by a "CATEGORY|key"
 * string. Server entries are RemoteUiConfig objects whose default value is set to the matching
 * enum constant when read.
 */
package se.tortevio.web.service;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.commons.web.UiConfiguration;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.commons.web.UiConfigurationType;
import se.tortevio.r3_3.remote.web.RemoteUiConfig;

@Service("UIConfigurationServiceWeb")
public class UiConfigurationService {
  private static final Logger log = LogManager.getLogger(UiConfigurationService.class);
  /**
   * Set in the constructor; getInstance returns null until the bean has been constructed.
   */
  private static UiConfigurationService instance;

  private String applicationHome;

  private List<UiConfiguration> cache;
  private final Object cacheLock = new Object();
  private final se.tortevio.webserver.UiConfigurationService uiConfigurationService;

  @Autowired
  public UiConfigurationService(ServletContext servletContext, se.tortevio.webserver.UiConfigurationService uiConfigurationService) {
    // getRealPath may return null when the path cannot be translated to a real file path.
    applicationHome = servletContext.getRealPath("");
    this.uiConfigurationService = uiConfigurationService;
    log.debug("D100011 : Application Home for WebGUI Application :" + this.applicationHome);
    instance = this;
  }

  public static UiConfigurationService getInstance() {
    return instance;
  }

  /**
   * Retrieves UI configuration
   *
   * @param uiConfiguration enum id:ed configuration
   */
  public List<String> getConfigurationValue(UiConfigurationEnum uiConfiguration) {
    return this.getConfiguration(uiConfiguration).getValue();
  }

  public UiConfiguration getConfiguration(UiConfigurationEnum uiConfiguration) {
    // Read default configuration
    Map<String, UiConfiguration> defaultConfiguration = new HashMap<>();
    for (UiConfiguration uiConf : UiConfigurationEnum.values()) {
      String key = getKey(uiConf);
      defaultConfiguration.put(key, uiConf);
    }

    // Update using configuration from server
    try {
      List<UiConfiguration> configurations = getCachedUiConfiguration();
      for (UiConfiguration uiConf : configurations) {
        // The first server entry with the same category and key wins, and it gets the enum
        // constant with that key as its default value.
        if (uiConf.getCategory() == uiConfiguration.getCategory() && uiConf.getKey().equals(uiConfiguration.getKey())) {
          String key = getKey(uiConf);

          ((RemoteUiConfig) uiConf).setDefaultValue(defaultConfiguration.get(key));

          return uiConf;
        }
      }
    } catch (RemoteException e) {
      // A failed fetch leaves the cache null, so the next call tries the server again, while this
      // call falls back to the enum default.
      log.error("E70094 : getUiConfiguration failed ", e);
    }

    return uiConfiguration;
  }
  /**
   * Retrieves UI configuration
   *
   * @param uiConfiguration configuration object with key set
   * @return UI configuration value
   */
  public String[] getConfigurationValueArray(UiConfigurationEnum uiConfiguration) {
    List<String> valueList = this.getConfiguration(uiConfiguration).getValue();
    return valueList.toArray(new String[valueList.size()]);
  }

  public int getConfigurationInt(UiConfigurationEnum uiConfiguration) {
    // Only the first value is used; an empty list throws IndexOutOfBoundsException, and a
    // non-numeric value throws NumberFormatException.
    return Integer.parseInt(this.getConfigurationValue(uiConfiguration).get(0));
  }
  public boolean getConfigurationBoolean(UiConfigurationEnum uiConfiguration) {
    // Gives true only for "true" in any letter case; "yes" gives false.
    return Boolean.parseBoolean(this.getConfigurationValue(uiConfiguration).get(0));

  }
  public String getConfigurationString(UiConfigurationEnum uiConfiguration) {
    return this.getConfigurationValue(uiConfiguration).get(0);
  }

  /**
   * Retrieves UI configuration with type == MAP
   *
   * @param uiConfiguration configuration object with key set
   * @return Map of values, or <code>null</code>
   */
  public Map<String, String> getConfigurationMap(UiConfigurationEnum uiConfiguration) {
    // Check type
    if (((UiConfigurationEnum) uiConfiguration.getDefaultValue()).getType() == UiConfigurationType.MAP) {
      // Read as array
      String[] values = getConfigurationValueArray(uiConfiguration);

      // Convert to map
      if (values.length % 2 == 0) {
        // Values alternate key and value, so ["a","1","b","2"] becomes {a=1, b=2}; an odd count or
        // a non-MAP type gives null.
        Map<String, String> valueMap = new HashMap<>();
        for (int i = 0; i < values.length; i += 2) {
          valueMap.put(values[i], values[i + 1]);
        }

        return valueMap;
      }
    }

    // No map
    return null;
  }

  public void updateConfiguration(List<? extends UiConfiguration> configuration) {
    // Read default configuration
    Map<String, UiConfiguration> defaultConfigurations = new HashMap<>();
    for (UiConfiguration uiConf : UiConfigurationEnum.values()) {
      String key = getKey(uiConf);
      defaultConfigurations.put(key, uiConf);
    }

    // Retrieve current configuration to send into server
    Map<String, UiConfiguration> currentConfiguration = new HashMap<>();
    // Carries over every server setting that differs from its default, so settings missing from
    // the submitted list are saved again rather than dropped.
    for (UiConfiguration uiConf : this.getConfiguration()) {
      UiConfiguration defaultConfiguration = defaultConfigurations.get(getKey(uiConf));
      if (!defaultConfiguration.getValue().equals(uiConf.getValue())) {
        currentConfiguration.put(getKey(uiConf), new RemoteUiConfig(uiConf));
      }
    }

    // Filter and add changes configurations
    List<UiConfiguration> changed = new ArrayList<>();
    for (UiConfiguration uiConf : configuration) {
      // Entries without a category are skipped, so they neither count as changes nor remove
      // anything from the carried-over map.
      if (uiConf.getCategory() == null) {
        continue;
      }

      UiConfiguration defaultConfiguration = defaultConfigurations.get(getKey(uiConf));
      // A submitted value equal to the default is not saved, and removing its carried-over copy
      // below resets it to the default.
      if (!defaultConfiguration.getValue().equals(uiConf.getValue())) {
        // Blank items are stripped only after the comparison, so a value that differs from the
        // default only by empty strings still counts as changed.
        uiConf = this.removeEmptyItems(uiConf, (UiConfigurationEnum) defaultConfiguration);
        changed.add(uiConf);
      }

      //Remove from previous configuration if sent
      currentConfiguration.remove(getKey(uiConf));
    }

    // Add rest to not destroy
    changed.addAll(currentConfiguration.values());

    // Send data
    uiConfigurationService.saveUiConfiguration(changed);
    // Since the configuration is cached on this service it has to be flushed whenever changed.
    this.clearCachedUiConfiguration();
  }

  /**
   * Returns one entry per enum constant, in enum order. This is the server entry when one exists,
   * otherwise the constant itself. Server keys unknown to the enum are left out.
   */
  public List<UiConfiguration> getConfiguration() {
    Map<String, UiConfiguration> serverConfigurationMap = new HashMap<>();

    try {
      List<UiConfiguration> serverConfiguration = this.getCachedUiConfiguration();
      for (UiConfiguration conf : serverConfiguration) {
        serverConfigurationMap.put(getKey(conf), conf);
      }
    } catch (RemoteException e) {
      log.error("E70096 : getUiConfiguration failed ", e);
    }

    // Return configurations from server with default data
    List<UiConfiguration> configuration = new LinkedList<>();
    for (UiConfiguration uiConf : UiConfigurationEnum.values()) {
      UiConfiguration conf = serverConfigurationMap.get(getKey(uiConf));

      if (conf == null) {
        conf = uiConf;
      } else {
        ((RemoteUiConfig) conf).setDefaultValue(uiConf);
      }

      configuration.add(conf);
    }

    return configuration;
  }

  private String getKey(UiConfiguration uiConf) {
    // A category named GENERAL and the key "x" give "GENERAL|x".
    return uiConf.getCategory().name() + "|" + uiConf.getKey();
  }

  private List<UiConfiguration> getCachedUiConfiguration() throws RemoteException {
    synchronized (cacheLock) {
      // Callers get the cached list itself, shared until it is cleared.
      if (cache == null) {
        cache = uiConfigurationService.getUiConfiguration();
      }
      return cache;
    }
  }

  private void clearCachedUiConfiguration() {
    synchronized (cacheLock) {
      cache = null;
    }
  }

  private UiConfiguration removeEmptyItems(UiConfiguration uiConf, UiConfigurationEnum defaultUiConf) {
    UiConfigurationType type = defaultUiConf.getType();
    if (type.equals(UiConfigurationType.MAP)) {
      // Walks the pairs from the end so that removals do not shift pairs still to be checked. For
      // ["a","1","",""] it checks indices 3 and 2, removes both, then checks 1 and 0. A pair is
      // dropped only when both its items are empty.
      for (int i = uiConf.getValue().size() - 1; i > 0; i -= 2) {
        List<String> values = uiConf.getValue();
        if (values.get(i).equals("") && values.get(i - 1).equals("")) {
          uiConf.getValue().remove(i);
          uiConf.getValue().remove(i - 1);
        }
      }
    } else {
      // For other types, every empty string is removed, wherever it sits in the list.
      uiConf.getValue().removeAll(Collections.singleton(""));
    }

    return uiConf;
  }

  public String getApplicationHome() {
    return applicationHome;
  }
}
