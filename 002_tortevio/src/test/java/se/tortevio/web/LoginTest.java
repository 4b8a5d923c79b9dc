/*
 * Covers form login, remember-me, logout, idle timeout, login by token and persistent-token
 * checks. It also maps authentication failures to messages and reads the navigator, message and
 * language APIs, Angular pages and Struts paths. Most requests go through MockMvc on a session
 * from login(). The failure mapping instead calls the handler directly on mock request and
 * response objects.
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.LockedException;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.AuthenticationException;

import se.tortevio.esl.usermanagement.models.User;
import se.tortevio.struts.filter.IdleTimeoutFilter;
import se.tortevio.web.security.PricerAuthenticationFailureHandler;

class LoginTest extends WebTestSupport {

    @Test
    void loginPageLoginRememberMeAndLogout() throws Exception {
        // Without a session, the login page forwards to its JSP with rememberMe set to true and
        // default language C.
        mvc.perform(getControl("/login"))
                .andExpect(forwardedUrl("/jsp/Login.jsp"))
                .andExpect(request().attribute("rememberMe", true))
                .andExpect(request().attribute("defaultLanguage", "C"));
        // A wrong password redirects with messageId 1.
        mvc.perform(postControl("/login").param("username", "admin").param("password", "wrong"))
                .andExpect(redirectedUrl("/control/login?messageId=1"));

        // A login with remember-me turned on redirects to the simple status page and puts the
        // store name in the session. It also sets the remember-me cookie, which the next request
        // reuses.
        Cookie rememberMe = mvc.perform(postControl("/login").param("username", "admin").param("password", "admin")
                        .param("language", "en").param("remember-me", "on"))
                .andExpect(redirectedUrl("/control/status/simple"))
                .andExpect(request().sessionAttribute("storeName", "Store"))
                .andReturn().getResponse().getCookie("remember-me");
        assertNotNull(rememberMe);

        // A new visit with the cookie only is logged in again and gets the session of a login.
        MockHttpSession session = (MockHttpSession) mvc.perform(getControl("/api/navigator/pages").cookie(rememberMe))
                .andExpect(status().isOk())
                .andReturn().getRequest().getSession();
        // The session created by the cookie-only request holds the admin user.
        assertEquals("admin", ((User) session.getAttribute("loggedInUser")).getUsername());

        // Logout expires the cookie with max age 0 and invalidates the session.
        mvc.perform(getControl("/logout").session(session))
                .andExpect(redirectedUrl("/control/login"))
                .andExpect(cookie().maxAge("remember-me", 0));
        assertTrue(session.isInvalid());
    }

    @Test
    void idleSessionIsEnded() throws Exception {
        MockHttpSession session = login();
        // Moves the last visit back by the session's inactive interval plus 5 s, in milliseconds.
        // For example, an 1800 s interval puts it 1,805,000 ms in the past. The 1000L keeps the
        // product in long arithmetic. The filter then redirects to the absolute login URL.
        session.setAttribute(IdleTimeoutFilter.LAST_TIME_VISITED_ATTR, System.currentTimeMillis() - (session.getMaxInactiveInterval() + 5) * 1000L);
        mvc.perform(getControl("/api/navigator/pages").session(session))
                .andExpect(redirectedUrl("http://localhost/control/login"));
    }

    @Test
    void tokenLogsInAndPersistentTokensAgree() throws Exception {
        // The token endpoint returns the token as the response body. Logging in with that token
        // succeeds, while an unknown token gets messageId 1.
        String token = mvc.perform(getControl("/loginToken").param("username", "admin").param("password", "admin"))
                .andReturn().getResponse().getContentAsString();
        mvc.perform(getControl("/login?token={token}", token))
                .andExpect(redirectedUrl("/control/status/simple"));
        mvc.perform(getControl("/login?token=unknown"))
                .andExpect(redirectedUrl("/control/login?messageId=1"));

        // A persistent token issued to a logged-in admin validates as true. Appending one
        // character makes it false.
        String persistent = mvc.perform(getControl("/loginToken/getPersistentToken").session(login()))
                .andReturn().getResponse().getContentAsString();
        mvc.perform(getControl("/loginToken/validatePersistentToken").param("username", "admin").param("token", persistent))
                .andExpect(content().string("true"));
        mvc.perform(getControl("/loginToken/validatePersistentToken").param("username", "admin").param("token", persistent + "x"))
                .andExpect(content().string("false"));
    }

    @Test
    void failuresMapToTheirMessages() throws Exception {
        // A bad-credentials message of "8" is carried through as messageId 8, but "2" falls back
        // to 1. Locked and internal errors get 11 and 81, and expired credentials lead to the
        // change-password page.
        assertEquals("/control/login?messageId=8", failureRedirect(new BadCredentialsException("8")));
        assertEquals("/control/login?messageId=1", failureRedirect(new BadCredentialsException("2")));
        assertEquals("/control/login?messageId=11", failureRedirect(new LockedException("locked")));
        assertEquals("/control/login?messageId=81", failureRedirect(new InternalAuthenticationServiceException("domain")));
        assertEquals("/control/changePassword", failureRedirect(new CredentialsExpiredException("expired")));
    }

    /**
     * Builds the failure handler directly, outside the Spring context, and returns the URL it
     * redirected an empty request to.
     */
    private static String failureRedirect(AuthenticationException exception) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        new PricerAuthenticationFailureHandler().onAuthenticationFailure(new MockHttpServletRequest(), response, exception);
        return response.getRedirectedUrl();
    }

    @Test
    void navigatorMessagesAndLanguages() throws Exception {
        MockHttpSession session = login();
        // The licence store refuses, so the navigator leaves out licensed pages even though the
        // pages API lists linkPL.
        mvc.perform(getControl("/api/navigator").session(session))
                .andExpect(content().string(containsString("\"href\":\"/control/Search\"")))
                .andExpect(content().string(containsString("\"text\":\"System administration\"")))
                // The licence store refuses, so licensed pages stay hidden.
                .andExpect(content().string(not(containsString("/control/linkPL"))));
        mvc.perform(getControl("/api/navigator/pages").session(session))
                .andExpect(content().string(containsString("\"href\":\"/control/linkPL\"")));
        mvc.perform(getControl("/api/messages").session(session))
                .andExpect(content().string(containsString("\"task.search\":\"Search\"")));
        // With availableLanguages set, the API returns exactly C and en. Without it, the full list
        // includes Swedish.
        mvc.perform(getControl("/api/languages").session(session).param("availableLanguages", "true"))
                .andExpect(content().string("{\"C\":\"Default\",\"en\":\"English\"}"));
        mvc.perform(getControl("/api/languages").session(session))
                .andExpect(content().string(containsString("\"sv\":\"Swedish\"")));
    }

    @Test
    void angularIndexAndPartials() throws Exception {
        MockHttpSession session = login();
        // Angular routes under /a forward to the one Angular index. Partials forward to the JSP of
        // the same name.
        mvc.perform(getControl("/a/irkey").session(session))
                .andExpect(forwardedUrl("/jsp/angular/AngularIndex.jsp"));
        mvc.perform(getControl("/partials/irkey").session(session))
                .andExpect(forwardedUrl("/jsp/angular/partials/irkey.jsp"));
        // View names containing "..", ":" or a backslash make the request throw.
        for (String name : new String[] {"a..b", "a:b", "a\\b"}) {
            org.junit.jupiter.api.Assertions.assertThrows(Exception.class,
                    () -> mvc.perform(getControl("/partials/{view}", name).session(session)));
        }
    }

    @Test
    void strutsPagesNeedTheirPermission() throws Exception {
        MockHttpSession session = login();
        // Struts answers for a single-segment path, and for /control itself; no Struts action is mapped to these.
        for (String path : List.of("/NoSuchPage", "")) {
            Exception unmapped = org.junit.jupiter.api.Assertions.assertThrows(Exception.class,
                    () -> mvc.perform(getControl(path).session(session)));
            // The exception message is passed as the assertion message, so a failure shows it.
            assertTrue(unmapped.getMessage().contains("No action config found"), unmapped.getMessage());
        }

        // Replaces the session user with an empty User. Opening the Search page then redirects to
        // logout.
        session.setAttribute("loggedInUser", new User());
        mvc.perform(getControl("/Search").session(session))
                .andExpect(redirectedUrl("/control/logout"));
    }
}
