package se.tortevio.web.service.navigator;

import java.util.Set;

import se.tortevio.esl.usermanagement.models.Permission;
import se.tortevio.license.LicenseFeature;

/**
 * Common view of groups and pages so that the navigator tree can be built recursively from either.
 */
public interface PricerNavigatorItem {

    /**
     * Get name of the navigator item.
     * @return name
     */
    public String getName();

    /**
     * Get name property.
     * @return name property
     */
    public String getNameProperty();

    /**
     * Get href if item has page.
     * @return href or null.
     */
    public String getHref();

    /**
     * Get needed license features. If the set contains more than one license feature then
     * any one of them is enough to access this page.
     * @return set of license features
     */
    public Set<LicenseFeature> getLicenseFeatures();

    /**
     * Get children belonging to the item if any.
     * @return children
     */
    public PricerNavigatorItem[] getChildPages();

    /**
     * Get required permission to access page that is associated with this navigator item if any.
     * @return required permission or null
     */
    public Permission getRequiredPermission();
}
