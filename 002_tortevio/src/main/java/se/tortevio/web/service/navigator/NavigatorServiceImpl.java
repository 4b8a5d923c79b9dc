/*
 * Builds the navigator as a JSON array and picks a start page URL for a user. getNavigatorAsJson
 * streams through writeToOutputStream, which selects the top-level groups and passes each one to
 * writeNavigatorItem. That method recurses into child items, and the same generator is shared by
 * the whole walk. License features decide which items appear at all, while permissions only set
 * each item's hasPermission flag. getSafeStartPageUrl uses permissions only: it tries the user's
 * stored start page, then the pages in enum declaration order.
 */
package se.tortevio.web.service.navigator;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.esl.usermanagement.models.User;
import se.tortevio.license.LicenseFeature;
import se.tortevio.web.controller.api.error.RestErrorCode;
import se.tortevio.web.service.LicenseService;
import se.tortevio.web.util.CachingRmiMessageSource;

@Service
public class NavigatorServiceImpl implements NavigatorService {

    private static final Logger log = LogManager.getLogger(NavigatorServiceImpl.class);

    @Autowired
    private CachingRmiMessageSource messageSource;

    @Autowired
    private LicenseService licenseService;

    @Override
    public String getNavigatorAsJson(User user, Locale locale) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            // The generator writes UTF-8, so the bytes are decoded with the same charset below.
            // The flush must come before toString, or buffered output would be missing from the
            // string.
            JsonGenerator generator = new JsonFactory().createJsonGenerator(outputStream, JsonEncoding.UTF8);
            writeToOutputStream(user, generator, locale);
            generator.flush();
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            log.error("L44319 : Failed to create navigator json.", e);
        }
        // Reached only after an IOException was logged, so callers get null instead of JSON.
        return null;
    }

    @Override
    public String getSafeStartPageUrl(User user) {
        PricerClientPage wantedStartPage = null;

        // The stored start page must equal a PricerClientPage constant name. An unknown name
        // throws IllegalArgumentException, which leaves wantedStartPage null and falls through to
        // the search below.
        try {
            if (user.getStartPage() != null) {
                wantedStartPage = PricerClientPage.valueOf(user.getStartPage());
            }
        } catch (IllegalArgumentException e) {
            // Ignore. We will in this case redirect to the first page available.
        }

        if (wantedStartPage != null && user.hasPermission(wantedStartPage.getRequiredPermission())) {
            return wantedStartPage.getHref();
        }

        // Declaration order decides the fallback: the first page with no required permission, or
        // one the user holds, wins. For example, PAGE_STATUS_SIMPLE wins whenever the user has
        // that permission.
        for (PricerClientPage page : PricerClientPage.values()) {
            if (page.getRequiredPermission() == null || user.hasPermission(page.getRequiredPermission())) {
                return page.getHref();
            }
        }

        // Only reached when no page passes the check above.
        return "/control/a/error/" + RestErrorCode.NOT_AUTHORIZED;
    }

    private void writeToOutputStream(User user, JsonGenerator generator, Locale locale) throws IOException {

        generator.writeStartArray();

        // Only constants named with the SOLUTION_GROUP prefix are top level; the other SOLUTION_
        // constants are reached as their children.
        List<PricerClientGroup> pricerSolutionGroups = Arrays.asList(PricerClientGroup.values()).stream()
                .filter(group -> group.name().startsWith("SOLUTION_GROUP"))
                .collect(Collectors.toList());

        // Each group is passed as its own parent, so a top-level id repeats the name, e.g.
        // SOLUTION_GROUP_NFC_SOLUTION_GROUP_NFC.
        pricerSolutionGroups.stream()
                .filter(group -> userHasLicense(group))
                .forEach(group -> writeNavigatorItem(user, group, generator, locale, group));

        generator.writeEndArray();
    }

    private boolean userHasPermission(User user, PricerNavigatorItem item) {
        // A null required permission grants access without asking the user.
        return item.getRequiredPermission() == null || user.hasPermission(item.getRequiredPermission());
    }

    private boolean userHasLicense(PricerNavigatorItem item) {
        Set<LicenseFeature> licenseFeatures = item.getLicenseFeatures();

        // No features means unrestricted. With several features, any single licensed one is
        // enough, so the loop returns on the first hit.
        if (licenseFeatures == null || licenseFeatures.isEmpty()) {
            return true;
        }

        for (LicenseFeature f : licenseFeatures) {
            if (licenseService.hasFeature(f)) {
                return true;
            }
        }

        return false;
    }

    private void writeNavigatorItem(User user, PricerNavigatorItem item, JsonGenerator generator, Locale locale, PricerNavigatorItem parentItem) {

        // IOException is caught here rather than thrown because this method runs inside forEach
        // lambdas, which cannot throw checked exceptions.
        try {
            generator.writeStartObject();
            // Items without an href, such as every group, always report true. Pages report the
            // user's permission, so an unpermitted page still appears, with false.
            generator.writeBooleanField("hasPermission", item.getHref() == null || item.getHref().isEmpty() ? true : userHasPermission(user, item));
            // Prefixing the parent's name keeps ids distinct for pages listed under several
            // parents. For example, SOLUTION_GROUP_CLICK_AND_COLLECT_PAGE_GEO_CONFIG differs from
            // SOLUTION_GROUP_TASK_MANAGEMENT_PAGE_GEO_CONFIG.
            generator.writeStringField("id", parentItem.getName() + "_" + item.getName());
            generator.writeStringField("name", item.getName());
            generator.writeStringField("text", messageSource.getMessage(item.getNameProperty(), null, locale));

            if (item.getHref() != null) {
                generator.writeStringField("href", item.getHref());
            }

            PricerNavigatorItem[] childItems = item.getChildPages();

            // Pages return null children and skip this block. If every child lacks a license, the
            // children array is still written, just empty.
            if (childItems != null && childItems.length > 0) {
                generator.writeArrayFieldStart("children");
                Arrays.asList(childItems).stream()
                        .filter(child -> userHasLicense(child))
                        .forEach(child -> writeNavigatorItem(user, child, generator, locale, item));
                generator.writeEndArray();
            }

            generator.writeEndObject();
        } catch (IOException ex) {
            log.error("L44320 : Failed to write navigator json.", ex);
        }
    }
}
