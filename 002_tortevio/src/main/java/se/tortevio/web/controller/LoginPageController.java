/*
 * Builds the login page, or skips the form and redirects a user who is already authenticated or
 * who carries a remember-me cookie. The constructor fills a map of offered languages once. Each
 * request reloads that map only when it holds just the fallback entry. It then stores the default
 * language, the resolved locale, a URL-encoded server version, the licensee and the remember-me
 * flag as request or session attributes. When the form is skipped, the user is looked up by the
 * session's "userId" attribute and sent to that user's start page, or to the status page if no
 * user is found.
 */
package se.tortevio.web.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.support.RequestContextUtils;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.version.JarVersionParser;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.esl.usermanagement.UserService;
import se.tortevio.esl.usermanagement.models.User;
import se.tortevio.resources.ResourceService;
import se.tortevio.web.service.LicenseService;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.service.UiConfigurationService;
import se.tortevio.web.service.navigator.NavigatorService;

@Controller
@RequestMapping( "/login" )
public final class LoginPageController {

    private final static Logger log = LogManager.getLogger( LoginPageController.class );

    private final LicenseService licenseService;
    private final ResourceService resourceService;
    private final UserService userService;
    private final NavigatorService navigatorService;
    /**
     * Maps a language code to its display name in insertion order, with "default" always first.
     * getLanguages replaces the whole map; requests only read it.
     */
    private Map<String, String> supportedLanguages = null;

    @Autowired
    public LoginPageController( final LicenseService licenseService,
                                final ResourceService resourceService,
                                final UserService userService,
                                final NavigatorService navigatorService ) {
        this.licenseService = licenseService;
        this.resourceService = resourceService;
        this.userService = userService;
        this.navigatorService = navigatorService;

        // Loaded eagerly so that execute can read the map's size without checking for null.
        getLanguages(); // Initialize languages.
    }

    @RequestMapping
    public String execute( final HttpServletRequest request, HttpServletResponse response ) throws Exception {
        // A size of one means only the "default" entry was stored, because loading failed or no
        // locales were available. Loading is therefore retried on each request until more entries
        // appear.
        if ( supportedLanguages.size() == 1 ) {
            getLanguages();
        }

        request.setAttribute( "supportedLanguages", supportedLanguages );
        String defaultLang;
        try {
            defaultLang = UiConfigurationService.getInstance().getConfigurationString( UiConfigurationEnum.DEFAULT_LOGIN_LANGUAGE );
            // An empty configured value falls back to "C". A failure to read the configuration
            // leaves an empty string instead.
            if ( defaultLang.length() == 0 ) {
                defaultLang = "C";
            }
        } catch ( Exception e ) {
            defaultLang = "";
        }
    	
        request.setAttribute( "defaultLanguage", defaultLang );
        Locale requestLocale = request.getLocale();
        if ( requestLocale == null ) {
            /* If session locale is not set on request, set locale from Java env to ensure not null. */
            requestLocale = Locale.getDefault();
        }
        // Stores the request locale through the resolver, so the rendered page and the resolver's
        // later lookups use it.
        RequestContextUtils.getLocaleResolver( request ).setLocale( request, response, requestLocale );
        // Creates the session if it does not exist yet, so the attribute can always be set.
        request.getSession( true ).setAttribute( "cacheVersion", JarVersionParser.getUrlEncodedR3ServerVersion() );
        request.setAttribute( "chainLicensee", licenseService.getChainLicensee() );

        // The parameter value must be a Boolean, because the cast unboxes it.
        boolean rememberMe = (boolean) SystemParametersService.getInstance().getSystemParameterValue(SystemParameters.REMEMBER_ME_AUTHENTICATION);
        request.setAttribute( "rememberMe", rememberMe );

        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Any authentication other than the anonymous token counts as logged in.
        boolean authenticated = !(authentication instanceof AnonymousAuthenticationToken);

        if ( authenticated || isRememberMeCookieSet( request ) ) {
            // User is already authenticated or "remember me" cookie is set.
            log.debug( "L45081 : Remember me cookie found. Redirecting to start page..." );

            // The user id is read from the session attribute, not from the cookie.
            String userId = (String) request.getSession().getAttribute( "userId" );
            Optional<User> user = userService.getUser( userId );

            if ( user.isPresent() ) {
                // Redirect to start page of user.
                return "redirect:" + navigatorService.getSafeStartPageUrl( user.get() );
            } else {
                log.error( "L45082 : Failed getting current user" );
                // Redirect to status page.
                return "redirect:/control/status/simple";
            }
        }

        return "Login";
    }

    /**
     * Only the presence of a cookie named "remember-me" is checked; its value is not examined. A
     * null request or a request without cookies gives false.
     */
    private boolean isRememberMeCookieSet(HttpServletRequest request ) {
        if ( request != null && request.getCookies() != null ) {
            for ( Cookie cookie : request.getCookies() ) {
                if ( "remember-me".equals( cookie.getName() ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each language is named in its own language, sorted, and given an upper-case first letter.
     * For example, a locale displayed as "svenska" is stored as "Svenska" under the key "sv".
     */
    private void getLanguages() {
        supportedLanguages = new LinkedHashMap<>();
        try {
            supportedLanguages.put( "default", "Default" );

            List<Locale> locales = resourceService.getAvailableLocales();
            List<String> names = new ArrayList<>();
            Map<String, String> nameToCode = new HashMap<>();
            for ( Locale locale : locales ) {
                String displayLanguage = locale.getDisplayLanguage( locale );
                // Locales that share a display name collapse into one entry that carries the code
                // of the last of them.
                nameToCode.put( displayLanguage, locale.getLanguage() );
                names.add( displayLanguage );
            }
            // Natural String order puts names that start with an upper-case letter before names
            // that start with a lower-case one.
            Collections.sort( names );
            for ( String name : names ) {
                String displayName = name.substring( 0, 1 ).toUpperCase() + name.substring( 1 );
                supportedLanguages.put( nameToCode.get( name ), displayName );
            }
        } catch ( Exception ex ) {
            // On failure, "default" is kept along with any entries added before the exception. A
            // partial list with more than one entry is not retried by execute.
            supportedLanguages.put( "default", "Default" );
        }
    }

}
