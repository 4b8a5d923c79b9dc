// Stand-in for the ESL server's licence store. It always refuses: it holds no licence, grants no
// feature, and rejects every added licence as one it cannot decrypt.
package se.tortevio.license;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class LicenseService {

    public void checkForValidLicense() {
    }

    public Collection<LicenseKey> getAllActiveLicenseKeys() {
        return Collections.emptyList();
    }

    public Collection<LicenseKey> getAllNonActiveLicenseKeys() {
        return Collections.emptyList();
    }

    public Collection<LicenseKey> getAllInvalidLicenseKeys() {
        return Collections.emptyList();
    }

    public void removeLicense(Long licenseId) {
    }

    public void removeAllLicenses() {
    }

    public LicenseAddResponse addLicense(String licenseString) {
        return LicenseAddResponse.DECRYPTION_ERROR;
    }

    public long getFeatureValue(LicenseFeature feature) {
        return 0;
    }

    public Set<LicenseFeatureInfo> getLicenseFeatures() {
        return Collections.emptySet();
    }

    public LicenseKey getChainLicense() {
        return null;
    }

    public boolean hasFeature(LicenseFeature feature) {
        return false;
    }
}
