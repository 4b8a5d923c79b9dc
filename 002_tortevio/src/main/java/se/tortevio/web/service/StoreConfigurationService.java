/*
 * Contract for reading and saving store information and for checking whether any has been
 * registered.
 */
package se.tortevio.web.service;

import java.rmi.RemoteException;

import se.tortevio.jpa.entity.storeinformation.StoreInformation;

public interface StoreConfigurationService {
  StoreInformation getStoreInformation();

  void saveStoreInformation(StoreInformation storeInfo) throws RemoteException;

  boolean hasRegisteredStoreInformation();
}
