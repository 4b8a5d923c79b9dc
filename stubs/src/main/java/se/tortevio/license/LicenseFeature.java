// Stand-in for the ESL server's licence features.
package se.tortevio.license;

public enum LicenseFeature {
    FEATURE_CENTRAL_MONITOR, FEATURE_CLICK_AND_COLLECT, FEATURE_NFC_PRODUCT_INFO, FEATURE_PRICE_AUTOMATION,
    FEATURE_PRODUCT_FINDER, FEATURE_SHOPPER_GUIDANCE, FEATURE_SMART_POSTER, FEATURE_TASK_MANAGEMENT,
    HIDDEN_FEATURE_CLOUD_REGISTRATION, HIDDEN_FEATURE_GEO_MAP, HIDDEN_FEATURE_GEO_MAP_CLOUD, HIDDEN_FEATURE_UPDATE_SPEED;

    public boolean isHidden() {
        return name().startsWith("HIDDEN_");
    }

    public String getMsgProperty() {
        return "license.feature." + name();
    }
}
