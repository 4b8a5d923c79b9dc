// Stand-in for the ESL server's UI configuration defaults: each setting with its category, key,
// type and default values.
package se.tortevio.commons.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum UiConfigurationEnum implements UiConfiguration {
    BARCODE_CONFIRMATION(Category.LINK, "barcodeConfirmation", UiConfigurationType.STRING, "OFF"),
    BARCODE_LINKS(Category.SEARCH, "barcodeLinks", UiConfigurationType.MAP),
    CUSTOMER_LOGO(Category.GENERAL, "customerLogo", UiConfigurationType.STRING, "customer_logo.png"),
    DEFAULT_BATCH_NAME_PREFIX(Category.PRINT, "defaultBatchNamePrefix", UiConfigurationType.STRING, "Batch"),
    DEFAULT_BATCH_NAME_SUFFIX(Category.PRINT, "defaultBatchNameSuffix", UiConfigurationType.STRING, "yyyyMMdd_HHmm"),
    DEFAULT_LOGIN_LANGUAGE(Category.GENERAL, "defaultLoginLanguage", UiConfigurationType.STRING, ""),
    DISABLE_ITEM_VALIDATION(Category.LINK, "disableItemValidation", UiConfigurationType.BOOLEAN, "false"),
    ENABLE_REFRESH_DM_SCREEN(Category.GENERAL, "enableRefreshDmScreen", UiConfigurationType.BOOLEAN, "false"),
    ITEMINFO_PRINT_TARGET(Category.PRINT, "itemInfoPrintTarget", UiConfigurationType.STRING, "NewOverlay"),
    LINK_PRESS_COMPULSORY(Category.LINK, "linkPressCompulsory", UiConfigurationType.BOOLEAN, "false"),
    LOCATIONS(Category.LINK, "locations", UiConfigurationType.LIST),
    PRICE_FORMATTING(Category.GENERAL, "priceFormatting", UiConfigurationType.BOOLEAN, "false"),
    PRINTER_VISIBLE(Category.PRINT, "printerVisible", UiConfigurationType.BOOLEAN, "true"),
    SEARCH_REMOVE(Category.SEARCH, "searchRemove", UiConfigurationType.LIST),
    SESSION_TIMEOUT(Category.GENERAL, "sessionTimeout", UiConfigurationType.INTEGER, "1800"),
    SOUND(Category.LINK, "sound", UiConfigurationType.BOOLEAN, "false"),
    STORE_DRAWING(Category.GENERAL, "storeDrawing", UiConfigurationType.STRING, "store_drawing.png"),
    TRUNCATE_LEADING_ZEROS(Category.LINK, "truncateLeadingZeros", UiConfigurationType.BOOLEAN, "false");

    private final Category category;
    private final String key;
    private final UiConfigurationType type;
    private final List<String> value;

    UiConfigurationEnum(Category category, String key, UiConfigurationType type, String... value) {
        this.category = category;
        this.key = key;
        this.type = type;
        this.value = Arrays.asList(value);
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public List<String> getValue() {
        return new ArrayList<>(value);
    }

    @Override
    public UiConfiguration getDefaultValue() {
        return this;
    }

    public UiConfigurationType getType() {
        return type;
    }
}
