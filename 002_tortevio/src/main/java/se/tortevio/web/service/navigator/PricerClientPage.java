/*
 * Lists every page the navigator can link to, each with a message key for its label, a URL path,
 * the license features that unlock it and the permission needed to open it. Pages are the leaves
 * of the tree built from PricerClientGroup, so one page may sit under several groups. Declaration
 * order matters beyond display: the start-page fallback walks these constants in order and returns
 * the first one the user may open. A user's stored start page is matched against these constant
 * names by valueOf, so renaming a constant sends users who stored the old name to the fallback.
 */
package se.tortevio.web.service.navigator;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import se.tortevio.esl.usermanagement.models.Permission;
import se.tortevio.license.LicenseFeature;

/**
 * Jackson serializes this enum as a JSON object built from its getter properties instead of a bare
 * constant name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum PricerClientPage implements PricerNavigatorItem {

    /**
     * First in declaration order, so this is the fallback start page for any user holding
     * PAGE_STATUS_SIMPLE.
     */
    PAGE_STATUS_SIMPLE("action.statusSimple", "/control/status/simple", null, Permission.PAGE_STATUS_SIMPLE),
    /**
     * Each price automation page needs FEATURE_PRICE_AUTOMATION; a null set, as on PAGE_SEARCH,
     * means no license is needed.
     */
    PAGE_LINK_ESL("action.linkESL", "/control/linkPL", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_PRICE_AUTOMATION)), Permission.PAGE_LINK_ESL),
    PAGE_UNLINK_ESL("action.unlinkESL", "/control/unLinkPL", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_PRICE_AUTOMATION)), Permission.PAGE_UNLINK_ESL),
    PAGE_LINK_ITEM_BATCH("action.linkItemBatch", "/control/linkItemBatch", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_PRICE_AUTOMATION)), Permission.PAGE_LINK_ITEM_BATCH),
    PAGE_REPORTS("action.reports", "/control/Reports", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_PRICE_AUTOMATION)), Permission.PAGE_REPORTS),
    PAGE_MANAGE_IR_KEY("action.manageIRKey", "/control/a/irkey", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_PRICE_AUTOMATION)), Permission.PAGE_MANAGE_IR_KEY),
    PAGE_ESL_CONFIG("action.eslConfig", "/control/ecc", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_PRICE_AUTOMATION)), Permission.PAGE_ESL_CONFIG),
    PAGE_SEARCH("task.search", "/control/Search", null, Permission.PAGE_SEARCH),

    PAGE_BATCH_PRINT("action.printNew", "/control/printOverlay", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_PRICE_AUTOMATION)), Permission.PAGE_BATCH_PRINT),
    PAGE_SINGLE_PRINT("action.printSingle", "/control/SinglePrint", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_PRICE_AUTOMATION)), Permission.PAGE_SINGLE_PRINT),
    PAGE_BATCH_REPRINT("action.printBatches", "/control/PrintBatches", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_PRICE_AUTOMATION)), Permission.PAGE_BATCH_REPRINT),
    /**
     * Unlicensed, unlike the other print pages, so it still shows under
     * SOLUTION_SYSTEM_CONFIGURATION when price automation is not licensed.
     */
    PAGE_PRINT_CONFIG("action.printConfig", "/control/printConfiguration", null, Permission.PAGE_PRINT_CONFIG),

    PAGE_PICKING("action.pickLists", "/control/pickList", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_CLICK_AND_COLLECT)), Permission.PAGE_PICKING),
    PAGE_MERCHANDISING("action.merchandising", "/control/merchandisingGuidance", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_TASK_MANAGEMENT)), Permission.PAGE_MERCHANDISING),

    PAGE_POSTERS("action.posters", "/control/posterList", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_SMART_POSTER)), Permission.PAGE_POSTERS),
    PAGE_POSTER_CONFIG("action.posterConfiguration", "/control/posterTemplateList", new HashSet<>(Arrays.asList(LicenseFeature.FEATURE_SMART_POSTER)), Permission.PAGE_POSTER_CONFIG),

    /**
     * These HIDDEN_ features gate the two pages in every group that lists them, in addition to
     * that group's own license.
     */
    PAGE_CLOUD_CONFIG("action.cloudConfig", "/control/cloud-registration", new HashSet<>(Arrays.asList(LicenseFeature.HIDDEN_FEATURE_CLOUD_REGISTRATION)), Permission.PAGE_CLOUD_CONFIG),
    PAGE_GEO_CONFIG("action.geoConfig", "/control/geo/editor", new HashSet<>(Arrays.asList(LicenseFeature.HIDDEN_FEATURE_GEO_MAP)), Permission.PAGE_GEO_CONFIG),

    /**
     * Pages from here on need no license; only their permission governs the hasPermission flag and
     * the start-page choice.
     */
    PAGE_ADVANCED("action.advanced", "/control/a/advanced-utility", null, Permission.PAGE_ADVANCED),
    PAGE_BACKUP("action.backup", "/control/backup", null, Permission.PAGE_BACKUP),
    PAGE_CONFIGURATION_EXPORT("action.configExport", "/control/prcStart", null, Permission.PAGE_CONFIGURATION_EXPORT),
    PAGE_VERSIONS("action.versions", "/control/a/version", null, Permission.PAGE_VERSIONS),
    PAGE_VIEW_LOGS("action.viewLogs", "/control/ViewLogs", null, Permission.PAGE_VIEW_LOGS),
    PAGE_INFRASTRUCTURE("action.infra", "/control/infra", null, Permission.PAGE_INFRASTRUCTURE),
    PAGE_ITEM_CONFIG("action.itemConfig", "/control/itemProperties", null, Permission.PAGE_ITEM_CONFIG),
    PAGE_JOB_CONFIG("action.jobConfig", "/control/job/overview", null, Permission.PAGE_JOB_CONFIG),
    PAGE_PDA_CONFIG("action.pdaConfig", "/control/pdaConfiguration", null, Permission.PAGE_PDA_CONFIG),
    PAGE_STORE_CONFIG("action.storeConfiguration", "/control/StoreConfiguration", null, Permission.PAGE_STORE_CONFIG),
    PAGE_TEXT_ADAPTER("action.textAdapterConfig", "/control/TextFileAdapterConfig", null, Permission.PAGE_TEXT_ADAPTER),
    /**
     * Gated by ROLE_USER_MANAGEMENT rather than by a PAGE_ permission like the others.
     */
    PAGE_USER_MANAGEMENT("action.userManagement", "/control/a/user-management", null, Permission.ROLE_USER_MANAGEMENT),
    PAGE_WEB_PAGE_CONFIG("action.webPageConfig", "/control/websettings/page/LinkPL", null, Permission.PAGE_WEB_PAGE_CONFIG),

    PAGE_GENERAL_SETTINGS("action.generalSettings", "/control/generalsettings", null, Permission.PAGE_GENERAL_SETTINGS),
    PAGE_GLOBAL_PARAMETERS("action.globalParameters", "/control/globalparameters", null, Permission.PAGE_GLOBAL_PARAMETERS),
    PAGE_LANGUAGES("action.language", "/control/language", null, Permission.PAGE_LANGUAGES),
    PAGE_LICENSE("action.license", "/control/license", null, Permission.PAGE_LICENSE),
    PAGE_LOG_SETTINGS("action.logSettings", "/control/log", null, Permission.PAGE_LOG_SETTINGS),
    PAGE_SYSTEM_PARAMETERS("action.systemParameters", "/control/a/system-parameters", null, Permission.PAGE_SYSTEM_PARAMETERS),

    /**
     * Has no license set, so it shows under SOLUTION_GROUP_SHOPPER and
     * SOLUTION_GROUP_PRODUCT_FINDER whenever that group is itself licensed.
     */
    PAGE_ARTICLE_GROUPS("action.articleGroups", "/control/article-groups", null, Permission.PAGE_ARTICLE_GROUPS);

    private final String nameProperty;
    private final String href;
    /**
     * Null for unrestricted pages; when several features are listed, any one of them suffices.
     */
    private final Set<LicenseFeature> licenseFeatures;
    /**
     * Set for every constant above, so each page's hasPermission flag reflects a real permission
     * check.
     */
    private final Permission requiredPermission;

    @Override
    public final String getName() {
        // The constant name is used in navigator ids after the parent's name and is what a stored
        // start page must match.
        return this.name();
    }

    @Override
    public final PricerNavigatorItem[] getChildPages() {
        // Pages are leaves, so this null makes the navigator write no children field.
        return null;
    }

    /**
     * The page argument becomes the href. It is non-empty for every constant, so each page writes
     * an href field and has its permission checked.
     */
    private PricerClientPage(String nameProperty, String page, Set<LicenseFeature> licenseFeatures, Permission requiredPermission) {
        this.nameProperty = nameProperty;
        this.href = page;
        this.licenseFeatures = licenseFeatures;
        this.requiredPermission = requiredPermission;
    }

    @Override
    public String getNameProperty() {
        return nameProperty;
    }

    @Override
    public String getHref() {
        return href;
    }

    @Override
    public Set<LicenseFeature> getLicenseFeatures() {
        return licenseFeatures;
    }

    @Override
    public Permission getRequiredPermission() {
        return requiredPermission;
    }
}
