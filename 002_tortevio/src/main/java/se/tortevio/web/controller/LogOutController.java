/*
 * Logs the current user out and redirects to the login page. It clears the remember-me state,
 * tells UserService the user left, invalidates the HTTP session and clears the security context,
 * in that order.
 */
package se.tortevio.web.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import se.tortevio.esl.usermanagement.UserService;
import se.tortevio.web.security.PricerRememberMeServices;

/**
 * MVC controler for the Log Out Page
 */
@Controller
@RequestMapping(value = "/logout")
public class LogOutController {

    private static final Logger log = LogManager.getLogger(LogOutController.class);

    @Autowired
    private PricerRememberMeServices rememberMeService;

    @Autowired
    private UserService userService;

    @RequestMapping(value = "")
    public String execute(HttpSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Read before the context is cleared; getName below requires a non-null authentication.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        rememberMeService.logout(request, response, authentication);

        String username = authentication.getName();

        // A failure here is only logged, so the session is still invalidated and the redirect
        // still happens.
        try {
            userService.logout(username);
            log.debug("D100205 : User logging out, user: " + username);

        } catch (Exception e) {
            log.warn("W100206 : User logging out, user: " + username + " " + e.getMessage(), e);
        }

        // Runs after the user service call so the username is still available; clearing the
        // context also drops authentication for the rest of this request.
        session.invalidate();
        SecurityContextHolder.clearContext();

        return "redirect:/control/login";

    }

}
