/*
 * Declares the navigator's solution groups and which pages, or nested groups, each contains.
 * Constants whose names start with SOLUTION_GROUP form the top level of the tree.
 * SOLUTION_GROUP_PRICE and SOLUTION_GROUP_PLATFORM hold the other SOLUTION_ constants as children,
 * and those in turn hold PricerClientPage constants. Groups carry no href and no permission, so
 * access inside a group is decided by each page. A group's license set only decides whether the
 * whole group, and everything under it, is shown; the order of a child array is the order the
 * navigator lists those children.
 */
package se.tortevio.web.service.navigator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import se.tortevio.esl.usermanagement.models.Permission;
import se.tortevio.license.LicenseFeature;

public enum PricerClientGroup implements PricerNavigatorItem {

    /**
     * With no license set, this group always appears. Its pages, however, mostly require
     * FEATURE_PRICE_AUTOMATION, so without that feature only PAGE_SEARCH remains under it.
     */
    SOLUTION_ESL_MANAGEMENT(
            "solution.eslManagement",
            null,
            new PricerNavigatorItem[]{
                PricerClientPage.PAGE_LINK_ESL,
                PricerClientPage.PAGE_UNLINK_ESL,
                PricerClientPage.PAGE_LINK_ITEM_BATCH,
                PricerClientPage.PAGE_REPORTS,
                PricerClientPage.PAGE_MANAGE_IR_KEY,
                PricerClientPage.PAGE_ESL_CONFIG,
                PricerClientPage.PAGE_SEARCH
            }
    ),

    /**
     * Without FEATURE_PRICE_AUTOMATION the whole group is hidden, including the unlicensed
     * PAGE_PRINT_CONFIG. That page still shows under SOLUTION_SYSTEM_CONFIGURATION.
     */
    SOLUTION_PRINT(
            "solution.print",
            new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_PRICE_AUTOMATION)),
            new PricerNavigatorItem[]{
                PricerClientPage.PAGE_BATCH_PRINT,
                PricerClientPage.PAGE_SINGLE_PRINT,
                PricerClientPage.PAGE_BATCH_REPRINT,
                PricerClientPage.PAGE_PRINT_CONFIG
            }
    ),

    SOLUTION_PRICE_POSTER(
            "solution.poster",
            new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_SMART_POSTER)),
            new PricerNavigatorItem[]{
                PricerClientPage.PAGE_POSTERS,
                PricerClientPage.PAGE_POSTER_CONFIG
            }
    ),

    SOLUTION_SYSTEM_ADMINISTRATION(
            "solution.systemAdmin",
            null,
            new PricerNavigatorItem[]{
                PricerClientPage.PAGE_ADVANCED,
                PricerClientPage.PAGE_BACKUP,
                PricerClientPage.PAGE_STATUS_SIMPLE,
                PricerClientPage.PAGE_USER_MANAGEMENT,
                PricerClientPage.PAGE_VERSIONS,
                PricerClientPage.PAGE_VIEW_LOGS
            }
    ),

    /**
     * PAGE_CLOUD_CONFIG, PAGE_GEO_CONFIG and PAGE_PRINT_CONFIG are also listed in other groups;
     * each occurrence gets its own id from the parent's name.
     */
    SOLUTION_SYSTEM_CONFIGURATION(
            "solution.systemConfig",
            null,
            new PricerNavigatorItem[]{
                PricerClientPage.PAGE_CLOUD_CONFIG,
                PricerClientPage.PAGE_CONFIGURATION_EXPORT,
                PricerClientPage.PAGE_GENERAL_SETTINGS,
                PricerClientPage.PAGE_GEO_CONFIG,
                PricerClientPage.PAGE_GLOBAL_PARAMETERS,
                PricerClientPage.PAGE_INFRASTRUCTURE,
                PricerClientPage.PAGE_ITEM_CONFIG,
                PricerClientPage.PAGE_JOB_CONFIG,
                PricerClientPage.PAGE_LANGUAGES,
                PricerClientPage.PAGE_LICENSE,
                PricerClientPage.PAGE_LOG_SETTINGS,
                PricerClientPage.PAGE_PRINT_CONFIG,
                PricerClientPage.PAGE_PDA_CONFIG,
                PricerClientPage.PAGE_STORE_CONFIG,
                PricerClientPage.PAGE_SYSTEM_PARAMETERS,
                PricerClientPage.PAGE_TEXT_ADAPTER,
                PricerClientPage.PAGE_WEB_PAGE_CONFIG
            }
    ),

    /**
     * Lists constants declared above it. Java rejects a forward reference to a later enum constant
     * in these arguments, so nested groups must stay declared before the group that lists them.
     */
    SOLUTION_GROUP_PRICE(
            "solutionGroup.price",
            null,
            new PricerNavigatorItem[]{
                SOLUTION_ESL_MANAGEMENT,
                SOLUTION_PRINT,
                SOLUTION_PRICE_POSTER
            }
    ),

    /**
     * Licenses are checked at every level. PAGE_GEO_CONFIG shows here only when
     * FEATURE_CLICK_AND_COLLECT and the page's own HIDDEN_FEATURE_GEO_MAP are both licensed.
     */
    SOLUTION_GROUP_CLICK_AND_COLLECT(
            "solutionGroup.clickAndCollect",
            new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_CLICK_AND_COLLECT)),
            new PricerNavigatorItem[]{
                PricerClientPage.PAGE_PICKING,
                PricerClientPage.PAGE_GEO_CONFIG
            }
    ),

    SOLUTION_GROUP_TASK_MANAGEMENT(
            "solutionGroup.taskManagement",
            new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_TASK_MANAGEMENT)),
            new PricerNavigatorItem[]{
                PricerClientPage.PAGE_MERCHANDISING,
                PricerClientPage.PAGE_GEO_CONFIG
            }
    ),

    SOLUTION_GROUP_SHOPPER(
            "solutionGroup.shopperGuidance",
            new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_SHOPPER_GUIDANCE)),
            new PricerNavigatorItem[]{
                PricerClientPage.PAGE_ARTICLE_GROUPS,
                PricerClientPage.PAGE_CLOUD_CONFIG
            }
    ),

    /**
     * Lists the same pages as SOLUTION_GROUP_SHOPPER. When both features are licensed, the pages
     * appear twice, under different ids.
     */
    SOLUTION_GROUP_PRODUCT_FINDER(
            "solutionGroup.productFinder",
            new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_PRODUCT_FINDER)),
            new PricerNavigatorItem[]{
                PricerClientPage.PAGE_ARTICLE_GROUPS,
                PricerClientPage.PAGE_CLOUD_CONFIG
            }
    ),

    SOLUTION_GROUP_NFC(
            "solutionGroup.nfc",
            new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_NFC_PRODUCT_INFO)),
            new PricerNavigatorItem[]{
                PricerClientPage.PAGE_CLOUD_CONFIG
            }
    ),

    /**
     * Carries no license set, so it always appears, and the pages beneath it are unlicensed except
     * PAGE_CLOUD_CONFIG.
     */
    SOLUTION_GROUP_PLATFORM(
            "solutionGroup.platform",
            null,
            new PricerNavigatorItem[]{
                SOLUTION_SYSTEM_ADMINISTRATION,
                SOLUTION_SYSTEM_CONFIGURATION
            }
    );

    /**
     * Message key resolved against the locale for the item's display text.
     */
    private final String nameProperty;
    /**
     * Null means unrestricted; otherwise any one listed feature is enough to show the group.
     */
    private final Set<LicenseFeature> licenseFeatures;
    /**
     * Non-empty for every constant above, so each group writes a children array, though license
     * filtering may empty it.
     */
    private final PricerNavigatorItem[] childPages;

    @Override
    public final String getName() {
        // The constant name is used in navigator ids, and its SOLUTION_GROUP prefix is what marks
        // a group as top level.
        return this.name();
    }

    @Override
    public final String getHref() {
        // A null href keeps the href field out of the JSON and makes the navigator report
        // hasPermission true.
        return null;
    }

    @Override
    public final Permission getRequiredPermission() {
        // Groups never restrict by permission; only their pages do.
        return null;
    }

    private PricerClientGroup(String nameProperty, Set<LicenseFeature> licenseFeatures, PricerNavigatorItem[] childPages) {
        this.nameProperty = nameProperty;
        this.licenseFeatures = licenseFeatures;
        this.childPages = childPages;
    }

    @Override
    public String getNameProperty() {
        return nameProperty;
    }

    @Override
    public Set<LicenseFeature> getLicenseFeatures() {
        return licenseFeatures;
    }

    @Override
    public PricerNavigatorItem[] getChildPages() {
        return childPages;
    }
}
