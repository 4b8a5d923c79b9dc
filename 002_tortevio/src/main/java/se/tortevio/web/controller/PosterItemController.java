/*
 * Serves the page for viewing and editing the items linked to one poster label, which is
 * identified by its barcode string. The GET handler builds a PosterItemsPage from the poster
 * configuration, the label models on offer, the linked model id, the column settings and the
 * stored items. It also creates a PosterItemsForm preset to the current model. The POST handler
 * saves the bound form: an empty item list clears the poster, and otherwise each item is checked
 * through addExistingItemErrors. If any item fails that check, the page is shown again with the
 * items marked and nothing is saved; saves and clears redirect back to the GET page.
 */
package se.tortevio.web.controller;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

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

import se.tortevio.basesupport.pojo.error.ESLTypeNotSupportedException;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.exception.LinkError;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.basesupport.pojo.poster.PosterItem;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.poster.PosterConfigurationService;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.web.model.PosterItemPageConfiguration;
import se.tortevio.web.service.ItemDataService;
import se.tortevio.web.service.PageConfigurationService;
import se.tortevio.web.service.PosterService;

@Controller
@Secured("ROLE_PAGE_POSTERS")
@RequestMapping("/posterItems")
public class PosterItemController {
	private static final Logger log = LogManager.getLogger(PosterItemController.class);

	private final PosterService posterService;
	private final PageConfigurationService pageConfigurationService;
	private final PosterConfigurationService posterConfigurationService;
	private final ESLConfigurationService eslConfigurationService;
	private final PricerLabelService pricerLabelService;
	private final ItemDataService itemDataService;

	@Autowired
	public PosterItemController(PosterService posterService, PageConfigurationService pageConfigurationService, PosterConfigurationService posterConfigurationService, ESLConfigurationService eslConfigurationService, PricerLabelService pricerLabelService, ItemDataService itemDataService) {
		this.posterService = posterService;
		this.pageConfigurationService = pageConfigurationService;
		this.posterConfigurationService = posterConfigurationService;
		this.eslConfigurationService = eslConfigurationService;
		this.pricerLabelService = pricerLabelService;
		this.itemDataService = itemDataService;
	}

	/**
	 * If any lookup throws UnknownDeviceTypeException, InvalidBarcodeException or RemoteException,
	 * the handler logs the error and returns the "error" view, so a half-filled page is never
	 * rendered.
	 */
	@RequestMapping(value = "", method = RequestMethod.GET)
	public String getPosterItems(@RequestParam("posterId") String posterId, Model model) {
		PosterItemsPage posterItemsPage = new PosterItemsPage();

		try {
			posterItemsPage.setPosterConfiguration(posterConfigurationService.getPosterConfiguration(new ESLBarcode(posterId)));

			try {
				// Only offer the label's models that have a displayed template of the same name
				List<ESLModel> allModels = eslConfigurationService.getProduct(new ValidESLBarcode(posterId)).getAllModels();
				List<String> allDisplayableModels = posterService.getTemplateList().stream().filter(e -> e.isDisplayed()).map(e -> e.getName()).collect(Collectors.toList());
				// A model is kept only if its name equals a displayed template's name; for
				// example, models "A" and "B" with only template "B" displayed leave just "B".
				List<ESLModel> filteredModels = allModels.stream().filter(e -> allDisplayableModels.contains(e.getName())).collect(Collectors.toList());
				posterItemsPage.setPosterModels(filteredModels);
			} catch (ESLTypeNotSupportedException e) {
				// Label types that are not supported get an empty model list, but the rest of the
				// page is still built.
				posterItemsPage.setPosterModels(new ArrayList<>());
			}

			ConfigId currentModel = pricerLabelService.getModelIdForLinkedESL(new ValidESLBarcode(posterId));
			// When no model id comes back for the linked label, 0 is stored as the current model.
			if (currentModel == null) {
				posterItemsPage.setCurrentModel(0);
			} else {
				posterItemsPage.setCurrentModel(currentModel.getId());
			}
			posterItemsPage.setPosterId(posterId);
			posterItemsPage.setPageConfiguration(pageConfigurationService.getColumnConfiguration(PosterItemPageConfiguration.class));

			posterItemsPage.setPosterItems(posterService.getPosterItems(posterId));
		} catch (UnknownDeviceTypeException | InvalidBarcodeException | RemoteException e) {
			log.error("E100003 : Internal error in item poster page");
			return "error";
		}

		PosterItemsForm posterItemsForm = new PosterItemsForm();
		// The form starts on the same model as the page, so the selection shows the linked model.
		posterItemsForm.setCurrentModel(posterItemsPage.getCurrentModel());

		model.addAttribute("posterItemsPage", posterItemsPage);
		model.addAttribute("posterItemsForm", posterItemsForm);

		return "PosterItems";
	}

	/**
	 * The posterId request parameter is used only to rebuild the page on errors, while the barcode
	 * and redirects use the posterId bound into the form.
	 */
	@RequestMapping(value = "", method = RequestMethod.POST)
	public String updatePosterItems(@RequestParam("posterId") String posterId, @ModelAttribute("posterItemsForm") PosterItemsForm posterItemsForm, Model model) {
		// Without a chosen model nothing is saved and the browser is sent back to the page.
		if (posterItemsForm.getCurrentModel() == null) {
			return "redirect:/control/posterItems?posterId=" + posterItemsForm.getPosterId();
		}
		ConfigId configID = new ConfigId(posterItemsForm.getCurrentModel());
		ESLBarcode barcode = new ESLBarcode(posterItemsForm.getPosterId());

		// No items posted: clear the poster's items
		if (posterItemsForm.getPosterItems() == null || posterItemsForm.getPosterItems().size() == 0){
			try {
				// Passing an empty list with the barcode and model stores no items for the poster.
				pricerLabelService.updatePosterItems(new ArrayList<>(), barcode, configID);
			} catch (InvalidBarcodeException | LinkError | UnknownDeviceTypeException e) {
				log.error("E100005 : Item poster update failed :", e);
				return "error";
			}
			return "redirect:/control/posterItems?posterId=" + posterItemsForm.getPosterId();
		}

		List<PosterItem> posterItems = posterItemsForm.getPosterItems();
		// This sets the hasError flag on the posted PosterItem objects themselves, so the
		// re-rendered page can show which rows failed.
		boolean hasErrors = addExistingItemErrors(posterItemsForm.getPosterItems());

		// Unknown items: show the page again with the posted items marked
		if(hasErrors) {
			PosterItemsPage posterItemsPage = new PosterItemsPage();

			try {
				posterItemsPage.setPosterConfiguration(posterConfigurationService.getPosterConfiguration(new ESLBarcode(posterId)));
				try {
					// All of the label's models are offered here, without the displayed-template
					// filter the GET handler applies.
					posterItemsPage.setPosterModels(eslConfigurationService.getProduct(new ValidESLBarcode(posterId)).getAllModels());
				} catch (ESLTypeNotSupportedException e) {
					posterItemsPage.setPosterModels(new ArrayList<>());
				}
				ConfigId modelId = pricerLabelService.getModelIdForLinkedESL(new ValidESLBarcode(posterId));
				int currentModel = modelId == null ? 0 : modelId.getId();
				posterItemsPage.setCurrentModel(currentModel);
				posterItemsPage.setPosterId(posterId);
				posterItemsPage.setPageConfiguration(pageConfigurationService.getColumnConfiguration(PosterItemPageConfiguration.class));
				posterItemsPage.setHasErrors(true);
				// The posted items, with their error flags, are shown instead of the stored ones,
				// so the user's input is kept.
				posterItemsPage.setPosterItems(posterItems);
				// The form's model is reset to the linked model, replacing the value that was
				// posted.
				posterItemsForm.setCurrentModel(posterItemsPage.getCurrentModel());

				model.addAttribute("posterItemsPage", posterItemsPage);
				model.addAttribute("posterItemsForm", posterItemsForm);

				return "PosterItems";
			} catch (UnknownDeviceTypeException | InvalidBarcodeException | RemoteException e) {
				log.error("E100002 : Internal Error in poster item page", e);
				return "error";
			}
		}

		try {
			// This is reached only when every posted item matched exactly one record.
			pricerLabelService.updatePosterItems(posterItemsForm.getPosterItems(),barcode,configID);
		} catch (InvalidBarcodeException | LinkError | UnknownDeviceTypeException e) {
			log.error("E100001 : Item poster update failed :",e.getCause());
			return "error";
		}
		return "redirect:/control/posterItems?posterId=" + posterItemsForm.getPosterId();
	}

	/**
	 * Marks each posted item as erroneous unless exactly one matching item exists.
	 *
	 * @return true if any item was marked
	 */
	public boolean addExistingItemErrors(List<PosterItem> postedItems) {
		// Both flag values are written on each pass, so a flag left over from an earlier
		// submission is reset. A RemoteException leaves items null, which marks that item as an
		// error instead of stopping the loop. For example, a lookup that returns two entries, or
		// none, marks the item, and the method returns true.
		boolean hasError = false;
		for (PosterItem item : postedItems) {
			List<String> items = null;
			try {
				items = itemDataService.getItem(item.getItemId());
			} catch (RemoteException e) {
				log.error("E100004 : could not retrieve items from itemDataService", e);
			}
			if (items != null && items.size() == 1) {
				item.setHasError(false);
			} else {
				hasError = true;
				item.setHasError(true);
			}
		}
		return hasError;
	}
	/**
	 * View model for the "PosterItems" template; hasErrors is set to true only when the POST
	 * handler renders the page again.
	 */
	@Data@AllArgsConstructor@NoArgsConstructor
	public static class PosterItemsPage {
		private String posterId;
		private PosterConfiguration posterConfiguration;
		private List<PageConfiguration> pageConfiguration;
		private List<ESLModel> posterModels;
		private Integer currentModel;
		private List<PosterItem> posterItems;
		private boolean hasErrors;
	}

	/**
	 * Bound from the POST form. A null currentModel leads to a redirect with no save, and a null
	 * or empty posterItems clears the poster.
	 */
	@Data@AllArgsConstructor@NoArgsConstructor
	public static class PosterItemsForm {
		private String posterId;
		private Integer currentModel;
		private List<PosterItem> posterItems;
	}
}
