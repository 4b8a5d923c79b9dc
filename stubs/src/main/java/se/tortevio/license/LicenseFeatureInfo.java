// Stand-in for the ESL server's licensed feature with its value.
package se.tortevio.license;

import lombok.Value;

@Value
public class LicenseFeatureInfo {
    LicenseFeature feature;
    long value;
}
