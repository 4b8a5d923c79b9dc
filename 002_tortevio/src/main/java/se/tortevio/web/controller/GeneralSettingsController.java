/*
 * Shows and saves the general UI settings page for holders of the general-settings page role. A
 * GET wraps the current configuration list in a read-only form. A POST binds the submitted list
 * into a mutable form and passes it to the configuration service. It then reloads the
 * configuration, so the page shows what was actually stored rather than what was sent.
 */
package se.tortevio.web.controller;

import java.beans.ConstructorProperties;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import se.tortevio.commons.web.UiConfiguration;
import se.tortevio.r3_3.remote.web.RemoteUiConfig;
import se.tortevio.web.service.UiConfigurationService;

@Controller
@RequestMapping(value = "/generalsettings")
public class GeneralSettingsController {

    /**
     * Injected into the field rather than through the constructor, so it stays null if the class
     * is built outside Spring.
     */
    @Autowired
    private UiConfigurationService uiConfigurationService;

    @RequestMapping(method = RequestMethod.GET)
    @Secured("ROLE_PAGE_GENERAL_SETTINGS")
    public String uiIndex(Model model, HttpServletRequest request) throws RemoteException {
        model.addAttribute("uiConfiguration", new UiSettingsForm(uiConfigurationService.getConfiguration()));
        return "GeneralSettings";
    }

    @RequestMapping(method = RequestMethod.POST)
    @Secured("ROLE_PAGE_GENERAL_SETTINGS")
    public String uiPost(Model model, HttpServletRequest request, SavedUiSettingsForm uiSettings) throws RemoteException {
        uiConfigurationService.updateConfiguration(uiSettings.getUiConfigurations());
        // The configuration is read again after the update, so the rendered form reflects the
        // stored state.
        model.addAttribute("uiConfiguration", new UiSettingsForm(uiConfigurationService.getConfiguration()));

        return "GeneralSettings";
    }

    public static class UiSettingsForm {
        private List<UiConfiguration> uiConfigurations;

        @ConstructorProperties("uiConfigurations")
        public UiSettingsForm(List<UiConfiguration> uiConfigurations) {
            this.uiConfigurations = uiConfigurations;
        }

        public List<UiConfiguration> getUiConfigurations() {
            return uiConfigurations;
        }
    }


    /**
     * Has the default constructor and a setter, which request binding needs to create and fill it.
     * The list is declared as a concrete ArrayList of RemoteUiConfig.
     */
    public static class SavedUiSettingsForm {
        private ArrayList<RemoteUiConfig> uiConfigurations;

        public ArrayList<RemoteUiConfig> getUiConfigurations() {
            return uiConfigurations;
        }

        public void setUiConfigurations(ArrayList<RemoteUiConfig> uiConfigurations) {
            this.uiConfigurations = uiConfigurations;
        }
    }
}
