/*
 * Manages translation resources per language for users with the languages page role. The index
 * view lists languages with an optional status message. Import reads an uploaded file as UTF-8
 * into the service, and delete removes a language's resources; both redirect back to the index.
 * Export writes Properties for a locale straight into the response as a file download.
 */
package se.tortevio.web.controller;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

import se.tortevio.web.service.LanguageService;

@Controller("LanguageControllerOld")
@RequestMapping("/language")
@Secured({"ROLE_PAGE_LANGUAGES"})
public class LanguageController {

	private static final Logger log = LogManager.getLogger(LanguageController.class);
	
	@Autowired
	private LanguageService languageService;

	@RequestMapping("")
	public String index(Locale userLocale, Model model, @RequestParam(required=false) String msg) {
		model.addAttribute("msg", msg);
        model.addAttribute("languages", languageService.getAllLanguages(userLocale));
		model.addAttribute("availableLanguages", languageService.getAvailableLanguages(userLocale));
		return "languageIndex";
	}

	@RequestMapping(value="/import", method=RequestMethod.POST)
	public String importResources(Model model, @RequestParam String language, @RequestParam CommonsMultipartFile file) {
		try {
			// Any failure, whether reading the upload or importing, gives the failure key instead
			// of an error page.
			languageService.importResources(language, new InputStreamReader(file.getInputStream(), Charset.forName("UTF-8")));
			model.addAttribute("msg", "language.import.status.success");
		} catch (Exception e) {
			model.addAttribute("msg", "language.import.status.failure");
		}
		return "redirect:/control/language";
	}

	@RequestMapping(value = "/export", method = RequestMethod.POST)
	public String exportResources(HttpServletResponse response, @RequestParam String language, @RequestParam String exporttype) {
		// The download name is built from the language code, which also forms the Locale used
		// below.
		String filename = "webinstore_" + language + ".properties";
		response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");

		response.setContentType("text/x-java-properties; name=\""
				+ filename
				+ "\"");
		response.setCharacterEncoding("UTF-8");

		Properties properties = null;

		// Only the exact value "all" exports every resource. Any other value calls
		// exportOnlyDifferentResources.
		if (exporttype.compareTo("all") == 0) {
			properties = languageService.exportResources(new Locale(language));
		} else {
			properties = languageService.exportOnlyDifferentResources(new Locale(language));
		}

		try {
			// A write failure is only logged, so the client may get a partial or empty file.
			properties.store(response.getWriter(), "");
		} catch (IOException ex) {
			log.error("E110061 : Failed to export resources.", ex);
		}

		// Because the method takes the HttpServletResponse and returns null, Spring treats the
		// response as handled and renders no view.
		return null;
	}

	@RequestMapping(value="/delete", method=RequestMethod.POST)
	public String deleteResources(Model model, @RequestParam String language) {
		// The success key is set whenever deleteResources returns; an exception from it is not
		// caught here.
		languageService.deleteResources(language);
		model.addAttribute("msg", "language.delete.status.success");
		return "redirect:/control/language";
	}
	
}
