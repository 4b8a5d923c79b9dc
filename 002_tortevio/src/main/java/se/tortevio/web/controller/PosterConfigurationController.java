/*
 * Handles the back-office poster pages: listing posters, deleting and rebooting them, editing
 * their alias and network settings, and choosing which poster templates are displayed. Handlers
 * take a barcode string as posterId, wrap it in a validated barcode object and pass it to the
 * poster configuration service, then redirect to a list page. Template visibility goes through the
 * poster service instead, which loads each stored template, copies the submitted displayed flag
 * onto it and saves it. The nested form classes bind request data and expose configurations to the
 * views.
 */
package se.tortevio.web.controller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;
import lombok.Setter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.exception.PosterConfigurationException;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.basesupport.pojo.poster.PosterNetworkConfiguration;
import se.tortevio.basesupport.pojo.poster.PosterStatus;
import se.tortevio.basesupport.pojo.poster.template.PosterDesign;
import se.tortevio.basesupport.pojo.poster.template.PosterSwitcher;
import se.tortevio.basesupport.pojo.poster.template.PosterTemplateBase;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.jpa.exception.PricerDBException;
import se.tortevio.poster.PosterConfigurationService;
import se.tortevio.web.service.PosterService;

@Controller
public class PosterConfigurationController {

    private static final Logger log = LogManager.getLogger(PosterConfigurationController.class);

    private final PosterService posterService;
    private final PosterConfigurationService posterConfigService;

    @Autowired
    public PosterConfigurationController(PosterService posterService, PosterConfigurationService posterConfigService) {
        this.posterService = posterService;
        this.posterConfigService = posterConfigService;
    }

    @RequestMapping("/posterList")
    @Secured("ROLE_PAGE_POSTERS")
    public String posterList(Model model, HttpServletRequest request, @RequestParam(value="error", required = false) String errorMessage) {
        // Loads every poster configuration. error is an optional message key and is added to the
        // model only when it is non-empty.
        PosterListForm form = new PosterListForm(posterConfigService.getAllPosterConfigurations());
        model.addAttribute("form", form);
        if (errorMessage != null && !errorMessage.isEmpty())
            model.addAttribute("error", errorMessage);

        return "PosterList";
    }


    @RequestMapping("/posterTemplateList")
    @Secured("ROLE_PAGE_POSTER_CONFIG")
    public String posterTemplateList(Model model, HttpServletRequest request) {
        // The form constructor fetches the templates itself and splits them into designs and
        // switchers.
        PosterTemplateListForm form = new PosterTemplateListForm(posterService);
        model.addAttribute("form", form);
        return "PosterTemplateList";
    }

    @Data
    public static class FormValues {
        List<Boolean> posterDesigns;
        List<Boolean> posterSwitchers;
    }

    /**
     * Binds the submitted form through the no-argument constructor and the setters. Only id and
     * displayed are read from each submitted entry. The rest of each template comes from storage,
     * so other fields posted with the form are not saved.
     */
    @RequestMapping(value = "/posterDisplayed", method = RequestMethod.POST)
    @Secured("ROLE_PAGE_POSTERS")
    public String posterDisplayed(PosterTemplateListForm formValues) throws InvalidBarcodeException {

        // A list that was not submitted stays null, so each list is checked before iterating.
        if (formValues.getPosterDesigns() != null)
            for (PosterDesign posterDesign : formValues.getPosterDesigns()) {
                PosterTemplateBase posterTemplateBase = posterService.loadTemplate(posterDesign.getId());
                posterTemplateBase.setDisplayed(posterDesign.isDisplayed());
                posterService.saveTemplate(posterTemplateBase);
            }

        if (formValues.getPosterSwitchers() != null)
            for (PosterSwitcher posterSwitcher : formValues.getPosterSwitchers()) {
                PosterTemplateBase posterTemplateBase = posterService.loadTemplate(posterSwitcher.getId());
                posterTemplateBase.setDisplayed(posterSwitcher.isDisplayed());
                posterService.saveTemplate(posterTemplateBase);
            }

        return "redirect:/control/posterTemplateList";
    }

    @RequestMapping(value = "/posterDelete", method = RequestMethod.POST)
    @Secured("ROLE_PAGE_POSTERS")
    public String posterDelete(Model model,@RequestParam("posterId") String posterId, HttpServletRequest request) throws InvalidBarcodeException {
        // Only database failures are wrapped in an unchecked exception. An invalid barcode
        // propagates as InvalidBarcodeException.
        try {
            posterConfigService.deletePoster(new ValidESLBarcode(posterId));
        } catch (PricerDBException ex) {
            log.error("L52301 : Failed to delete poster.", ex);
            throw new RuntimeException("Failed to delete poster.");
        }

        return "redirect:/control/posterList";
    }

    @RequestMapping(value = "/posterReboot", method = RequestMethod.POST)
    @Secured("ROLE_PAGE_POSTERS")
    public String posterReboot(Model model,@RequestParam("posterId") String posterId, HttpServletRequest request) {
        try {
            posterConfigService.rebootPoster(new ValidESLBarcode(posterId));
        } catch (InvalidBarcodeException e) {
            throw new RuntimeException("Invalid barcode, should never happen", e);
        } catch (PosterConfigurationException ex) {
            // The value is a message key for the view, not display text, and the redirect below
            // follows either way.
            model.addAttribute("error", "posterList.errorNoConnection");
        }

        return "redirect:/control/posterList";
    }

    @RequestMapping(value = "/posterNetworkConfiguration", method = RequestMethod.GET)
    @Secured("ROLE_PAGE_POSTERS")
    public String getPosterNetworkConfig(Model model,@RequestParam("posterId") String posterId, @RequestParam(value="error", required = false) String errorMessage, HttpServletRequest request) {

        PosterConfigForm form = new PosterConfigForm(posterId);
        model.addAttribute("form", form);
        if (errorMessage != null && !errorMessage.isEmpty())
            model.addAttribute("error", errorMessage);
            // This return runs whether or not an error was added.
            return "PosterNetworkConfig";
    }

    @RequestMapping(value = "/posterConfig", method = RequestMethod.POST)
    @Secured("ROLE_PAGE_POSTERS")
    public String posterConfig(Model model,PosterConfiguration posterConfig, HttpServletRequest request) {
        // Rebuilds the form from the stored configuration for the submitted hardware id, so the
        // alias is the only value taken from the request. The reload flag is then set before
        // updatePoster is called with true.
        PosterConfigForm form = new PosterConfigForm(posterConfig.getHwid().getBarcode());
        form.setAlias(posterConfig.getAlias());
        form.getPosterConfiguration().setPosterReloadNeeded(true);
        posterConfigService.updatePoster(form.getPosterConfiguration(), true);
        model.addAttribute("form", form);
        return "redirect:/control/posterList";
    }
    @RequestMapping(value = "/posterNetworkConfiguration", method = RequestMethod.POST)
    @Secured("ROLE_PAGE_POSTERS")
    public String posterNetworkConfiguration(Model model,@RequestParam("posterId") String posterId, PosterNetworkConfiguration posterConfiguration, HttpServletRequest request) {

        try {
            // The raw id is first parsed into an ESLBarcode and then validated.
            ValidESLBarcode validESLBarcode = new ValidESLBarcode(new ESLBarcode(posterId));
            posterConfigService.configureNetwork(validESLBarcode, posterConfiguration);
            return "redirect:/control/posterList";
        } catch (InvalidBarcodeException e) {
            throw new RuntimeException("Invalid barcode, should never happen", e);
        } catch (PosterConfigurationException ex) {
            // On a configuration failure the user is sent back to the network form with an error
            // key and the poster id in the model, since the GET handler requires posterId.
            model.addAttribute("error", "posterConfig.errorNoConnection");
            model.addAttribute("posterId", posterId);
            return "redirect:/control/posterNetworkConfiguration";
        }
    }

    @Setter
    public static class PosterListForm {
        private List<PosterConfiguration> posterConfigurations;

        PosterListForm (List<PosterConfiguration> posterConfigurations) {
            this.posterConfigurations = posterConfigurations;
        }
        public List<PosterConfiguration> getPosterConfigurations() {
            return posterConfigurations;
        }

    }

    /**
     * Lists stored templates split by type for the template page. It is also the binding target
     * for posterDisplayed.
     */
    @Data
    public static class PosterTemplateListForm {
        private ArrayList<PosterDesign> posterDesigns;
        private ArrayList<PosterSwitcher> posterSwitchers;

        PosterTemplateListForm (PosterService posterService) {
            Collection<PosterTemplateBase> newPosterTemplates = posterService.getTemplateList();
            this.posterDesigns = new ArrayList<>();
            this.posterSwitchers = new ArrayList<>();

            // Templates that are neither designs nor switchers are left out of both lists.
            for (PosterTemplateBase posterTemplate : newPosterTemplates) {
                if (posterTemplate instanceof PosterDesign) {
                    this.posterDesigns.add((PosterDesign)posterTemplate);
                } else if (posterTemplate instanceof PosterSwitcher) {
                    this.posterSwitchers.add((PosterSwitcher)posterTemplate);
                }
            }
        }

        /**
         * Needed for request binding, which then fills the lists through the setters.
         */
        public PosterTemplateListForm() {}

        public void setPosterDesigns(ArrayList<PosterDesign> posterDesigns) {
            this.posterDesigns = posterDesigns;
        }

        public void setPosterSwitchers(ArrayList<PosterSwitcher> posterSwitchers) {
            this.posterSwitchers = posterSwitchers;
        }

        public ArrayList<PosterDesign> getPosterDesigns() {
            return posterDesigns;
        }

        public ArrayList<PosterSwitcher> getPosterSwitchers() {
            return posterSwitchers;
        }

    }

    /**
     * Wraps one poster configuration and exposes its fields to the views as strings and simple
     * values. The setters write through to the wrapped configuration.
     */
    public static class PosterConfigForm {
        private PosterConfiguration posterConfiguration;


        /**
         * A null posterId or a failed lookup leaves posterConfiguration null. The service is
         * fetched from the application context holder because this static nested class has no
         * injected fields.
         */
        PosterConfigForm(String posterId) {
            if (posterId != null) {
                try {
                    posterConfiguration = PricerApplicationContextHolder.getBean(PosterConfigurationService.class).getPosterConfiguration(new ESLBarcode(posterId));
                } catch (InvalidBarcodeException | UnknownDeviceTypeException e) {
                    log.error("E70121 : Failed to load poster configuration", e);
                }
            }
        }

        /**
         * Used when a configuration is already loaded, which skips the service lookup.
         */
        public PosterConfigForm(PosterConfiguration posterConfiguration) {
            this.posterConfiguration = posterConfiguration;
        }

        PosterConfiguration getPosterConfiguration() {
            return posterConfiguration;
        }

        public String getAlias() {
            return posterConfiguration.getAlias();
        }
        public String getHwid() {
            // Returns the barcode string of the hardware id rather than the barcode object.
            return posterConfiguration.getHwid().getBarcode();
        }
        public Date getLastContact() {
            return posterConfiguration.getLastContact();
        }
        public PosterStatus getStatus() {
            return posterConfiguration.getStatus();
        }
        public void setAlias(String alias) {
            posterConfiguration.setAlias(alias);
        }
        /**
         * Validates the string before storing it. An invalid barcode throws
         * InvalidBarcodeException.
         */
        public void setHwid(String hwid) throws InvalidBarcodeException {
            posterConfiguration.setHwid(new ValidESLBarcode(hwid));
        }
        public void setLastContact(Date lastContact) {
            posterConfiguration.setLastContact(lastContact);
        }
        public void setStatus(PosterStatus status) {
            posterConfiguration.setStatus(status);
        }


        public String getIpAddress() {
            return posterConfiguration.getIpAddress();
        }
    }
}
