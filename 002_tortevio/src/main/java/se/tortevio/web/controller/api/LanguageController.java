/*
 * Returns a map of languages for the request locale under api/languages. A query flag chooses
 * between all languages and only the available ones.
 */
package se.tortevio.web.controller.api;

import static org.springframework.web.bind.annotation.RequestMethod.GET;

import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.web.service.LanguageService;

@Controller
@RequestMapping("api/languages")
@Secured("ROLE_USER")
public class LanguageController {
    private static final Logger log = LogManager.getLogger(LanguageController.class);
    private final LanguageService languageService;

    @Autowired
    public LanguageController(LanguageService languageService) {
        this.languageService = languageService;
    }

    /**
     * There is no method-level role, so the class-level ROLE_USER alone guards this. When
     * availableLanguages is absent, Spring binds the primitive flag as false, so a plain GET
     * returns all languages and ?availableLanguages=true selects the available set.
     */
    @RequestMapping(value = "", method = GET)
    @ResponseBody
    public Map<String, String> getAllLanguages(@RequestParam(value="availableLanguages", required=false) boolean availableLanguages, Locale locale) {
        if (availableLanguages) {
            return languageService.getAvailableLanguages(locale);
        }
        return languageService.getAllLanguages(locale);
    }
}
