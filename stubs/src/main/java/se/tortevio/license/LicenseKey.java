// Stand-in for the ESL server's licence key.
package se.tortevio.license;

import java.util.Date;
import java.util.Map;

import lombok.Data;

@Data
public class LicenseKey {
    private Long licenseId;
    private String licensee;
    private String storeId;
    private String chainId;
    private Date expiryDate;
    private Map<LicenseFeature, Long> licenseFeatures;
}
