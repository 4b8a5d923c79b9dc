/*
 * Base for the web tests. It loads the application's XML Spring setup as a two-level context
 * hierarchy and, before each test, builds a fresh MockMvc with the same filter chain in front of
 * the dispatcher. Subclasses build /control requests with getControl, postControl or control. They
 * call login() to obtain an administrator session, which they then pass to each request that needs
 * it.
 */
package se.tortevio.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.filter.RequestContextFilter;

import se.tortevio.struts.filter.IdleTimeoutFilter;
import se.tortevio.struts.filter.SecurityFilter;

/**
 * Runs requests through the Spring configuration and the filters that web.xml names, with the
 * DispatcherServlet mapped on /control.
 */
@SpringJUnitWebConfig
@ContextHierarchy({
        // The file: locations resolve against the working directory, so the tests must run from
        // the project folder. The root and security contexts form the parent level and the servlet
        // context forms the child level, which sees the parent's beans.
        @ContextConfiguration(locations = {"file:src/main/webapp/WEB-INF/spring/root-context.xml", "file:src/main/webapp/WEB-INF/spring/security.xml"}),
        @ContextConfiguration(locations = "file:src/main/webapp/WEB-INF/spring/servlet-context.xml")})
public abstract class WebTestSupport {

    @Autowired
    protected WebApplicationContext context;

    protected MockMvc mvc;

    // A new MockMvc is built for every test.
    @BeforeEach
    void setUpMvc() {
        // The proxy looks up the springSecurityFilterChain bean in the context, which can also
        // find it in the parent security context. The chain runs the filters in the order given to
        // addFilters: request context, idle timeout, Spring Security, then SecurityFilter.
        DelegatingFilterProxy security = new DelegatingFilterProxy("springSecurityFilterChain", context);
        mvc = MockMvcBuilders.webAppContextSetup(context)
                .addFilters(new RequestContextFilter(), new IdleTimeoutFilter(), security, new SecurityFilter())
                .build();
    }

    protected static MockHttpServletRequestBuilder control(MockHttpServletRequestBuilder request) {
        // MockMvc treats the servlet path as the leading part of the URI, so /control/alerts is
        // handled as path /alerts within the dispatcher. Without this, handlers would be matched
        // against the full /control/... path.
        return request.servletPath("/control");
    }

    protected static MockHttpServletRequestBuilder getControl(String path, Object... vars) {
        // vars fill URI template placeholders in path, which is appended after /control.
        return control(get("/control" + path, vars));
    }

    protected static MockHttpServletRequestBuilder postControl(String path, Object... vars) {
        return control(post("/control" + path, vars));
    }

    /**
     * Logs the administrator in and returns the session.
     */
    protected MockHttpSession login() throws Exception {
        // Returns the session the login request ended with, after the filters and the controller
        // ran. Requests that pass it along act as the logged-in administrator.
        return (MockHttpSession) mvc.perform(postControl("/login").param("username", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
    }
}
