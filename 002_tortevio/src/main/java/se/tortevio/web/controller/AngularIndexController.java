/*
 * Serves the shell page for the Angular client and the partial templates it loads. The shell view
 * receives the resource paths found in four directories. A partial request resolves a single name
 * to a view under angular/partials/.
 */
package se.tortevio.web.controller;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@Secured("ROLE_USER")
public class AngularIndexController {

	private final static Logger log = LogManager.getLogger(AngularIndexController.class);

	/**
	 * Every path under /a/ returns the same shell view.
	 */
	@RequestMapping("/a/**")
	public String index(Model model, HttpServletRequest request) {

		// getResourcePaths lists the direct children of each directory, or returns null when there
		// are none; each result goes to the model as it is.
		Set<String> controllers = request.getSession().getServletContext().getResourcePaths("/jsp/angular/controllers/");
		Set<String> services = request.getSession().getServletContext().getResourcePaths("/jsp/angular/services/");
		Set<String> directives = request.getSession().getServletContext().getResourcePaths("/jsp/angular/directives/");
		Set<String> filters = request.getSession().getServletContext().getResourcePaths("/jsp/angular/filters/");
		model.addAttribute("controllers",controllers);
		model.addAttribute("services",services);
		model.addAttribute("directives",directives);
		model.addAttribute("filters",filters);

		return "angular/AngularIndex";
	}

	@RequestMapping("/partials/{view}")
	public String partials(@PathVariable("view") String view) {
		// Rejecting these characters keeps the view a single name directly under
		// angular/partials/; any such name ends the request with an IllegalArgumentException.
		if (view.contains("..") || view.contains("/") || view.contains("\\") || view.contains(":")) {
			throw new IllegalArgumentException("Invalid partial view name");
		}
		return "angular/partials/" + view;
	}
}
