/*
 * After a successful login, records the browser's User-Agent, fills the HTTP session with the
 * user, locale, timeout and store details, and redirects to the user's start page. The locale
 * comes from the request's language parameter. When that parameter is "default", it falls back to
 * the userLanguage attribute set by PricerAuthenticationProvider and then to the browser's locale.
 * Logins by remember-me token get the same session attributes but no redirect.
 */
package se.tortevio.web.security;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.RememberMeAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.version.JarVersionParser;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.esl.usermanagement.UserService;
import se.tortevio.esl.usermanagement.models.User;
import se.tortevio.statistics.StatisticsService;
import se.tortevio.web.service.LicenseService;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.service.UiConfigurationService;
import se.tortevio.web.service.navigator.NavigatorService;

public class PricerAuthenticationSuccessHandler extends SimpleUrlAuthenticationSuccessHandler {

    private static final Logger log = LogManager.getLogger(PricerAuthenticationSuccessHandler.class);

    /**
     * Captured once, when the handler is created, and copied into each session, so every session
     * set up by this instance gets the same value.
     */
    private final long serverStartupTimestamp = System.currentTimeMillis();

    private final StatisticsService statisticsService;
    private final UserService userService;
    private final UiConfigurationService uiConfigurationService;
    private final SystemParametersService systemParameters;
    private final LicenseService licenseService;
    private final HttpSession session;
    private final NavigatorService navigatorService;
    
    /**
     * The URL-encoded server version, read once at construction and placed in each session.
     */
    private final String cacheVersion;

    @Autowired
    public PricerAuthenticationSuccessHandler(StatisticsService statisticsService, UserService userService, UiConfigurationService uiConfigurationService,
                                              SystemParametersService systemParameters, LicenseService licenseService, HttpSession session,
                                              NavigatorService navigatorService) {
        this.statisticsService = statisticsService;
        this.userService = userService;
        this.uiConfigurationService = uiConfigurationService;
        this.systemParameters = systemParameters;
        this.licenseService = licenseService;
        this.session = session;
        this.navigatorService = navigatorService;
        this.cacheVersion = JarVersionParser.getUrlEncodedR3ServerVersion();
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {

        String userAgent = request.getHeader("User-Agent");
        if (userAgent != null) {
            statisticsService.logBrowserInfo(userAgent);
        }

        Locale locale = getLocale(request);

        // get() throws NoSuchElementException if UserService finds no user under the authenticated
        // name.
        User user = userService.getUser(authentication.getName()).get();

        // The servlet API reads this value as seconds of inactivity before the session expires.
        session.setMaxInactiveInterval(uiConfigurationService.getConfigurationInt(UiConfigurationEnum.SESSION_TIMEOUT));

        session.setAttribute("loggedInUser", user);
        session.setAttribute("serverStartupTimestamp", serverStartupTimestamp);
        session.setAttribute("SystemLocale", locale);
        // Also stored under SessionLocaleResolver's attribute name, so a SessionLocaleResolver
        // returns this locale on later requests in the session.
        session.setAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME, locale);
        session.setAttribute("cacheVersion", cacheVersion);
        session.setAttribute("userId", user.getUsername());

        session.setAttribute("storeName", systemParameters.getSystemParameter(SystemParameters.STORE_NAME));
        session.setAttribute("chainLicensee", licenseService.getChainLicensee());
        session.setAttribute("showOverlayStatus", systemParameters.getSystemParameter(SystemParameters.SHOW_OVERLAY_STATUS));

        // A RememberMeAuthenticationToken means the login came from a cookie, so no start-page
        // redirect is sent.
        if(!(authentication instanceof RememberMeAuthenticationToken)) {
            response.sendRedirect(request.getContextPath() + navigatorService.getSafeStartPageUrl(user)); // Send server relative url (redirect)
            handle(request, response, authentication);
        }
    }

    /**
     * For example, language=sv gives locale sv; language=default with an empty or "C" userLanguage
     * gives the request's own locale; with no parameter the result is English.
     */
    private Locale getLocale(HttpServletRequest request) {
        Locale locale = Locale.ENGLISH;
        String language = request.getParameter("language");
        if (language != null) {
            if (language.equals("default")) {
                String userLanguage = (String) request.getAttribute("userLanguage");
                if (userLanguage.length() == 0 || "C".equalsIgnoreCase(userLanguage)) {
                    locale = request.getLocale();
                } else {
                    log.debug("D100092 : Locale ID " + userLanguage);
                    locale = new Locale(userLanguage);
                }
            } else {
                locale = new Locale(language);
            }
        }
        return locale;
    }
}
