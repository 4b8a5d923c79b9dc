/*
 * Edits poster switcher templates. index loads a switcher by id, or builds a blank one with a
 * single rule, and lists the poster designs that can be picked, keyed by id. save checks the name
 * and the template store, marks the switcher as displayed and stores it, then replies with a
 * status and the URL of the saved switcher. delete removes a template by id and replies whether
 * that worked. save and delete return status objects in the response body instead of views.
 */
package se.tortevio.web.controller;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.poster.template.PosterDesign;
import se.tortevio.basesupport.pojo.poster.template.PosterSwitcher;
import se.tortevio.basesupport.pojo.poster.template.PosterSwitcherRule;
import se.tortevio.basesupport.pojo.poster.template.PosterTemplateBase;
import se.tortevio.web.service.PosterService;

@Controller
@RequestMapping("/posterSwitcher")
@Secured("ROLE_USER")
public class PosterSwitcherController {
	private static final Logger log = LogManager.getLogger(PosterSwitcherController.class);

	private final PosterService posterService;

	@Autowired
	public PosterSwitcherController(PosterService posterService) {
		this.posterService = posterService;
	}

	@RequestMapping("")
	public String index(Model model, @RequestParam(value = "templateId", required = false) Integer templateId) {
		PosterSwitcher posterSwitcher = null;

		if (templateId != null) {
			// The template with this id must be a PosterSwitcher, or the cast throws
			// ClassCastException; a null result falls through to building a new switcher.
			posterSwitcher = (PosterSwitcher) posterService.loadTemplate(templateId);
		}

		// New switcher: start with a single empty rule
		if (posterSwitcher == null) {
			posterSwitcher = new PosterSwitcher();
			// Id 0 and model id 0 are used for a switcher that has not been saved yet.
			posterSwitcher.setId(0);
			posterSwitcher.setModelId(0);
			posterSwitcher.setName("");
			List<PosterSwitcherRule> templateRules = new ArrayList<>();
			templateRules.add(new PosterSwitcherRule(1, null));
			posterSwitcher.setTemplateRules(templateRules);
		}

		// Only PosterDesign templates are listed, and the TreeMap orders them by id, for example
		// {2="B", 5="A"}.
		Map<Integer, String> posterDesigns = new TreeMap<>();
		for (PosterTemplateBase posterTemplateBase : posterService.getTemplateList()) {
			if (posterTemplateBase instanceof PosterDesign) {
				posterDesigns.put(posterTemplateBase.getId(), posterTemplateBase.getName());
			}
		}

		model.addAttribute("posterDesigns", posterDesigns);
		model.addAttribute("posterSwitcher", posterSwitcher);

		return "PosterSwitcher";
	}

	@RequestMapping(value = "/save", method = RequestMethod.POST)
	public @ResponseBody SaveResponse save(@ModelAttribute("posterSwitcher") PosterSwitcher posterSwitcher) {
		// The checks run in order (empty name, name already taken, no templates at all), and the
		// first one that fails returns with a null redirect.
		if (posterSwitcher.getName().isEmpty()) {
			return new SaveResponse(SaveResponse.Status.FAILED_INVALID_TEMPLATE_NAME, null);
		}

		if (posterService.templateNameExists(posterSwitcher)) {
			return new SaveResponse(SaveResponse.Status.FAILED_NAME_ALREADY_EXISTS, null);
		}

		if (posterService.getTemplateList().isEmpty()) {
			return new SaveResponse(SaveResponse.Status.FAILED_NO_TEMPLATES_EXIST, null);
		}

		// Marking the switcher displayed makes it pass isDisplayed filters on the template list,
		// such as the model filter in PosterItemController.
		posterSwitcher.setDisplayed(true);
		// The saved object replaces the posted one so that its stored id goes into the redirect,
		// for example id 7 gives "/control/posterSwitcher?templateId=7".
		posterSwitcher = (PosterSwitcher) posterService.saveTemplate(posterSwitcher);

		return new SaveResponse(SaveResponse.Status.SUCCEEDED, "/control/posterSwitcher?templateId=" + String.valueOf(posterSwitcher.getId()));
	}

	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	public @ResponseBody DeleteResponse delete(@RequestParam("templateId") Integer templateId) {
		// Any false result is reported as the template being in use.
		boolean succeeded = posterService.deleteTemplate(templateId);

		return new DeleteResponse(succeeded ? DeleteResponse.Status.SUCCEEDED : DeleteResponse.Status.FAILED_TEMPLATE_IS_IN_USE);
	}

	@Data
	public static class SaveResponse {
		public enum Status {
			SUCCEEDED,
			FAILED_NAME_ALREADY_EXISTS,
			FAILED_INVALID_TEMPLATE_NAME,
			FAILED_NO_TEMPLATES_EXIST
		}

		private Status status;
		private String redirect;

		@ConstructorProperties({"status", "redirect"})
		public SaveResponse(Status status, String redirect) {
			this.status = status;
			this.redirect = redirect;
		}
	}

	@Data
	public static class DeleteResponse {
		public enum Status {
			SUCCEEDED,
			FAILED_TEMPLATE_IS_IN_USE
		}

		private Status status;

		@ConstructorProperties("status")
		public DeleteResponse(Status status) {
			this.status = status;
		}
	}
}
