/*
 * Spring component that gives static access to UI settings: the server's version map, the
 * configured price field list and the PRICER_HOME folder. The constructor stores the instance in a
 * static field so non-Spring code can call getInstance once the context has started; before that,
 * getInstance returns null. A failed version lookup is logged and yields null. The home folder is
 * resolved on first use and then reused.
 */
package se.tortevio.web.util;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.beans.VersionInfoBean;
import se.tortevio.util.VersionUtilInternal;
import se.tortevio.web.service.SystemParametersService;

@Component
public class WebInstoreUIConfig {
    private static final Logger log = LogManager.getLogger(WebInstoreUIConfig.class);
    /**
     * Declared volatile so that a thread calling getInstance sees the reference written by the
     * constructor on another thread.
     */
    private static volatile WebInstoreUIConfig instance;

    private SystemParametersService systemParametersService;
    private VersionUtilInternal versionUtil;

    private File pricerHome;

    @Autowired
    private WebInstoreUIConfig(SystemParametersService systemParametersService, VersionUtilInternal versionUtil) {
        instance = this;
        this.systemParametersService = systemParametersService;
        this.versionUtil = versionUtil;
    }

    public static WebInstoreUIConfig getInstance() {
        return instance;
    }

    public VersionInfoBean getVersionInfoBean() {
        try {
            Map<String, String> versions = versionUtil.getVersionInfo().getAllVersions();
            return new VersionInfoBean(versions);
        } catch (Exception e) {
            log.error("E100306 : Failed to fetch versions from server! " + e.getMessage(), e);
            // Callers must handle null here; the error is logged with its stack trace instead of
            // being propagated.
            return null;
        }

    }

    public List<String> getPriceFields() {
        String priceFieldsStr = (String) systemParametersService.getSystemParameter(SystemParameters.PRICE_FIELDS);
        // Splits the parameter on commas without trimming, so "a, b" gives "a" and " b". A null
        // parameter value throws, and the returned list is fixed-size.
        return Arrays.asList(priceFieldsStr.split(","));
    }

    public File getPricerHome() {
        // This lazy fill is unsynchronized, so concurrent first calls may each resolve the folder.
        if (pricerHome == null) {
            pricerHome = R3ServerFileUtil.R3Folder.PRICER_HOME.getFolder();
        }
        return pricerHome;
    }
}
