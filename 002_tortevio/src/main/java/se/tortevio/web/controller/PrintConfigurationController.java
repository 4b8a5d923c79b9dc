/*
 * Serves a role-protected page for viewing and editing print settings: batch name prefixes and
 * suffixes, the changed-overlay and automatic PFI printing flags, printer visibility and the list
 * of print hosts. Before each handler runs, Spring calls the model-attribute methods, which fill
 * the page's shared lists of overlay-capable label models, printer names, department ids and
 * sticker sizes. Both handlers build a fresh PrintConfigurationForm by reading current values from
 * three services. POST first writes the bound form back, spreading its fields over UI
 * configuration, system parameters and print configuration, and then reads the values back so the
 * page shows what was stored. A custom binder editor turns submitted sticker ids into StickerSize
 * objects.
 */
package se.tortevio.web.controller;

import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import se.tortevio.basesupport.pojo.infrastructure.LinkDepartment;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.web.StickerSize;
import se.tortevio.commons.web.UiConfiguration;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.plframetransmission.LinkDepartmentService;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.r3_3.remote.web.RemoteUiConfig;
import se.tortevio.serverapi.print.RemotePrintHost;
import se.tortevio.web.service.PrintConfigurationService;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.service.UiConfigurationService;

@Controller
@RequestMapping(value = "/printConfiguration")
@Secured("ROLE_PAGE_PRINT_CONFIG")
public class PrintConfigurationController {

	private static final Logger log = LogManager.getLogger(PrintConfigurationController.class);

	private final SystemParametersService systemParametersService;
	private final UiConfigurationService uiConfigurationService;
	private final PrintConfigurationService printConfigurationService;
	private final LinkDepartmentService linkDepartmentService;
    private final ESLConfigurationService eslConfigurationService;

	@Autowired
	public PrintConfigurationController(SystemParametersService systemParametersService,
										UiConfigurationService uiConfigurationService,
										PrintConfigurationService printConfigurationService,
										LinkDepartmentService linkDepartmentService,
										ESLConfigurationService eslConfigurationService) {
		this.systemParametersService = systemParametersService;
		this.uiConfigurationService = uiConfigurationService;
		this.printConfigurationService = printConfigurationService;
		this.linkDepartmentService = linkDepartmentService;
        this.eslConfigurationService = eslConfigurationService;
    }

	@ModelAttribute(value = "eslModels")
	public List<ESLModel> getEslModels() {
        // The models are copied into a new list so that removeIf acts on this list and not on the
        // one getAllModels returned.
        List<ESLModel> eslModels = new ArrayList<>(eslConfigurationService.getAllModels());
        // Keeps only models for which modelHasOverlay is true, which costs one service call per
        // model.
        eslModels.removeIf(model -> !eslConfigurationService.modelHasOverlay(model.getId()));
        return eslModels;
    }

	@ModelAttribute(value = "printers")
	public List<String> getPrinters() {
		return printConfigurationService.getPrinterNames();
	}

	@ModelAttribute("departments")
	public List<String> departments() {
		// Departments reach the page as their id strings only.
		return linkDepartmentService.getAllDepartments().stream()
				.map(LinkDepartment::getId).collect(Collectors.toList());
	}

	@ModelAttribute("stickers")
	public List<? extends StickerSize> getStickers() {
		return printConfigurationService.getAllStickerSizes();
	}

	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// Lets any request parameter bound to a StickerSize property arrive as a sticker id string
		// and be resolved to the matching object from the service's list.
		binder.registerCustomEditor(StickerSize.class, new PropertyEditorSupport() {

			@Override
			public void setAsText(String text) throws IllegalArgumentException {
				// Null, empty or space-only text leaves the value unset. Only space characters are
				// stripped for this check, so any other text must parse as an int, or parseInt
				// throws NumberFormatException.
				if (text != null && (text.replace(" ", "").length() != 0)) {
					List<? extends StickerSize> lstSticker = printConfigurationService.getAllStickerSizes();

					for (StickerSize sticker : lstSticker) {
						// The text is parsed on each pass and the first sticker with an equal id
						// wins. For example, "3" selects the sticker whose id is 3. If nothing
						// matches, or the list is empty, the value stays unset.
						if (sticker.getId() == Integer.parseInt(text)) {
							setValue(sticker);
							break;
						}
					}
                }
			}
		});
	}

	@RequestMapping(value = "", method = RequestMethod.GET)
	public String index(Model model, HttpServletRequest request) {
		PrintConfigurationForm form = new PrintConfigurationForm(systemParametersService,
				uiConfigurationService, printConfigurationService);
		model.addAttribute("form", form);
		return "PrintConfiguration";
	}

	@RequestMapping(value = "", method = RequestMethod.POST)
	public String save(Model model, HttpServletRequest request, PrintConfigurationForm saved) {
		// Each UI setting is sent as a RemoteUiConfig whose value is a one-element list. The
		// boolean is stored as the text "true" or "false".
		RemoteUiConfig defaultBatchNamePrefix = new RemoteUiConfig(UiConfigurationEnum.DEFAULT_BATCH_NAME_PREFIX);
		defaultBatchNamePrefix.setValue(new ArrayList<>(Arrays.asList(saved.getDefaultBatchPrefix())));
		RemoteUiConfig defaultBatchNameSuffix = new RemoteUiConfig(UiConfigurationEnum.DEFAULT_BATCH_NAME_SUFFIX);
		defaultBatchNameSuffix.setValue(new ArrayList<>(Arrays.asList(saved.getDefaultBatchSuffix())));
		RemoteUiConfig printerVisible = new RemoteUiConfig(UiConfigurationEnum.PRINTER_VISIBLE);
		printerVisible.setValue(new ArrayList<>(Arrays.asList(Boolean.toString(saved.isPrinterVisible()))));

		List<UiConfiguration> uiConfigurations = new ArrayList<>();
		uiConfigurations.add(defaultBatchNamePrefix);
		uiConfigurations.add(defaultBatchNameSuffix);
		uiConfigurations.add(printerVisible);
		// The three UI settings go to the service in a single updateConfiguration call.
		uiConfigurationService.updateConfiguration(uiConfigurations);

		// System parameters are written one at a time, and the booleans are written as strings.
		// The form constructor reads these entries back with casts to String and Boolean.
		systemParametersService.setSystemParameter(SystemParameters.AUTO_PRINT_BATCH_PREFIX, saved.getAutoPrintBatchPrefix());
		systemParametersService.setSystemParameter(SystemParameters.AUTO_PRINT_BATCH_SUFFIX, saved.getAutoPrintBatchSuffix());
		systemParametersService.setSystemParameter(SystemParameters.CREATE_CHANGED_STICKERS_BATCH, Boolean.toString(saved.isChangedOverlays()));
		systemParametersService.setSystemParameter(SystemParameters.PFI_PRINT_BATCH_PREFIX, saved.getPfiPrintBatchPrefix());
		systemParametersService.setSystemParameter(SystemParameters.PFI_PRINT_BATCH_SUFFIX, saved.getPfiPrintBatchSuffix());
		systemParametersService.setSystemParameter(SystemParameters.AUTO_PRINT_PFI_PRINT, Boolean.toString(saved.isAutoPFIPrint()));

		// The bound host list is handed over whole, and saved.getHosts() is never null unless a
		// setter cleared it.
		printConfigurationService.savePrintConfiguration(saved.getHosts());

		// The form is rebuilt from the services instead of reusing saved, so the page shows the
		// values as stored.
		PrintConfigurationForm form = new PrintConfigurationForm(systemParametersService,
				uiConfigurationService, printConfigurationService);
		model.addAttribute("form", form);
		return "PrintConfiguration";
	}

	/* ---------- MODELS ---------- */
	public static class PrintConfigurationForm {

		/**
		 * Fields mirror the page's inputs one to one. They are filled from the services by the
		 * loading constructor, or from request parameters through the setters.
		 */
		private String autoPrintBatchPrefix;
		private String autoPrintBatchSuffix;
		private boolean changedOverlays;
		private String pfiPrintBatchPrefix;
		private String pfiPrintBatchSuffix;
		private boolean autoPFIPrint;
		private boolean printerVisible;
		private String defaultBatchPrefix;
		private String defaultBatchSuffix;
		/**
		 * Starts as an empty list so a form built by the no-argument constructor has a usable
		 * hosts list for indexed binding.
		 */
		private List<RemotePrintHost> hosts = new ArrayList<>();

		/**
		 * Used by Spring when binding a POST. All fields keep their defaults until setters run.
		 */
		public PrintConfigurationForm() {
		}

		public PrintConfigurationForm(SystemParametersService systemParametersService,
                                      UiConfigurationService uiConfigurationService,
                                      PrintConfigurationService printConfigurationService) {
			// Each system parameter is cast to the type this field expects. A stored value of
			// another type throws ClassCastException.
			this.autoPrintBatchPrefix = (String) systemParametersService.getSystemParameter(SystemParameters.AUTO_PRINT_BATCH_PREFIX);
			this.autoPrintBatchSuffix = (String) systemParametersService.getSystemParameter(SystemParameters.AUTO_PRINT_BATCH_SUFFIX);
			// The Boolean is unboxed into a primitive, so a null parameter value throws
			// NullPointerException here, and the same holds for autoPFIPrint.
			this.changedOverlays = (Boolean) systemParametersService.getSystemParameter(SystemParameters.CREATE_CHANGED_STICKERS_BATCH);
			this.pfiPrintBatchPrefix = (String) systemParametersService.getSystemParameter(SystemParameters.PFI_PRINT_BATCH_PREFIX);
			this.pfiPrintBatchSuffix = (String) systemParametersService.getSystemParameter(SystemParameters.PFI_PRINT_BATCH_SUFFIX);
			this.autoPFIPrint =  (Boolean) systemParametersService.getSystemParameter(SystemParameters.AUTO_PRINT_PFI_PRINT);
			// The UI settings are read through typed getters on the UI configuration service and
			// need no casts.
			this.defaultBatchPrefix = uiConfigurationService.getConfigurationString(UiConfigurationEnum.DEFAULT_BATCH_NAME_PREFIX);
			this.defaultBatchSuffix = uiConfigurationService.getConfigurationString(UiConfigurationEnum.DEFAULT_BATCH_NAME_SUFFIX);
			this.printerVisible = uiConfigurationService.getConfigurationBoolean(UiConfigurationEnum.PRINTER_VISIBLE);
			this.hosts = printConfigurationService.getPrintConfiguration();
		}

		public String getAutoPrintBatchPrefix() {
			return autoPrintBatchPrefix;
		}

		public void setAutoPrintBatchPrefix(String autoPrintBatchPrefix) {
			this.autoPrintBatchPrefix = autoPrintBatchPrefix;
		}

		public String getAutoPrintBatchSuffix() {
			return autoPrintBatchSuffix;
		}

		public void setAutoPrintBatchSuffix(String autoPrintBatchSuffix) {
			this.autoPrintBatchSuffix = autoPrintBatchSuffix;
		}

		public boolean isChangedOverlays() {
			return changedOverlays;
		}

		public void setChangedOverlays(boolean changedOverlays) {
			this.changedOverlays = changedOverlays;
		}

		public String getPfiPrintBatchPrefix() {
			return pfiPrintBatchPrefix;
		}

		public void setPfiPrintBatchPrefix(String pfiPrintBatchPrefix) {
			this.pfiPrintBatchPrefix = pfiPrintBatchPrefix;
		}

		public String getPfiPrintBatchSuffix() {
			return pfiPrintBatchSuffix;
		}

		public void setPfiPrintBatchSuffix(String pfiPrintBatchSuffix) {
			this.pfiPrintBatchSuffix = pfiPrintBatchSuffix;
		}

		public boolean isAutoPFIPrint() {
			return autoPFIPrint;
		}

		public void setAutoPFIPrint(boolean autoPFIPrint) {
			this.autoPFIPrint = autoPFIPrint;
		}

		public boolean isPrinterVisible() {
			return printerVisible;
		}

		public void setPrinterVisible(boolean printerVisible) {
			this.printerVisible = printerVisible;
		}

		public String getDefaultBatchPrefix() {
			return defaultBatchPrefix;
		}

		public void setDefaultBatchPrefix(String defaultBatchPrefix) {
			this.defaultBatchPrefix = defaultBatchPrefix;
		}

		public String getDefaultBatchSuffix() {
			return defaultBatchSuffix;
		}

		public void setDefaultBatchSuffix(String defaultBatchSuffix) {
			this.defaultBatchSuffix = defaultBatchSuffix;
		}

		public List<RemotePrintHost> getHosts() {
			return hosts;
		}

		public void setHosts(List<RemotePrintHost> hosts) {
			this.hosts = hosts;
		}
	}
}
