/*
 * Remember-me support that stores the username and a persistent login token in a cookie and later
 * turns that cookie back into a UserDetails. onLoginSuccess writes the cookie only when the
 * REMEMBER_ME_AUTHENTICATION system parameter is true. processAutoLoginCookie authenticates again
 * through PricerAuthenticationProvider, sending the token as a password prefixed with loginToken:.
 * Any authentication failure on the cookie path is reported as an invalid cookie.
 */
package se.tortevio.web.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.rememberme.AbstractRememberMeServices;
import org.springframework.security.web.authentication.rememberme.InvalidCookieException;
import org.springframework.security.web.authentication.rememberme.RememberMeAuthenticationException;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.service.WebLoginTokenService;

public class PricerRememberMeServices extends AbstractRememberMeServices {
    
    private static final Logger log = LogManager.getLogger(PricerRememberMeServices.class);
    
    @Autowired
    private PricerAuthenticationProvider authenticationProvider;
    @Autowired
    private WebLoginTokenService webLoginTokenService;
    
    /**
     * The mapper is handed to the base class as its UserDetailsService.
     */
    public PricerRememberMeServices(String key, PricerUserDetailsMapper userDetailsMapper) {
        super(key, userDetailsMapper);
    }
    
    @Override
    protected void onLoginSuccess(HttpServletRequest request, HttpServletResponse response, Authentication successfulAuthentication) {
        try {
            // Any exception in this block, such as a null or non-Boolean parameter value, is
            // caught and logged below; the login still succeeds, just without a cookie.
            Boolean rememberMe = (Boolean) SystemParametersService.getInstance().getSystemParameterValue(SystemParameters.REMEMBER_ME_AUTHENTICATION);

            if(rememberMe) {
                String token = webLoginTokenService.getPersistentToken(successfulAuthentication.getName());
                // Lifetime is 60*60*24*14 = 1,209,600 seconds; the base class encodes the
                // two-element array into the cookie value.
                setCookie(new String[]{successfulAuthentication.getName(), token}, 60 * 60 * 24 * 14, request, response); // 14 days
            }
        } catch (Exception e) {
            log.error("L52547 : Failed to handle remember me.", e);
        }
    }
    
    @Override
    protected UserDetails processAutoLoginCookie(String[] cookieTokens, HttpServletRequest request, HttpServletResponse response) throws RememberMeAuthenticationException, UsernameNotFoundException {
        // A cookie is the user name and the token; any other cookie is invalid.
        if (cookieTokens.length != 2) {
            throw new InvalidCookieException("Invalid cookie.");
        }
        try {
            // The token goes in as the password with a loginToken: prefix;
            // UserService.authenticateUser decides whether it is accepted.
            return authenticationProvider.getUserDetails(cookieTokens[0], "loginToken:" + cookieTokens[1]);
        } catch (AuthenticationException e) {
            // Rethrowing as InvalidCookieException lets the base class treat this as a bad cookie
            // and cancel it, instead of passing on the original failure.
            throw new InvalidCookieException("Invalid cookie.");
        }
    }
    
}
