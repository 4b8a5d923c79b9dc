// Stand-in for the ESL server's configuration export (PRC) settings: the parts of the server, the
// database tables and the files that an export file holds.
package se.tortevio.basesupport.pojo.prc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class PricerPrcConfiguration {

    public enum PrcType {
        CONFIGURATION, BACKUP
    }

    public enum ConfigChoice {
        ESL_CONFIG, POSTER_DESIGN, SYSTEM_CONFIG, ITEM_DATA, ESL_LINK_DATA, INFRA, HISTORY, LOGS, CHAIN_LICENSE, JOBS
    }

    /**
     * The built-in configurations, listed under their header names.
     */
    @Getter
    @AllArgsConstructor
    public enum PrcConfigName {
        FULL_SYSTEM_BACKUP("Full system backup", "FullSystemBackup", "All parts of the server", PrcType.BACKUP),
        CUSTOMER_CONFIGURATION("Customer configuration", "CustomerConfiguration", "The store's settings without items, links, history and logs", PrcType.CONFIGURATION);

        private final String headerName;
        private final String configName;
        private final String description;
        private final PrcType type;
    }

    private final String name;
    private final String description;
    private final PrcType type;
    private final List<ConfigChoice> choices;
    private final List<String> extraDbTables;
    private final List<File> extraFiles;

    public PricerPrcConfiguration(String name, String description, PrcType type) {
        this(name, description, type, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    public static PricerPrcConfiguration getFullBackupConfiguration(String name, String description) {
        return new PricerPrcConfiguration(name, description, PrcType.BACKUP, new ArrayList<>(Arrays.asList(ConfigChoice.values())), new ArrayList<>(), new ArrayList<>());
    }

    public static PricerPrcConfiguration getCustomerConfiguration(String name, String description) {
        return new PricerPrcConfiguration(name, description, PrcType.CONFIGURATION, new ArrayList<>(Arrays.asList(ConfigChoice.ESL_CONFIG,
                ConfigChoice.POSTER_DESIGN, ConfigChoice.SYSTEM_CONFIG, ConfigChoice.INFRA, ConfigChoice.JOBS)), new ArrayList<>(), new ArrayList<>());
    }

    public boolean isEslConfig() {
        return choices.contains(ConfigChoice.ESL_CONFIG);
    }

    public boolean isPosterDesign() {
        return choices.contains(ConfigChoice.POSTER_DESIGN);
    }

    public boolean isSystemConfig() {
        return choices.contains(ConfigChoice.SYSTEM_CONFIG);
    }

    public boolean isItemData() {
        return choices.contains(ConfigChoice.ITEM_DATA);
    }

    public boolean isEslLinkData() {
        return choices.contains(ConfigChoice.ESL_LINK_DATA);
    }

    public boolean isInfrastructure() {
        return choices.contains(ConfigChoice.INFRA);
    }

    public boolean isHistory() {
        return choices.contains(ConfigChoice.HISTORY);
    }

    public boolean isLogs() {
        return choices.contains(ConfigChoice.LOGS);
    }

    public boolean isChainLicense() {
        return choices.contains(ConfigChoice.CHAIN_LICENSE);
    }

    public boolean isJobs() {
        return choices.contains(ConfigChoice.JOBS);
    }
}
