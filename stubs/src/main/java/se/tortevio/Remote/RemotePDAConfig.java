// Stand-in for the ESL server's configuration of the handheld app: the item properties it shows
// and edits, its menu logo, the property it presents a label by, geo linking, fingerprint login,
// the search flash duration and the language.
package se.tortevio.Remote;

import java.util.Comparator;
import java.util.TreeSet;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
public class RemotePDAConfig {

    private TreeSet<ConfigItemProperty> configItemProperties = new TreeSet<>();
    private ConfigMenu configMenu = new ConfigMenu();
    private ConfigPresentation configPresentation = new ConfigPresentation();
    private ConfigLink configLink = new ConfigLink();
    private ConfigFingerprint configFingerprint = new ConfigFingerprint();
    private int searchFlashDuration = 8;
    private String language = "C";

    @Data
    @AllArgsConstructor
    public static class ConfigItemProperty implements Comparable<ConfigItemProperty> {
        private String property;
        private boolean visible;
        private boolean editable;
        private boolean useLimitedValues;
        private String limitedValues;
        private int order;
        private boolean visibleInSearch;

        @Override
        public int compareTo(ConfigItemProperty other) {
            return Comparator.comparingInt(ConfigItemProperty::getOrder).thenComparing(ConfigItemProperty::getProperty).compare(this, other);
        }
    }

    @Data
    public static class ConfigMenu {
        public enum LogoMode { NONE, DEFAULT, CUSTOM }

        private LogoMode logoMode = LogoMode.DEFAULT;
        private int customLogoId;
    }

    @Data
    public static class ConfigPresentation {
        public enum PropertyMode { ITEM_PROPERTY, ESL_PROPERTY }

        private PropertyMode propertyMode = PropertyMode.ITEM_PROPERTY;
        private String property;
    }

    @Data
    public static class ConfigLink {
        public enum GeoLinkMode { OFF, OPTIONAL, REQUIRED }

        private GeoLinkMode geoLinkMode = GeoLinkMode.OFF;
        private String transformation;
    }

    @Data
    public static class ConfigFingerprint {
        public enum FingerprintMode { OFF, OPTIONAL, REQUIRED }

        private FingerprintMode fingerprintMode = FingerprintMode.OFF;
    }
}
