/*
 * Shows and saves the configuration of one web page at a time, chosen by the page path variable. A
 * GET loads that page's configuration into a form. A POST stores the submitted configurations and
 * then reads them back from the service, so the view shows what was stored. Both requests render
 * the same view, with a tab strip covering every page and the list of visible item properties.
 */
package se.tortevio.web.controller;

import java.beans.ConstructorProperties;
import java.beans.PropertyEditorSupport;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.esl.item.itemproperty.ItemPropertyService;
import se.tortevio.r3_3.remote.web.RemotePageConfig;
import se.tortevio.web.service.PageConfigurationService;
import se.tortevio.web.util.CachingRmiMessageSource;

@Controller
@RequestMapping("/websettings")
@Secured("ROLE_PAGE_WEB_PAGE_CONFIG")
public class WebSettingsController {

    private final PageConfigurationService pageConfigurationService;
    private final CachingRmiMessageSource messageSource;
    private final ItemPropertyService itemPropertyService;

    @Autowired
    public WebSettingsController(PageConfigurationService pageConfigurationService, CachingRmiMessageSource messageSource, ItemPropertyService itemPropertyService) {
        this.pageConfigurationService = pageConfigurationService;
        this.messageSource = messageSource;
        this.itemPropertyService = itemPropertyService;
    }

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        // Turns the path text into a Page through valueOf, so it must match a constant name
        // exactly; any other text throws IllegalArgumentException and the request fails to bind.
        binder.registerCustomEditor(PageConfigurationService.Page.class, new PropertyEditorSupport() {

            @Override
            public void setAsText(String text) throws IllegalArgumentException {
                setValue(PageConfigurationService.Page.valueOf(text));
            }
        });
    }

    /**
     * Keeps only properties whose source is ITEM and whose visible flag is non-zero, leaves out
     * the one whose id name is VALID_FROM, and returns their display names.
     */
    @ModelAttribute("itemProperties")
    public List<String> itemProperties() throws RemoteException {
        List<ItemProperty> properties = itemPropertyService.getProperties();
        List<String> ret = new ArrayList<>(properties.size());
        for (ItemProperty p : properties) {
            if (p.getId().getSourceType() == ItemPropertyId.ItemPropertySourceType.ITEM
                    && p.getId().getVisible() != 0
                    && !p.getId().getName().equals("VALID_FROM")) {
                ret.add(p.getName());
            }
        }
        return ret;
    }

    /**
     * Read-only wrapper the view uses to render the current configurations; SavedWebSettingsForm
     * below receives the posted ones through data binding.
     */
    @Getter
    @AllArgsConstructor(onConstructor =
    @__(@ConstructorProperties({"pageConfigurations"})))
    public static class PageSettingsForm {
        private List<PageConfiguration> pageConfigurations;
    }

    @Getter
    @Setter
    public static class SavedWebSettingsForm {
        private ArrayList<RemotePageConfig> pageConfigurations;
    }

    @RequestMapping(value = "/page/{page}", method = RequestMethod.GET)
    public String pageIndex(Model model, HttpServletRequest request, @PathVariable("page") PageConfigurationService.Page page, Locale locale) throws RemoteException {
        model.addAttribute("category", page);
        // The configurations are copied into a new ArrayList before being wrapped for the view.
        model.addAttribute("pageConfiguration", new PageSettingsForm(new ArrayList<>(pageConfigurationService.getPageConfig(page.getConfigurationClass()))));
        addTabs(model, locale, page.getName());
        return "WebPageSettings";
    }

    private void addTabs(Model model, Locale locale, String selectedPageName) {
        final ArrayList<Tab> tabs = new ArrayList<>();
        for (PageConfigurationService.Page page : PageConfigurationService.Page.values()) {
            // Each tab gets an id prefixed with "tab", a label taken from the message source under
            // a key made from the page name, and a link to that page's GET handler.
            final Tab tab = new Tab("tab" + page.getName(),
                    messageSource.getMessage("pageHeader.websettings." + page.getName(), null, locale),
                    "/control/websettings/page/" + page.getName());

            // The selected tab gets its classes before "tab", giving for example "ui-state-default
            // ui-corner-top ui-tabs-selected ui-state-active tab"; other tabs get
            // "ui-state-default ui-corner-top tab".
            if (selectedPageName.equals(page.getName())) {
                tab.addCssClasses("ui-tabs-selected ui-state-active");
            }
            tab.addCssClasses("tab");
            tabs.add(tab);
        }

        model.addAttribute("tabs", tabs);
    }

    @RequestMapping(value = "/page/{page}", method = RequestMethod.POST)
    public String pagePost(Model model, HttpServletRequest request, @PathVariable("page") PageConfigurationService.Page page, SavedWebSettingsForm pageConfiguration, Locale locale) throws RemoteException {
        // The bound RemotePageConfig list is passed through a raw List cast; a POST with no
        // configurations bound leaves the list null.
        pageConfigurationService.saveConfiguration((List) pageConfiguration.getPageConfigurations(), page.getConfigurationClass());
        model.addAttribute("category", page);
        // Reads the configuration back after saving, rather than echoing the submitted form.
        model.addAttribute("pageConfiguration", new PageSettingsForm(pageConfigurationService.getPageConfig(page.getConfigurationClass())));
        addTabs(model, locale, page.getName());
        return "WebPageSettings";
    }

    /**
     * Inner class: each instance holds a reference to the controller that created it.
     */
    public class Tab {
        private final String id;
        private final String text;
        private final String href;
        private String cssClass;

        public Tab(String id, String text, String href) {
            this.id = id;
            this.text = text;
            this.href = href;
            cssClass = "ui-state-default ui-corner-top";
        }

        /**
         * Each call appends a space and the given classes to the current value, so repeated calls
         * build up, and it returns the combined string.
         */
        public String addCssClasses(String cssClasses) {
            return cssClass = cssClass + " " + cssClasses;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getHref() {
            return href;
        }

        public String getCssClass() {
            return cssClass;
        }
    }

}
