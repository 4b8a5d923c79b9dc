/*
 * Serves client navigation under api/navigator. One endpoint gives the navigator for the logged-in
 * user as JSON text built by NavigatorService; the other gives the fixed list of PricerClientPage
 * values.
 */
package se.tortevio.web.controller.api;

import static org.springframework.web.bind.annotation.RequestMethod.GET;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.esl.usermanagement.models.User;
import se.tortevio.web.service.navigator.NavigatorService;
import se.tortevio.web.service.navigator.PricerClientPage;

@Controller
@RequestMapping(value="api/navigator")
@Secured("ROLE_USER")
public class NavigatorController {
    private static final Logger log = LogManager.getLogger(NavigatorController.class);
    @Autowired
    private final NavigatorService navigatorService;

    @Autowired
    public NavigatorController(NavigatorService navigatorService) {
        this.navigatorService = navigatorService;
    }

    @RequestMapping("")
    @ResponseBody
    public String navigator(Locale locale, HttpServletRequest servletRequest) {
        // The user is read from the loggedInUser attribute of the existing session;
        // getSession(false) never creates a session.
        User user = (User) servletRequest.getSession(false).getAttribute("loggedInUser");
        return navigatorService.getNavigatorAsJson(user, locale);
    }

    @RequestMapping(value = "/pages", method = GET)
    @ResponseBody
    public List<PricerClientPage> pages() {
        // Lists every PricerClientPage constant in declaration order; Arrays.asList returns a
        // fixed-size view over them.
        return Arrays.asList(PricerClientPage.values());
    }
}
