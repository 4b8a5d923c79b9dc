/*
 * Plugs the application's AuthenticationSuccessHandler into Spring Security's remember-me filter
 * by overriding its success callback. The base filter calls that callback with the request, the
 * response and the Authentication once the remember-me services have authenticated the request.
 */
package se.tortevio.web.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.RememberMeServices;
import org.springframework.security.web.authentication.rememberme.RememberMeAuthenticationFilter;

/**
 * Runs the login success handler on a remember-me login and lets the request that was asked for go
 * on, so the session is set up as after an interactive login.
 */
public class PricerRememberMeAuthenticationFilter extends RememberMeAuthenticationFilter {

    /**
     * Set once by the constructor and called for each successful remember-me authentication.
     */
    private final AuthenticationSuccessHandler loginSuccessHandler;

    public PricerRememberMeAuthenticationFilter(AuthenticationManager authenticationManager, RememberMeServices rememberMeServices,
                                                AuthenticationSuccessHandler loginSuccessHandler) {
        super(authenticationManager, rememberMeServices);
        this.loginSuccessHandler = loginSuccessHandler;
    }

    @Override
    protected void onSuccessfulAuthentication(HttpServletRequest request, HttpServletResponse response, Authentication authResult) {
        try {
            loginSuccessHandler.onAuthenticationSuccess(request, response, authResult);
        } catch (IOException | ServletException e) {
            // The overridden method declares no checked exceptions, so an IOException or
            // ServletException from the handler is rethrown unchecked, with the original kept as
            // the cause.
            throw new IllegalStateException("Failed to set up the remember-me session.", e);
        }
    }
}
