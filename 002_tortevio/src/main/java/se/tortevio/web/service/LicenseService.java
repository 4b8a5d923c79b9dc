/*
 * Contract for license handling. It covers checking licensed features and their values, listing
 * keys by state, adding, removing or requesting licenses, resetting the feature-cache time, and
 * reading the licensed update speed and chain licensee.
 */
package se.tortevio.web.service;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import se.tortevio.license.LicenseAddResponse;
import se.tortevio.license.LicenseFeature;
import se.tortevio.license.LicenseFeatureInfo;
import se.tortevio.license.LicenseKey;

public interface LicenseService {

	boolean hasFeature(LicenseFeature feature);
	long getFeatureValue(LicenseFeature feature);
	Set<LicenseFeatureInfo> getLicenseFeatures();

	Collection<LicenseKey> getAllActiveLicenseKeys();
	Collection<LicenseKey> getAllInactiveLicenseKeys();
	Collection<LicenseKey> getAllInvalidLicenseKeys();

	void removeLicense(Long licenseId);
	void removeAllLicenses();

	LicenseAddResponse addLicense(String licenseString);
	LicenseAddResponse requestStoreLicense();
	void resetLastFetchedLicenses();


	long getLicensedUpdateSpeed();

	/**
	 * Only this member declares RemoteException.
	 */
	String getChainLicensee() throws RemoteException;
}
