/*
 * Wraps the core license service and caches its feature set for 24 hours. The cache and its fetch
 * time are reloaded when never fetched or older than 24 hours, and after each license add or
 * removal. Feature checks scan the cached set. A store license request fetches the license string
 * from the cloud API and adds it. Clearing the timestamp forces the next feature read to reload.
 */
package se.tortevio.web.service;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.error.PricerCloudCommunicationException;
import se.tortevio.esl.cloud.CloudApiService;
import se.tortevio.license.LicenseAddResponse;
import se.tortevio.license.LicenseFeature;
import se.tortevio.license.LicenseFeatureInfo;
import se.tortevio.license.LicenseKey;

@Service
public class LicenseServiceImpl implements LicenseService {

	private static final Logger log = LogManager.getLogger(LicenseServiceImpl.class);

	private final se.tortevio.license.LicenseService licenseService;
	private final CloudApiService cloudApiService;

	/**
	 * Null until the first load. It is always assigned together with lastFetchedLicenses, so a
	 * null timestamp means the set is reloaded before being read.
	 */
	private Set<LicenseFeatureInfo> licenseFeatures;
	private Date lastFetchedLicenses = null;


	@Autowired
	public LicenseServiceImpl(se.tortevio.license.LicenseService licenseService, CloudApiService cloudApiService) {
		this.licenseService = licenseService;
		this.cloudApiService = cloudApiService;
	}

	@Override
	public synchronized boolean hasFeature( LicenseFeature feature ) {
		return getLicenseFeatureInfo( feature ) != null;
	}

	@Override
	public synchronized long getFeatureValue( LicenseFeature feature ) {
		LicenseFeatureInfo licenseFeatureInfo = getLicenseFeatureInfo( feature );
		if (licenseFeatureInfo == null) {
			return 1;
		}
		return licenseFeatureInfo.getValue();
	}

	@Override
	public Set<LicenseFeatureInfo> getLicenseFeatures() {
		if (isFetchedLaterThan24HoursAgo()) {
			setLicenseFeatures();
		}
		return licenseFeatures;
	}

	@Override
	public Collection<LicenseKey> getAllActiveLicenseKeys() {
		licenseService.checkForValidLicense();
		return licenseService.getAllActiveLicenseKeys();
	}

	@Override
	public Collection<LicenseKey> getAllInactiveLicenseKeys() {
		return licenseService.getAllNonActiveLicenseKeys();
	}

	@Override
	public Collection<LicenseKey> getAllInvalidLicenseKeys() {
		return licenseService.getAllInvalidLicenseKeys();
	}

	@Override
	public void removeLicense(Long licenseId) {
		licenseService.removeLicense(licenseId);
		setLicenseFeatures();
	}

	@Override
	public void removeAllLicenses() {
		licenseService.removeAllLicenses();
		setLicenseFeatures();
	}

	@Override
	public LicenseAddResponse addLicense(String licenseString) {
		LicenseAddResponse licenseAddResponse = licenseService.addLicense(licenseString);
		setLicenseFeatures();
		return licenseAddResponse;
	}

	@Override
	public LicenseAddResponse requestStoreLicense() {
		try {
			String licenseString = cloudApiService.requestStoreLicense();
			return licenseService.addLicense(licenseString);
		} catch (PricerCloudCommunicationException e) {
			log.error("L44419 : Failed to get store license.", e);
			return LicenseAddResponse.SERVER_ERROR;
		}
	}

	@Override
	public void resetLastFetchedLicenses() {
		// Only the timestamp is cleared. The old feature set stays until the next feature read
		// reloads it.
		this.lastFetchedLicenses = null;
	}

	@Override
	public long getLicensedUpdateSpeed() {
		// Reads straight from the core service, not from the cached feature set.
		return licenseService.getFeatureValue(LicenseFeature.HIDDEN_FEATURE_UPDATE_SPEED);
	}

	private LicenseFeatureInfo getLicenseFeatureInfo(LicenseFeature feature) {
		if (isFetchedLaterThan24HoursAgo()) {
			setLicenseFeatures();
		}

		for (LicenseFeatureInfo licenseFeatureInfo : licenseFeatures) {
			if (licenseFeatureInfo.getFeature().equals(feature)) {
				return licenseFeatureInfo;
			}
		}
		return null;
	}

	/**
	 * Returns true when never fetched, or when now is strictly after fetch time plus 24 hours. For
	 * a fetch at 10:00, exactly 10:00 the next day returns false, and any later time returns true.
	 */
	private boolean isFetchedLaterThan24HoursAgo() {
		if (lastFetchedLicenses == null) {
			return true;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(lastFetchedLicenses);
		cal.add(Calendar.HOUR_OF_DAY, 24);

		Date now = Calendar.getInstance().getTime();
		return now.compareTo(cal.getTime()) > 0;
	}

	private void setLicenseFeatures() {
		licenseFeatures = licenseService.getLicenseFeatures();
		lastFetchedLicenses = Calendar.getInstance().getTime();
	}

	@Override
	public String getChainLicensee() throws RemoteException {
		try {
			LicenseKey chainLicense = licenseService.getChainLicense();
			if (chainLicense == null) {
				return null;
			}
			return chainLicense.getLicensee();
		} catch (Exception e) {
			log.error("L44468 : Failed to get chain license.", e);
			throw new RemoteException("Failed to get chain license.");
		}
	}
}
