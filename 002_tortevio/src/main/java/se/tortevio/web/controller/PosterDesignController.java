/*
 * Serves the poster editor and poster viewer pages under /posterDesign, plus the JSON and file
 * endpoints those pages call. The edit and view handlers fill a Spring Model with the template to
 * show, the font list, item property names, global parameters and an image root. Both handlers
 * render the same PosterDocument view. Posters running the viewer call poll repeatedly, passing
 * back the timestamp from the previous answer, and get flags telling them to reload configuration,
 * template or item data, with item properties attached when items are reloaded. Other endpoints
 * save and delete templates, store uploaded images and fonts, and stream font files plus a CSS
 * sheet that declares them.
 */
package se.tortevio.web.controller;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.file.FileService;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.file.FileType;
import se.tortevio.basesupport.pojo.general.GlobalParameter;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyValue;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.basesupport.pojo.poster.PosterItem;
import se.tortevio.basesupport.pojo.poster.template.PosterDesign;
import se.tortevio.basesupport.pojo.poster.template.PosterSwitcher;
import se.tortevio.basesupport.pojo.poster.template.PosterSwitcherRule;
import se.tortevio.basesupport.pojo.poster.template.PosterTemplateBase;
import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.esl.item.ItemService;
import se.tortevio.esl.item.itemproperty.ItemPropertyService;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.global.ServerPropertyService;
import se.tortevio.poster.PosterConfigurationService;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.web.service.PosterService;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.service.UiConfigurationService;
import se.tortevio.web.util.WebInstoreUIConfig;

/**
 * Handlers below are mapped relative to /posterDesign; all collaborators arrive through the
 * constructor and are held in final fields.
 */
@Controller
@RequestMapping("/posterDesign")
public class PosterDesignController {
	
	/**
	 * One TrueType font found in the fonts folder: its file name in that folder and the name read
	 * from the font data with Font.getName, used by fonts.css and by the editor's font list.
	 */
	@Data
	@AllArgsConstructor
	public static class PosterFont {
		private String fileName;
		private String fontName;
	}
	
	/**
	 * Result of save; posterTemplate is the request body on failure and the object returned by
	 * saveTemplate on success.
	 */
	@Data
	@AllArgsConstructor
	public static class SaveResponse {
		private Status status;
		private PosterDesign posterTemplate;
		
		public enum Status { SUCCEEDED, FAILED_NAME_ALREADY_EXISTS, FAILED_INVALID_TEMPLATE_NAME };
	}
	
	/**
	 * Result of delete: any false return from deleteTemplate is reported as
	 * FAILED_TEMPLATE_IS_IN_USE.
	 */
	@Data
	@AllArgsConstructor
	public static class DeleteResponse {
		private Status status;
		
		public enum Status { SUCCEEDED, FAILED_TEMPLATE_IS_IN_USE	};
	}

	/**
	 * JSON answer to poll. The three flags default to false and items stays null unless an item
	 * reload is flagged; timestamp is the server time in milliseconds when the poll began, which
	 * the client sends back as lastPollTimestamp on its next poll.
	 */
	@Data
	public static class PosterPollResponse {
		private boolean configReloadNeeded = false;
		private boolean templateReloadNeeded = false;
		private boolean itemReloadNeeded = false;
		private List<List<PosterItemProperty>> items = null;
		private long timestamp = 0;
	}

	/**
	 * One property of one item as sent to the poster page; priceField is true only when price
	 * formatting is enabled and the property name is listed in the PRICE_FIELDS system parameter.
	 */
	@Data
	@AllArgsConstructor
	public static class PosterItemProperty {
		private Integer propertyNumber;
		private String propertyName;
		private String propertyValue;
		private boolean priceField;
	}
	
	private static final Logger log = LogManager.getLogger(PosterDesignController.class);

	private final PosterService posterService;
	private final WebInstoreUIConfig config;
	private final PricerLabelService pricerLabelService;
	private final PosterConfigurationService posterConfigService;
	private final FileService fileService;
	private final ItemService itemService;
	private final ServerPropertyService serverPropertyService;
	private final ItemPropertyService itemPropertyService;

	@Autowired
	public PosterDesignController(
			PosterService posterService, 
			WebInstoreUIConfig config, 
			PricerLabelService pricerLabelService, 
			PosterConfigurationService posterConfigService,
			FileService fileService, 
			ItemService itemService, 
			ServerPropertyService serverPropertyService,
			ItemPropertyService itemPropertyService) {
		
				this.posterService = posterService;
				this.config = config;
				this.pricerLabelService = pricerLabelService;
				this.posterConfigService = posterConfigService;
				this.fileService = fileService;
				this.itemService = itemService;
				this.serverPropertyService = serverPropertyService;
				this.itemPropertyService = itemPropertyService;
	}

	/**
	 * Opens the editor; editorMode true and a null posterVersion let the shared PosterDocument
	 * view tell editing from viewing. A templateId that resolves to a PosterSwitcher is loaded but
	 * leaves posterTemplate unset, so the editor starts empty.
	 */
	@RequestMapping("/edit")
	public String edit(Model model, @RequestParam(value = "templateId", required = false) Integer templateId) throws Exception {
		model.addAttribute("editorMode", true);
		model.addAttribute("posterVersion", null);
		commonModeAttributes(model);

		// If templateId is provided, load that template (if it's a PosterDesign), and use it as input when the editor loads
		if(templateId != null) {
			// we don't know whether it's a poster template or a poster switcher. We have to load it to ascertain.
			PosterTemplateBase posterTemplate = posterService.loadTemplate(templateId);
			if (posterTemplate instanceof PosterDesign) {
				// only pass to editor if it's a PosterDesign: it's not possible to edit poster switchers.
				model.addAttribute("posterTemplate", posterTemplate);
			}
		}

		// Map the barcode of each poster configuration to its alias, or to the barcode if it has no alias.
		Map<String, String> posters = new HashMap<>();
		// Keyed by barcode so each poster appears once; a poster with barcode B and no alias shows
		// as B, while one with alias "Entrance" shows as Entrance.
		for (PosterConfiguration posterConfiguration : posterConfigService.getAllPosterConfigurations()) {
			String alias = posterConfiguration.getAlias();
			if (alias == null || alias.isEmpty()) {
				alias = posterConfiguration.getHwid().getBarcode();
			}

			posters.put(posterConfiguration.getHwid().getBarcode(), alias);
		}

		model.addAttribute("posters", posters);

		return "posterDesign/PosterDocument";
	}

	/**
	 * Shows a poster page. An explicit templateId wins; without it, a posterId leads to the model
	 * linked to that poster; a switcher is resolved to one design only when a posterId is present.
	 */
	@RequestMapping("/view")
	public String view(
			Model model,
			@RequestParam(value = "templateId", required = false) Integer templateId,
			@RequestParam(value = "posterId", required = false) String posterId,
			@RequestParam(value = "posterVersion", required = false) String posterVersion) throws Exception {

		model.addAttribute("editorMode", false);
		model.addAttribute("posterVersion", posterVersion);

		ConfigId modelId = null;
		// The linked-model lookup runs only when no templateId was given, so passing both
		// parameters uses the templateId for the template and leaves posterId out of the model.
		if (templateId == null && posterId != null) {
			model.addAttribute("posterId", posterId);
			modelId = pricerLabelService.getModelIdForLinkedESL(new ValidESLBarcode(posterId));
		}
		
		// Only look for poster template while editor is displayed when templateId is provided, or when
		// viewing a poster and a ConfigId has been found for the poster.
		if(templateId != null || modelId != null) {
			
			// load poster template, either "by templateId" or "by ConfigId" depending on which was provided
			PosterTemplateBase posterTemplate;
			// modelId is null here exactly when templateId was non-null, so this branch never
			// loads with a null templateId.
			if (modelId == null) {
				posterTemplate = posterService.loadTemplate(templateId);
			}
			else {
				posterTemplate = posterService.loadTemplateByModelId(modelId);
			}

			// use the template loaded, if it's a PosterDesign.
			if (posterTemplate instanceof PosterDesign) {
				model.addAttribute("posterTemplate", posterTemplate);
			}
			// otherwise, if it's a PosterSwitcher, and there is a posterId, evaluate the poster switcher to see
			// which PosterDesign to show for the posterId specified. If poster switcher evaluates to a PosterDesign,
			// use that PosterDesign, otherwise work as if there's not template specified at all.
			else if (posterTemplate instanceof PosterSwitcher) {
				// switcherId lets poll later detect whether the switcher picks a different design;
				// it can be paired with a null posterTemplate when no rule matches.
				if (posterId != null) {
					model.addAttribute("switcherId", posterTemplate.getId());
					model.addAttribute("posterTemplate", this.getPosterDesignFromPosterSwitcher((PosterSwitcher)posterTemplate, posterId));
				}
			}
		}

		commonModeAttributes(model);

		return "posterDesign/PosterDocument";
	}
	

	/**
	 * Picks a design for a poster by counting its visible items and testing the switcher's rules
	 * in list order; the first rule whose threshold is at most that count wins. With thresholds
	 * 10, 5, 0 and 7 visible items, the second rule's template is loaded. Returns null when no
	 * rule matches; a rule pointing at anything other than a PosterDesign fails the cast with
	 * ClassCastException.
	 */
	private PosterDesign getPosterDesignFromPosterSwitcher(PosterSwitcher posterSwitcher, String posterId) throws InvalidBarcodeException, UnknownDeviceTypeException {
		int numOfItems = 0;
		for (PosterItem posterItem : posterService.getPosterItems(new ESLBarcode(posterId))) {
			if (posterItem.isVisible()) {
				numOfItems++;
			}
		}
			
		// Rule order matters: with thresholds listed as 0 then 5, the 0 rule matches every count
		// and the 5 rule is never reached.
		for (PosterSwitcherRule switcherRule : posterSwitcher.getTemplateRules()) {
			if (numOfItems >= switcherRule.getThreshold()) {
				return (PosterDesign) posterService.loadTemplate(switcherRule.getTemplateId());
			}
		}
		
		return null;
	}

	/**
	 * Adds the attributes both the editor and the viewer need; edit calls it before loading the
	 * template and view after, which works because the attribute names here differ from the ones
	 * those handlers set.
	 */
	private void commonModeAttributes(Model model) {
		// Gather item properties of source type item, and sort the list
		List<ItemProperty> itemProperties = itemPropertyService.getProperties();
		List<String> itemPropertyNames = new ArrayList<>();
		for (ItemProperty itemProperty : itemProperties) {
			// only visible properties (visible != 0) are offered
			if (itemProperty.getId().getVisible() != 0 && itemProperty.getId().getSourceType() == ItemPropertyId.ItemPropertySourceType.ITEM) {
				itemPropertyNames.add(itemProperty.getId().getName());
			}
		}
		// Natural String order, so names sort case-sensitively with uppercase before lowercase,
		// independent of the order the service returns.
		Collections.sort(itemPropertyNames);

		// Gather list of poster fonts
		model.addAttribute("posterFonts", getPosterFonts());

		// Gather the item properties
		model.addAttribute("itemProperties", itemPropertyNames);

		Map<String, String> globalParameters = new HashMap<>();
		// If two parameters share a key, the later one in the service's list overwrites the
		// earlier.
		for (GlobalParameter globalParameter : serverPropertyService.getAllGlobalParameters()) {
			globalParameters.put(globalParameter.getKey(), globalParameter.getValue());
		}
		model.addAttribute("globalParameters", globalParameters);
		
		// Server file-system path under the PRICER_HOME folder, e.g. <home>/R3Server/images with
		// the platform's separator, handed to the page as is.
		String imageRoot = R3ServerFileUtil.R3Folder.PRICER_HOME.getFolder() + File.separator + "R3Server" + File.separator + "images";
		model.addAttribute("imageRoot", imageRoot);
	}

	@RequestMapping("/fonts/fonts.css")
	public void getFonts(HttpServletResponse response) {

		List<PosterFont> fonts = getPosterFonts();
		
		response.setContentType("text/css");
		try (PrintStream output = new PrintStream(response.getOutputStream())) {
			for (PosterFont font : fonts) {
				output.print("@font-face { font-family: '" + font.getFontName() + "'; src: url('" + font.getFileName() + "') format('truetype'); }\n");
			}
		} catch (IOException e) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
		}
	}

	/**
	 * Scans <pricerHome>/poster/fonts for names ending in .ttf, ignoring case, and parses each
	 * with AWT to read its name. A file that fails to parse is skipped. If the folder is missing,
	 * listFiles returns null, the loop throws, the outer catch swallows it and the list comes back
	 * empty. Order follows listFiles, which does not guarantee any order.
	 */
	private List<PosterFont> getPosterFonts() {
		List<PosterFont> result = new ArrayList<>();
		File fontFolder = new File(config.getPricerHome(), "/poster/fonts");
		
		File[] fontFiles = fontFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".ttf"));

		try {
			for (File fontFile : fontFiles) {
				try (InputStream fontStream = new FileInputStream(fontFile)) {
					Font font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
					result.add(new PosterFont(fontFile.getName(), font.getName()));
				}
				catch (Exception ignored) {}
			}
		}
		catch (Exception ignored) {}
		
		return result;
	}

	/**
	 * The .+ pattern keeps the extension in fileName; without it Spring's suffix matching would
	 * cut off the part after the last dot.
	 */
	@RequestMapping("/fonts/{fileName:.+}")
	public void getFont(@PathVariable("fileName") String fileName, HttpServletResponse response) {
		File fontFolder = new File(config.getPricerHome(), "/poster/fonts");
		File path = new File(config.getPricerHome(), "/poster/fonts/" + fileName);
		// Rejects names that resolve outside the fonts folder: "../x.ttf" canonicalises to
		// <pricerHome>/poster/x.ttf, which does not start with the folder path, so the request
		// gets 404.
		if (!isInsideFolder(fontFolder, path)) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return;
		}
		writeFileToResponse(fileName, response, path);
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check;
	 * Path.startsWith matches whole name elements, so a sibling folder "fonts2" does not count as
	 * inside "fonts". Any IOException while resolving counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			return file.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Streams the file in 8 KB chunks with a content type guessed from the name's extension; a
	 * missing or unreadable file sets status 404.
	 */
	private void writeFileToResponse(String fileName, HttpServletResponse response, File path) {
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		response.setContentType(contentType);
		
		try (InputStream is = new FileInputStream(path);
				OutputStream os = response.getOutputStream()) {
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at end of file, which the > 0 test treats as the end of the copy.
			while( (len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
		} catch (IOException e) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
		}
	}

	/**
	 * An empty name is rejected before the uniqueness check, so it never reaches
	 * templateNameExists; only a template passing both checks is marked displayed and stored.
	 */
	@RequestMapping(value = "/save", method = RequestMethod.POST)
	@ResponseBody
	public SaveResponse save(@RequestBody PosterDesign posterTemplate) {
		if (posterTemplate.getName().isEmpty()) {
			return new SaveResponse(SaveResponse.Status.FAILED_INVALID_TEMPLATE_NAME, posterTemplate);
		}
		else if (posterService.templateNameExists(posterTemplate)) {
			return new SaveResponse(SaveResponse.Status.FAILED_NAME_ALREADY_EXISTS, posterTemplate);
		}
		else {
			// make sure that the template is marked as 'displayed' to the user
			posterTemplate.setDisplayed(true);
			// The service's returned template replaces the request body, so the response carries
			// the stored object.
			posterTemplate = (PosterDesign) posterService.saveTemplate(posterTemplate);
			return new SaveResponse(SaveResponse.Status.SUCCEEDED, posterTemplate);
		}
	}

	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	@ResponseBody
	public DeleteResponse delete(@RequestParam("templateId") Integer templateId) {
		boolean succeeded = posterService.deleteTemplate(templateId);
		return new DeleteResponse(succeeded ? DeleteResponse.Status.SUCCEEDED : DeleteResponse.Status.FAILED_TEMPLATE_IS_IN_USE);
	}

	/**
	 * Stores an uploaded image under subfolder joined with the client's file name; subfolder
	 * "logos" and file "a.png" give "logos/a.png" on Unix. An absent or empty upload is ignored
	 * and nothing is stored.
	 */
	@RequestMapping(value = "/uploadImage", method = RequestMethod.POST)
	@ResponseBody
	public void handleUploadImage(@RequestParam("image") MultipartFile image, @RequestParam("subfolder") String subfolder) throws IOException {
		if (image != null && !image.isEmpty()) {
			byte[] bytes = image.getBytes();

			String path = new File(subfolder, image.getOriginalFilename()).toString();

			FileContentWrapper fileContentWrapper = new FileContentWrapper(
					FileType.Image,
					path,
					image.getContentType(),
					new Date(),
					null,
					bytes);
			
			fileService.storeFile(fileContentWrapper);
		}
	}

	/**
	 * Fonts are stored by their bare client file name; an absent or empty upload does nothing.
	 * getPosterFonts later lists only names ending in .ttf.
	 */
	@RequestMapping(value = "/uploadFont", method = RequestMethod.POST)
	@ResponseBody
	public void handleUploadFont(@RequestParam("font") MultipartFile font) throws IOException {
		if (font != null && !font.isEmpty()) {
			byte[] bytes = font.getBytes();

			FileContentWrapper fileContentWrapper = new FileContentWrapper(
					FileType.PosterFont,
					font.getOriginalFilename(), // no subfolders for poster fonts, we want all in the same folder
					font.getContentType(),
					new Date(),
					null,
					bytes);
			
			fileService.storeFile(fileContentWrapper);
		}
	}

	/**
	 * Returns the ids of items linked to the poster's barcode, in the order the item service
	 * returns them.
	 */
	@RequestMapping("/itemsOnPoster/{posterId}")
	@ResponseBody
	public List<String> getItemsOnPoster(@PathVariable("posterId") String posterId) throws Exception {
		List<String> items = new ArrayList<>();
		
		for (RemoteItem remoteItem : itemService.getLinkedItems(new ESLBarcode(posterId))) {
			items.add(remoteItem.getItemId());
		}
		
		return items;
	}

	/**
	 * Only returns a view name; the view renders the file-tree connector.
	 */
	@RequestMapping("/fileTree")
	public String getFileTree() {
		return "posterDesign/lib/jqueryFileTree/connectors/jqueryFileTree";
	}

	/**
	 * Polled by a poster page. lastPollTimestamp 0 marks a first poll: items are always sent, and
	 * the config and template change checks are skipped. switcherId 0 means the page shows no
	 * switcher, so no switcher evaluation or switcher change check is done.
	 */
	@RequestMapping("/poll/{posterId}/{templateId}/{switcherId}/{lastPollTimestamp}")
	@ResponseBody
	public PosterPollResponse poll(
			@PathVariable("posterId") String posterId, 
			@PathVariable("templateId") Integer templateId,
			@PathVariable("switcherId") Integer switcherId,
			@PathVariable("lastPollTimestamp") Long lastPollTimestamp,
			@RequestParam(value = "item", required = false) String[] items,
			HttpServletRequest request) throws Exception {
		
		PosterPollResponse pollResponse = new PosterPollResponse();
		// Taken before any change checks, so a change saved while this poll runs is newer than the
		// returned timestamp and is caught by the next poll.
		pollResponse.setTimestamp(new Date().getTime());
		
		if (posterId.equals("none")) {
			// "none" means no real poster: return the requested items instead
			pollResponse.setItemReloadNeeded(true);
			pollResponse.items = getTestItems(items);
		}
		else {
			// A poll with timestamp T reloads items only if the poster's items changed after T;
			// with T = 0 they always reload.
			if (lastPollTimestamp == 0 || posterConfigService.isPosterItemsChangedSinceTime(posterId, lastPollTimestamp)) {
				pollResponse.setItemReloadNeeded(true);
				pollResponse.items = getPosterItems(new ESLBarcode(posterId));
				
				// also keep track of whether the poster switcher evaluates to a different template... If it does, reload both items and template
				if (switcherId != 0) {
					PosterSwitcher posterSwitcher = (PosterSwitcher)posterService.loadTemplate(switcherId);
					// With fewer items than every rule asks for, the switcher gives no design, which
					// the page shows as template 0.
					PosterDesign posterDesign = this.getPosterDesignFromPosterSwitcher(posterSwitcher, posterId);
					if (!(posterDesign == null ? Integer.valueOf(0) : posterDesign.getId()).equals(templateId)) {
						pollResponse.setTemplateReloadNeeded(true);
					}
				}
			}
			
			// These checks are independent of the item check, so one poll can set several flags at
			// once.
			if (lastPollTimestamp != 0 && posterConfigService.isPosterConfigChangedSinceTime(posterId, lastPollTimestamp)) {
				pollResponse.setConfigReloadNeeded(true);
			}
			
			if (lastPollTimestamp != 0 && posterConfigService.isPosterTemplateChangedSinceTime(templateId, lastPollTimestamp)) {
				pollResponse.setTemplateReloadNeeded(true);
			}
			
			// A change to the switcher itself also triggers a template reload, even when the
			// switcher still picks the same design.
			if (lastPollTimestamp != 0 && switcherId != 0 && posterConfigService.isPosterTemplateChangedSinceTime(switcherId, lastPollTimestamp)) {
				pollResponse.setTemplateReloadNeeded(true);
			}
		}
		
		// Update last contact if real poster (not "none")
		if (!"none".equals(posterId)) {
			// Last contact is recorded on every real-poster poll, including polls that report no
			// change, using the requesting host from the servlet request.
			PosterConfiguration posterConfiguration = posterConfigService.getPosterConfiguration(new ESLBarcode(posterId));
			if (posterConfiguration != null) {
				posterService.updateLastContact(posterConfiguration, request.getRemoteHost());
			}
			else {
				// A barcode with no stored configuration still gets its contact recorded, through
				// a new PosterConfiguration built from the id.
				posterService.updateLastContact(new PosterConfiguration(posterId), request.getRemoteHost());
			}
		}
		
		return pollResponse;
	}

	/**
	 * Builds one property list per item linked to the barcode, in link order. Price settings are
	 * read on each call, so a settings change applies from the next poll.
	 */
	private List<List<PosterItemProperty>> getPosterItems(ESLBarcode barcode) {
		String fields = (String) SystemParametersService.getInstance().getSystemParameter(SystemParameters.PRICE_FIELDS);
		// PRICE_FIELDS is split on commas, so "PRICE,UNIT" gives the set {PRICE, UNIT}; property
		// names must match an entry exactly.
		Set<String> priceFields = new HashSet<>(Arrays.asList(fields.split(",")));
		boolean usePriceFormatting = UiConfigurationService.getInstance().getConfigurationBoolean(UiConfigurationEnum.PRICE_FORMATTING);
		List<List<PosterItemProperty>> result = new ArrayList<>();
		
		try {
			List<RemoteItem> linkedItems = itemService.getLinkedItems(barcode);
			
			for (RemoteItem linkedItem : linkedItems) {
				List<PosterItemProperty> itemProperties = new ArrayList<>();
				Item item;
				try {
					item = itemService.getItem(linkedItem.getItemId());
				}
				catch (IllegalArgumentException e) {
					// An item the service rejects still adds an empty list, keeping result indexes
					// aligned with the linked items.
					result.add(itemProperties);
					continue;
				}
				
				for (Map.Entry<ItemPropertyName, ItemPropertyValue> e : item.getItemProperties().entrySet()) {
					ItemPropertyName itemPropertyName = e.getKey();
					ItemPropertyValue itemProperty = e.getValue();

					// see if it's a price field that should be formatted
					boolean isPriceField = false;
					if (usePriceFormatting && priceFields.contains(itemPropertyName.getName())) {
						isPriceField = true;
					}

					itemProperties.add(new PosterItemProperty(itemProperty.getNumber(), itemPropertyName.getName(), itemProperty.getValue(), isPriceField));
				}
				
				result.add(itemProperties);
			}
		} catch (InvalidBarcodeException e1) {
			// Checked exceptions from the item service are rethrown unchecked, so they propagate
			// out of poll.
			throw new RuntimeException("Invalid barcode, should never happen", e1);
		} catch (UnknownDeviceTypeException e) {
			throw new RuntimeException("Unknown device type, should never happen", e);
		}
		
		return result;
	}
	
	/**
	 * Does what getPosterItems does, but for the item ids named in the request; a null array gives
	 * an empty result. Each id yields one list in request order, empty when getItem returns null,
	 * so positions match the ids sent.
	 */
	private List<List<PosterItemProperty>> getTestItems(String[] items) {
		String fields = (String) SystemParametersService.getInstance().getSystemParameter(SystemParameters.PRICE_FIELDS);
		Set<String> priceFields = new HashSet<>(Arrays.asList(fields.split(",")));
		boolean usePriceFormatting = UiConfigurationService.getInstance().getConfigurationBoolean(UiConfigurationEnum.PRICE_FORMATTING);
		List<List<PosterItemProperty>> result = new ArrayList<>();
		
		if (items != null) {
			for (String itemId : items) {
				Item item = itemService.getItem(itemId);
				List<PosterItemProperty> itemProperties = new ArrayList<>();
	
				if (item != null) {
					for (Map.Entry<ItemPropertyName, ItemPropertyValue> e : item.getItemProperties().entrySet()) {
						ItemPropertyName itemPropertyName = e.getKey();
						ItemPropertyValue itemProperty = e.getValue();

						// see if it's a price field that should be formatted
						boolean isPriceField = false;
						if (usePriceFormatting && priceFields.contains(itemPropertyName.getName())) {
							isPriceField = true;
						}

						itemProperties.add(new PosterItemProperty(itemProperty.getNumber(), itemPropertyName.getName(), itemProperty.getValue(), isPriceField));
					}
				}
	
				result.add(itemProperties);
			}
		}
		
		return result;
	}

}
