package se.tortevio.web.service.navigator;

import java.util.Locale;

import se.tortevio.esl.usermanagement.models.User;

/**
 * Contract for building the per-user navigation tree and choosing a start page that the user is
 * actually allowed to open.
 */
public interface NavigatorService {

    /**
     * Generate a navigator structure containing relevant permissions and properties.
     * @param user current user
     * @param locale current locale
     * @return navigator structure as a json string
     */
    public String getNavigatorAsJson(User user, Locale locale);

    /**
     * Find the best matching start page url based on user's wanted start page and it's configured permissions.
     * As a last resort the first page that the user is allowed to see will be picked.
     * @param user the user to find start page for
     * @return start page url
     */
    public String getSafeStartPageUrl(User user);
}
