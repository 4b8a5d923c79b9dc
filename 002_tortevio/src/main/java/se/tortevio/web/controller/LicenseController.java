/*
 * Serves the license administration pages. It lists license keys grouped as active, inactive and
 * invalid, installs a license from pasted text or an uploaded file, removes licenses, and asks the
 * license service for a store license. The list page fills the allLicenseKeys map, and the JSON
 * detail endpoint looks keys up in that map by license id, so details are found only for ids
 * loaded by an earlier listing. The map is a field on the controller instance, so every request
 * that instance serves shares it. Each state-changing action redirects back to the list and passes
 * message keys as flash attributes.
 */
package se.tortevio.web.controller;

import java.io.IOException;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.license.LicenseAddResponse;
import se.tortevio.license.LicenseFeature;
import se.tortevio.license.LicenseKey;
import se.tortevio.web.service.LicenseService;
import se.tortevio.web.service.SystemParametersService;

@Controller
@RequestMapping("/license")
@Secured("ROLE_PAGE_LICENSE")
public class LicenseController {

	@Autowired
	private MessageSource messageSource;

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private SystemParametersService systemParametersService;

	/**
	 * Maps license id to key. initLists replaces it on every index request, and getLicenseFeatures
	 * only reads it.
	 */
	private Map<Long, LicenseKey> allLicenseKeys;

	@RequestMapping(value = "")
	public String index(Model model) {
		initLists(model);
		return "LicenseIndex";
	}

	@RequestMapping(value = "/add", method = RequestMethod.POST)
	public String add(@RequestParam("license") String license, @RequestParam(value="chainId", required=false) String chainId,
			@RequestParam CommonsMultipartFile file, RedirectAttributes redirectAttributes) {

		// A non-empty uploaded file name means a file was chosen, and its UTF-8 contents then
		// replace the license text from the form field.
		if (file.getFileItem().getName().length() > 0) {
			try {
				license = IOUtils.toString(file.getInputStream(), Charset.forName("UTF-8"));
			} catch (IOException ex) {
				// If reading the upload fails, the request returns here, so neither the chain id
				// nor the license is stored.
				redirectAttributes.addFlashAttribute("msg", "InstallLicense.property.unknownError");
				return "redirect:/control/license";
			}
		}

		// ChainId may be set before the actual license is added
		if (chainId != null && !chainId.trim().isEmpty()) {
			// The chain id is trimmed before it is stored, and a missing or blank value leaves the
			// stored parameter unchanged.
			systemParametersService.setSystemParameter(SystemParameters.CHAIN_UUID, chainId.trim());
		}

		LicenseAddResponse resp = licenseService.addLicense(license);
		handleLicenseError(redirectAttributes, resp);

		// This info message is added whatever the add result was, next to any error message set by
		// handleLicenseError.
		redirectAttributes.addFlashAttribute("infoMsg", "license.need.login");

		return "redirect:/control/license";
	}

	/**
	 * Turns a service result into a flash message key. Only SUCCESS adds no message and calls
	 * resetLastFetchedLicenses instead, and the default branch covers every other response value.
	 */
	private void handleLicenseError(RedirectAttributes redirectAttributes, LicenseAddResponse addResponse) {
		switch (addResponse) {
		case SUCCESS:
			licenseService.resetLastFetchedLicenses();
			break;
		case STORE_ID_DOES_NOT_MATCH:
			redirectAttributes.addFlashAttribute("msg", "InstallLicense.property.storeIdMismatch");
			break;
		case CHAIN_ID_DOES_NOT_MATCH:
			redirectAttributes.addFlashAttribute("msg", "InstallLicense.property.chainIdMismatch");
			break;
		case SERVER_ERROR:
			redirectAttributes.addFlashAttribute("msg", "InstallLicense.property.serverError");
			break;
		case DECRYPTION_ERROR:
			redirectAttributes.addFlashAttribute("msg", "InstallLicense.property.decryptionError");
			break;
		default:
			redirectAttributes.addFlashAttribute("msg", "InstallLicense.property.licenseNotLoaded");
			break;
		}
	}

	@RequestMapping(value = "/removeAll", method = RequestMethod.POST)
	public String removeAll(RedirectAttributes redirectAttributes) throws RemoteException {

		licenseService.removeAllLicenses();
		redirectAttributes.addFlashAttribute("infoMsg", "license.need.login");

		return "redirect:/control/license";
	}

	@RequestMapping(value = "/delete/{licenseEntityId}", method = RequestMethod.POST)
	public String deleteLicense(@PathVariable("licenseEntityId") Long licenseEntityId, RedirectAttributes redirectAttributes) {

		licenseService.removeLicense(licenseEntityId);
		redirectAttributes.addFlashAttribute("infoMsg", "license.need.login");

		return "redirect:/control/license";

	}

	@RequestMapping(value = "/{licenseId}")
	public @ResponseBody Map<String, Object> getLicenseFeatures(@PathVariable("licenseId") Long licenseId, Locale locale)
			throws IOException {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		LicenseKey key = allLicenseKeys.get(licenseId);
		Map<String, Object> license = new HashMap<String, Object>();
		license.put("licensee", key.getLicensee());
		license.put("storeId", key.getStoreId());
		String chainId = key.getChainId();
		// The chain id is shown only when it equals the configured CHAIN_UUID. For example, a key
		// with chain "A" under a configured "B" gets "".
		if (!systemParametersService.getSystemParameter(SystemParameters.CHAIN_UUID).equals(chainId)) {
			chainId = "";
		}
		license.put("chainId", chainId);
		license.put("expiryDate", dateFormat.format(key.getExpiryDate()));

		// A TreeMap sorts the features by their localized labels, and a later feature with an
		// equal label replaces the earlier one.
		Map<String, String> features = new TreeMap<String, String>();
		Iterator<Map.Entry<LicenseFeature, Long>> iterator = key.getLicenseFeatures().entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<LicenseFeature, Long> next = iterator.next();
			// Hidden features are left out of the response entirely.
			if (!next.getKey().isHidden()) {
				// Long.MAX_VALUE marks an unlimited amount and is shown as the infinity sign,
				// while a value such as 5 is shown as "5".
				String value = next.getValue() == Long.MAX_VALUE ? "\u221E" : next.getValue().toString();
				features.put(messageSource.getMessage(next.getKey().getMsgProperty(), null, locale), value);
			}
		}
		license.put("features", features);

		return license;
	}

	@RequestMapping(value = "/requestStoreLicense", method = RequestMethod.POST)
	public String requestStoreLicense(RedirectAttributes redirectAttributes) {

		// The result goes through the same message mapping as a manual add, but unlike add no info
		// message is set here.
		LicenseAddResponse addResponse = licenseService.requestStoreLicense();
		handleLicenseError(redirectAttributes, addResponse);

		return "redirect:/control/license";
	}

	private void initLists(Model model) {
		allLicenseKeys = new HashMap<Long, LicenseKey>();

		Set<LicenseKey> allActiveLicenseKeys = new HashSet<LicenseKey>();
		Set<LicenseKey> allInactiveLicenseKeys = new HashSet<LicenseKey>();
		Set<LicenseKey> allInvalidLicenseKeys = new HashSet<LicenseKey>();

		try {
			allActiveLicenseKeys.addAll(licenseService.getAllActiveLicenseKeys());
			allInactiveLicenseKeys.addAll(licenseService.getAllInactiveLicenseKeys());
			allInvalidLicenseKeys.addAll(licenseService.getAllInvalidLicenseKeys());
		} catch (Exception e) {
			model.addAttribute("msg", "license.list.error.unknown");
		}

		// The three loops run in this order, so an id found in more than one group keeps the key
		// from the last group that contains it.
		for (LicenseKey key : allActiveLicenseKeys) {
			allLicenseKeys.put(key.getLicenseId(), key);
		}

		for (LicenseKey key : allInactiveLicenseKeys) {
			allLicenseKeys.put(key.getLicenseId(), key);
		}

		for (LicenseKey key : allInvalidLicenseKeys) {
			allLicenseKeys.put(key.getLicenseId(), key);
		}

		model.addAttribute("licenseKeys", allActiveLicenseKeys);
		model.addAttribute("inactiveLicenseKeys", allInactiveLicenseKeys);
		model.addAttribute("invalidLicenseKeys", allInvalidLicenseKeys);
		model.addAttribute("storeName", systemParametersService.getSystemParameter(SystemParameters.STORE_NAME));
		model.addAttribute("storeId", systemParametersService.getSystemParameter(SystemParameters.STORE_UUID));

		// A store license counts as existing when any active key has a non-null, non-empty store
		// id.
		boolean storeLicenseExists = allActiveLicenseKeys.stream()
				.anyMatch(l -> l.getStoreId() != null && !l.getStoreId().isEmpty());
		model.addAttribute("storeLicenseExists", storeLicenseExists);
	}
}
