// Stand-in for the ESL server's system parameter definitions: each parameter with its key, typed
// default value and description.
package se.tortevio.basesupport.util;

public enum SystemParameters {
    AUTO_PRINT_BATCH_PREFIX("print.auto.batch.prefix", "AUTO", "Name prefix of automatically created print batches", Subsystem.PRINT),
    AUTO_PRINT_BATCH_SUFFIX("print.auto.batch.suffix", "", "Name suffix of automatically created print batches", Subsystem.PRINT),
    AUTO_PRINT_PFI_PRINT("print.auto.pfi", false, "Print the stickers of each imported price file", Subsystem.PRINT),
    CHAIN_UUID("chain.uuid", "", "Chain id", Subsystem.SERVER),
    CLOUD_REGISTRATION("cloud.registration", "", "User name the server is registered with in the cloud", Subsystem.SERVER),
    CREATE_CHANGED_STICKERS_BATCH("print.changed.batch", false, "Create a print batch of the changed stickers", Subsystem.PRINT),
    CUSTOMER_ACCESS_SERVER("customer.access.server", System.getProperty("tortevio.customerAccessServer", "http://localhost:8080/cas"), "Address of the customer access server", Subsystem.SERVER),
    DEFAULT_LOGIN_DOMAIN("login.domain.default", null, "Login domain used when none is chosen", Subsystem.SERVER),
    ESL_SECURITY_LEVEL("esl.security.level", 0, "ESL security level", Subsystem.ESL),
    IMPORT_PRINT_BATCH_COPY_NUM_EXIST("print.import.copies.exist", false, "Imported batch lines hold a number of copies", Subsystem.PRINT),
    IMPORT_PRINT_BATCH_COPY_NUM_LENGTH("print.import.copies.length", 0, "Length of the number of copies in an imported batch line", Subsystem.PRINT),
    IMPORT_PRINT_BATCH_COPY_NUM_START_POS("print.import.copies.start", 14, "Start of the number of copies in an imported batch line", Subsystem.PRINT),
    IMPORT_PRINT_BATCH_ITEM_LENGTH("print.import.item.length", 13, "Length of the item id in an imported batch line", Subsystem.PRINT),
    IMPORT_PRINT_BATCH_ITEM_START_POS("print.import.item.start", 1, "Start of the item id in an imported batch line", Subsystem.PRINT),
    INFRA_MAX_NO_TRX("infra.max.trx", 16, "Most transceivers a base station may have", Subsystem.INFRASTRUCTURE),
    ITEM_MUST_EXIST("link.item.must.exist", true, "An item must exist before it is linked", Subsystem.ESL),
    LOCAL_IP_ADDRESS("server.local.ip", System.getProperty("tortevio.localIp", "127.0.0.1"), "The server's address in the store network", Subsystem.SERVER),
    LOGS_LIFE_TIME("logs.life.time", 30, "Days alerts and logs are kept", Subsystem.SERVER),
    PFI_PRINT_BATCH_PREFIX("print.pfi.batch.prefix", "PFI", "Name prefix of price file print batches", Subsystem.PRINT),
    PFI_PRINT_BATCH_SUFFIX("print.pfi.batch.suffix", "", "Name suffix of price file print batches", Subsystem.PRINT),
    PRICE_FIELDS("item.price.fields", "PRICE", "Item properties that hold prices, comma separated", Subsystem.ESL),
    REGISTRATION_KEY("esl.registration.key", "", "ESL security registration key", Subsystem.ESL),
    REMEMBER_ME_AUTHENTICATION("login.remember.me", true, "Offer remember me at login", Subsystem.SERVER),
    ROUTE_PLANNING_DURATION("route.planning.duration", 5L, "Seconds a route is planned at most", Subsystem.SERVER),
    ROUTE_PLANNING_EXIT_UNIMPROVED_DURATION("route.planning.unimproved", 1L, "Seconds without a better route before planning stops", Subsystem.SERVER),
    SECURITY_REGISTRATION("esl.security.registration", "", "User name of the ESL security registration", Subsystem.ESL),
    SHOW_OVERLAY_STATUS("print.show.status", false, "Show the print status of stickers", Subsystem.PRINT),
    SHOW_VIEW_SMARTTAG_ENABLE("smarttag.enable", false, "SmartTag ESLs are in use", Subsystem.ESL),
    STATISTICS_ENABLED("statistics.enabled", false, "Send usage statistics", Subsystem.SERVER),
    STORE_NAME("store.name", "Store", "Name of the store", Subsystem.SERVER),
    STORE_UUID("store.uuid", "", "Store id", Subsystem.SERVER);

    public enum Subsystem {
        SERVER, ESL, PRINT, INFRASTRUCTURE
    }

    public enum ServerRestartRequired {
        YES, NO
    }

    private final String key;
    private final Object defaultValue;
    private final String description;
    private final Subsystem subsystem;

    SystemParameters(String key, Object defaultValue, String description, Subsystem subsystem) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.description = description;
        this.subsystem = subsystem;
    }

    public String getKey() {
        return key;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public Subsystem getSubsystem() {
        return subsystem;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isAdvanced() {
        return false;
    }

    public ServerRestartRequired restartRequired() {
        return ServerRestartRequired.NO;
    }
}
