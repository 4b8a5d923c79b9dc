/*
 * Lets users holding the global-parameters page role view and save the list of global parameters,
 * and trigger a refresh of all price labels from the same page. The list is put in the model
 * before every handler, saves go through GlobalParameterService, and the refresh goes through
 * PricerLabelService; all three handlers render the same GlobalParameters view.
 */
package se.tortevio.web.controller;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import se.tortevio.basesupport.pojo.general.GlobalParameter;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.web.service.GlobalParameterService;

@Controller
@RequestMapping("/globalparameters")
@Secured("ROLE_PAGE_GLOBAL_PARAMETERS")
public class GlobalParameterController {

	@Autowired
	private GlobalParameterService globalParameterService;

    @Autowired
    private PricerLabelService plService;

	/**
	 * Runs before every handler in this controller, so the view always has the current list, even
	 * on a plain GET.
	 */
	@ModelAttribute("globalParameters")
	public List<GlobalParameter> getGlobalParameters(){
		return globalParameterService.getGlobalParameters();
	}

	@RequestMapping(value = "", method = RequestMethod.GET)
	public String index( Model model, HttpServletRequest request ) {
		return "GlobalParameters";
	}

	@RequestMapping(value = "", method = RequestMethod.POST)
	public String post( GlobalParameterForm form, Model model, HttpServletRequest request ) {
		// The list is read again after saving so the page shows the values as stored.
		globalParameterService.setGlobalParameters(form.getGlobalParameters());
		model.addAttribute("globalParameters", globalParameterService.getGlobalParameters());
		return "GlobalParameters";
	}

    /**
     * The params condition makes a POST carrying refreshButton go here instead of the plain save
     * POST, so pressing refresh saves nothing.
     */
    @RequestMapping(value="", method=RequestMethod.POST, params = "refreshButton")
    public String refreshLabels(GlobalParameterForm form, Model model, HttpServletRequest request) {
        try {
            plService.refreshAllLabels(true);
            return "GlobalParameters";
        } catch (Exception ex) {
            // Any failure, checked or not, is rethrown unchecked with the cause kept.
            throw new RuntimeException("Failed to refresh lAbels.", ex);
        }
    }

	/**
	 * Lombok's generated getters and setters let Spring bind indexed request fields such as
	 * globalParameters[0] into this list.
	 */
	@Data
	public static class GlobalParameterForm {
		private List<GlobalParameter> globalParameters = new ArrayList<>();
	}
}
