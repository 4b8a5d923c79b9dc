/*
 * Catch-all controller that hands single-segment requests under the root to the Struts action
 * servlet obtained from StrutsService. Before forwarding, it stores the Spring-resolved locale in
 * the session under the attribute Struts reads. More specific Spring mappings still take
 * precedence over the "*" pattern.
 */
package se.tortevio.web.controller;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import se.tortevio.web.service.StrutsService;

@Controller
@RequestMapping("/")
@Secured("ROLE_USER")
public class StrutsRedirectController {

	@Autowired
	private StrutsService strutsService;

	@RequestMapping("*")
	public String strutsRequest(HttpServletRequest request, HttpServletResponse response, Locale locale) throws ServletException, IOException {
		ServletContext servletContext = request.getServletContext();

		// Set locale for Struts
		request.getSession().setAttribute("org.apache.struts.action.LOCALE", locale);

		HttpServlet actionServlet = strutsService.getStruts(servletContext);

		try {
			actionServlet.service(request, response);
			// Struts has already written the response, so no view name is returned.
			return null;
		} catch (UnavailableException e) {
			// Only UnavailableException is wrapped as unchecked; other ServletExceptions and
			// IOExceptions propagate as declared.
			throw new RuntimeException("Struts failed.", e);
		}
	}
}
