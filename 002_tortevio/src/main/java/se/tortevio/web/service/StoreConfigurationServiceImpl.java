/*
 * Adapts the store-information backend for the web layer and links it to the system parameters. A
 * read always comes back with a non-empty business-hours list, so callers can show one row per
 * day. A failed read is logged and becomes null. Saving writes the store record first, and only
 * then copies its statistics flag into the STATISTICS_ENABLED system parameter, so a failed save
 * leaves that parameter as it was. Whether a store counts as registered is decided from four
 * address fields of a fresh read.
 */
package se.tortevio.web.service;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.jpa.entity.storeinformation.StoreBusinessHours;
import se.tortevio.jpa.entity.storeinformation.StoreInformation;
import se.tortevio.storeinformation.StoreInformationService;

@Service
public class StoreConfigurationServiceImpl implements StoreConfigurationService {
  private static final Logger log = LogManager.getLogger(StoreConfigurationServiceImpl.class);
  private final SystemParametersService systemParametersService;
  private final StoreInformationService storeInformationService;

  @Autowired
  public StoreConfigurationServiceImpl(SystemParametersService systemParametersService, StoreInformationService storeInformationService) {
    this.systemParametersService = systemParametersService;
    this.storeInformationService = storeInformationService;
  }

  @Override
  public StoreInformation getStoreInformation() {
    StoreInformation storeInformation;
    try {
      storeInformation = storeInformationService.getStoreInformation();
    } catch (Exception e) {
      log.error("L44524 : Error when getting store information: ", e);
      return null;
    }
    // When the backend gives no business hours or an empty list, one entry per Day value is built
    // with both other constructor arguments null, so the form always has a full week to fill in.
    if (null == storeInformation.getBusinessHours() || storeInformation.getBusinessHours().size() <= 0) {
      List<StoreBusinessHours> storeBusinessHours = new ArrayList<>();
      Arrays.asList(StoreBusinessHours.Day.values())
              .forEach(d -> storeBusinessHours.add(new StoreBusinessHours(d, null, null)));
      storeInformation.setBusinessHours(storeBusinessHours);
    }
    return storeInformation;
  }

  @Override
  public void saveStoreInformation(StoreInformation storeInformation) throws RemoteException {
    try {
      storeInformationService.saveStoreInformation(storeInformation);
    } catch (Exception e) {
      log.error("L44380 : Problem when saving store information.", e);
      // The cause is only logged and not attached, so callers see just this message.
      throw new RemoteException("Failed to save Store Information");
    }
    // Reached only after a successful save, since the throw above leaves the method first.
    systemParametersService.setSystemParameter(SystemParameters.STATISTICS_ENABLED, Boolean.toString(storeInformation.isStatisticsEnabled()));
  }

  @Override
  public boolean hasRegisteredStoreInformation() {
    // getStoreInformation returns null when the read fails, and then none is registered.
    StoreInformation storeInformation = getStoreInformation();
    if (storeInformation == null) {
      return false;
    }
    String storeName = storeInformation.getStoreName();
    String zipCode = storeInformation.getZipCode();
    String city = storeInformation.getCity();
    String country = storeInformation.getCountry();
    // If any of the four fields is null or blank after trimming, the store is not registered; a
    // city of "  " gives false.
    if (null == storeName || storeName.trim().isEmpty() ||
            null == zipCode || zipCode.trim().isEmpty() ||
            null == city || city.trim().isEmpty() ||
            null == country || country.trim().isEmpty()) {
      return false;
    }
    return true;
  }

}
