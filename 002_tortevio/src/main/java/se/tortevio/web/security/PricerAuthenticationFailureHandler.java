/*
 * Spring Security failure handler that turns each kind of login failure into a redirect, mostly to
 * the login page with a messageId query parameter. Expired credentials go to the change-password
 * page instead. Bad credentials are told apart by their message text, which is compared with
 * MessageID codes. Internal authentication-service failures and locked accounts get their own
 * codes, and any other failure falls back to messageId=1.
 */
package se.tortevio.web.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;

import se.tortevio.beans.utils.MessageID;

@SuppressWarnings("RedundantThrows")
public class PricerAuthenticationFailureHandler implements AuthenticationFailureHandler {

    private static final Logger log = LogManager.getLogger(PricerAuthenticationFailureHandler.class);

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception)
        throws IOException, ServletException {

        if (exception instanceof CredentialsExpiredException) {
            response.sendRedirect(request.getContextPath() + "/control/changePassword");
        } else if (exception instanceof BadCredentialsException) {
            BadCredentialsException bce = (BadCredentialsException) exception;
            String msg = bce.getMessage();
            // The message is read as a MessageID code in decimal text, so it is compared with
            // Integer.toString of each constant rather than parsed.
            if (msg.equals(Integer.toString(MessageID.SERVER_NOT_RUNNING))) {
                response.sendRedirect(request.getContextPath() + "/control/login?messageId=" + MessageID.SERVER_NOT_RUNNING);
            } else if (msg.equals(Integer.toString(MessageID.USER_NOT_AUTHORIZED))) {
                // Uses messageId=1, the same value the fallback branches below send.
                response.sendRedirect(request.getContextPath() + "/control/login?messageId=1");
            } else {
                // An unrecognised message is logged at info level with its text and is then
                // treated like the default case.
                log.info("I110033 : Unhandled message: msg=" + msg);
                response.sendRedirect(request.getContextPath() + "/control/login?messageId=1");
            }
        } else if (exception instanceof InternalAuthenticationServiceException) {
            response.sendRedirect(request.getContextPath() + "/control/login?messageId=" + MessageID.DOMAIN_AUTHENTICATION_ERROR);
        } else if (exception instanceof LockedException) {
            response.sendRedirect(request.getContextPath() + "/control/login?messageId=" + MessageID.USER_ACCOUNT_LOCKED);
        } else {
            // Any other AuthenticationException subtype ends up here.
            response.sendRedirect(request.getContextPath() + "/control/login?messageId=1");
        }
    }
}
