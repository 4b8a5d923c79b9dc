/*
 * Lets a user edit item property definitions in a session-scoped controller. index loads the
 * current properties from ItemConfigService, keeps them in a field and shows them in a form.
 * saveProperties compares the submitted form with that snapshot and sorts entries into added,
 * updated and removed lists. It validates the added and updated ones, then saves all three through
 * the service and redirects back with any error key as a flash attribute. Save needs index to have
 * run earlier in the same session, because it reads the field that index sets.
 */
package se.tortevio.web.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import se.tortevio.basesupport.pojo.exception.ItemPropertyNotSavedException;
import se.tortevio.basesupport.pojo.globalenum.ItemPropertyResponse;
import se.tortevio.web.form.ItemConfigForm;
import se.tortevio.web.form.ItemPropertyUI;
import se.tortevio.web.service.ItemConfigService;

@Controller
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.TARGET_CLASS)
@RequestMapping("/itemProperties")
@Secured({"ROLE_PAGE_ITEM_CONFIG"})
public class ItemConfigController {
	
	@Autowired
	ItemConfigService itemConfigService;

    // Stored on the controller between index() and save; the controller is session scoped, so
    // saveProperties compares against what index() loaded last for this user.
    private List<ItemPropertyUI> itemProperties;

    // Added to the model of every request this controller handles, as the blank row the form uses
    // for a new property.
    @ModelAttribute("newItemProperty")
    private ItemPropertyUI newItemProperty() {
        return new ItemPropertyUI("NEW_PROPERTY", 100, 0, false, 0, true, true, true, false, false, false);
    }

	@RequestMapping("")
	public ModelAndView index() {
        itemProperties = itemConfigService.getItemProperties();

        return new ModelAndView("ItemConfiguration", "itemConfigForm", new ItemConfigForm(itemProperties));
	}

	@RequestMapping(value = "/save", method = RequestMethod.POST)
	public String saveProperties(ItemConfigForm itemConfigForm, RedirectAttributes redirectAttributes) {
        List<ItemPropertyUI> removed = new ArrayList<>();
        List<ItemPropertyUI> added = new ArrayList<>();
        List<ItemPropertyUI> updated = new ArrayList<>();
        // Both maps are keyed by field name. Two entries with the same name make toMap throw
        // IllegalStateException.
        Map<String, ItemPropertyUI> oldItemProperties = itemProperties.stream()
                .collect(Collectors.toMap(ItemPropertyUI::getFieldName, Function.identity()));
        Map<String, ItemPropertyUI> updatedItemProperties = itemConfigForm.getItemProperties().stream()
                .collect(Collectors.toMap(ItemPropertyUI::getFieldName, Function.identity()));
        // A property missing from the form counts as removed only if it is not a system default,
        // so system defaults are never deleted this way.
        for (ItemPropertyUI p : itemProperties) {
            if (!updatedItemProperties.containsKey(p.getFieldName()) && !p.isSystemDefault()) {
                removed.add(p);
            }
        }
        for (ItemPropertyUI p : itemConfigForm.getItemProperties()) {
            // Rows without a field name are left out of added and updated.
            if (p.getFieldName() == null) {
                continue;
            }
            // The PRICE flag is set before the comparison below, so it takes part in equals.
            if (p.getFieldName().equals("PRICE")) {
                p.setPriceField(true);
            }
            // An unknown name counts as added, and a known name whose entry differs by equals
            // counts as updated. A renamed property therefore appears as an old one removed and a
            // new one added.
            if (!oldItemProperties.containsKey(p.getFieldName())) {
                added.add(p);
            } else if(!oldItemProperties.get(p.getFieldName()).equals(p)) {
                updated.add(p);
            }
        }

        // Only added and updated entries are validated, and the first error found cancels the
        // whole save.
        List<ItemPropertyUI> allModified = new ArrayList<>(added);
        allModified.addAll(updated);
        String error = validateFields(allModified, oldItemProperties);
        if (!error.isEmpty()) {
            redirectAttributes.addFlashAttribute("error", error);
            return "redirect:/control/itemProperties";
        }

        // A non-success response and any unexpected Throwable both give the generic failure key.
        // ItemPropertyNotSavedException gives its own message as the key.
        try {
            try {
                final ItemPropertyResponse response = itemConfigService.saveProperties(added, updated, removed);
                if (response != ItemPropertyResponse.UPDATED_SUCCESSFULLY) {
                    redirectAttributes.addFlashAttribute("error", "itemprop.save.failed");
                }
            } catch (ItemPropertyNotSavedException e) {
                redirectAttributes.addFlashAttribute("error", e.getMessage());
            }
        } catch (Throwable t) {
            redirectAttributes.addFlashAttribute("error", "itemprop.save.failed");
        }

		// Every path redirects to the same page, and flash attributes carry any error across the
		// redirect.
		return "redirect:/control/itemProperties";
	}

    // Returns the first failing message key in check order, or "" when all pass. Names are
    // non-null here because saveProperties skipped null names.
    private String validateFields(List<ItemPropertyUI> modified, Map<String, ItemPropertyUI> oldItemProperties) {
        for (ItemPropertyUI property : modified) {
            String name = property.getFieldName();
            // The name must be 1 to 64 characters long.
            if (name.length() < 1 || name.length() > 64) {
                return "itemprop.form.field.minandmax";
            }
            Integer maxLength = property.getMaxLength();
            if (maxLength == null) {
                return "itemprop.form.size.empty";
            }
            // Sizes up to 1024 pass and Integer.MAX_VALUE is let through, so 1024 passes while
            // 1025 fails.
            if (maxLength > 1024 && maxLength != Integer.MAX_VALUE) {
                return "itemprop.form.size.toohigh";
            }
            // A new property has no old one to keep the size and number of.
            if (!property.isNumberCustomizable() && oldItemProperties.containsKey(name) && maxLength.intValue() != oldItemProperties.get(name).getMaxLength().intValue()) {
                return "itemprop.form.sizeNotCustomizable";
            }
            int pfiId = property.getPfiId();
            // A property whose number is not customizable must keep its old number as well as its
            // old size.
            if (!property.isNumberCustomizable() && oldItemProperties.containsKey(name) && pfiId != oldItemProperties.get(name).getPfiId()) {
                return "itemprop.form.numberNotCustomizable";
            }
            // Numbers 0 to 9999 pass this check, and so do negative ones.
            if (pfiId > 9999) {
                return "itemprop.form.number.toohigh";
            }
            Integer history = property.getHistory();
            if (history == null) {
                return "itemprop.form.history.empty";
            }
            // History values up to 999 pass.
            if (history > 999) {
                return "itemprop.form.history.toohigh";
            }
        }
        return "";
    }
}
