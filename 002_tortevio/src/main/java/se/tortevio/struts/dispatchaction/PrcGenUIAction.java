package se.tortevio.struts.dispatchaction;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

import se.tortevio.basesupport.pojo.prc.PricerPrcConfiguration;
import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.beans.prc.PrcUtil;
import se.tortevio.beans.prc.RemoteFile;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.prc_new.PrcService;
import se.tortevio.struts.base.PricerDispatchAction;
import se.tortevio.web.util.WebInstoreUIConfig;

/**
 * Action class that handles PRC generation page
 *
 */
public class PrcGenUIAction extends PricerDispatchAction {

	private final static Logger log = LogManager.getLogger(PrcGenUIAction.class);
	/** PRICER_HOME folder **/
	private File pricerHome = null;

	/** Constructor **/
	public PrcGenUIAction() {
		this.pricerHome = R3ServerFileUtil.R3Folder.PRICER_HOME.getFolder();
	}

	/**
	 * Delete selected configuration
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return Forward to main action with message
	 */
	public ActionForward deleteConfiguration(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		// Get UI select
		String selected = getParameter(request,
				PricerDispatchAction.RequestVariable.DEFAULT_SELECT);
		// A missing or empty selection is passed on unchecked. If PrcUtil returns null for it, the
		// name comparison below throws.
		PricerPrcConfiguration selConfig = PrcUtil.getPrcConfiguration(selected);
		// Delete it
		PrcUtil.deletePrcConfiguration(selConfig);

		// Check if we have selected this one for editing and then remove it
		PricerPrcConfiguration sessionSelected = (PricerPrcConfiguration) getSessionAttribute(
				request, PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);
		// The comparison is by name because the session copy and the freshly loaded configuration
		// are separate objects. The form is reset only when the deleted configuration is the one
		// being edited.
		if (sessionSelected != null && sessionSelected.getName().equals(selConfig.getName())) {
			// Remove current item
			removeSessionAttribute(request,
					PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);
			((DynaActionForm) form).initialize(mapping);
		}

		return list(mapping, form, request, response);
	}

	/**
	 * Select configuration to work with
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return Forward to main page
	 */
	public ActionForward selectConfiguration(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		String selected = getParameter(request,
				PricerDispatchAction.RequestVariable.DEFAULT_SELECT);
		PricerPrcConfiguration selConfig = null;
		// An empty selection changes nothing and only relists. A real selection also clears the
		// browsed folder, so file browsing starts over for the new configuration.
		if (selected != null && !selected.isEmpty()) {
			selConfig = PrcUtil.getPrcConfiguration(selected);
			setSessionAttribute(request,
					PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION, selConfig);
			removeSessionAttribute(request,
					PricerDispatchAction.ResponseVariable.FILE_SELECTION_CURRENT_FILE);
		}
		return list(mapping, form, request, response);
	}

	/**
	 * Clear and generate new Configuration
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return forward to list action
	 */
	public ActionForward clear(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		// Remove current item
		removeSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);
		// Clear form data
		((DynaActionForm) form).initialize(mapping);

		return list(mapping, form, request, response);
	}

	/**
	 *
	 * List configurations in this Action
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return Forward named after the current PRC type
	 *
	 */
	public ActionForward list(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String version = (String) getSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.PRC_SERVER_VERSION);
		PricerPrcConfiguration.PrcType type = (PricerPrcConfiguration.PrcType) getSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.PRC_TYPE);

		// Set server version if not already in session
		if (version == null || version.isEmpty()) {
			// The server version is looked up once per session and then reused from the session.
			String serverVersion = WebInstoreUIConfig.getInstance().getVersionInfoBean()
					.getServerVersion();
			setSessionAttribute(request, PricerDispatchAction.ResponseVariable.PRC_SERVER_VERSION,
					serverVersion);
		}

		List<PricerPrcConfiguration> configs = new ArrayList<PricerPrcConfiguration>();

		// A null list from PrcUtil is replaced by the empty list, so the page always receives a
		// non-null list.
		List<PricerPrcConfiguration> tmp = PrcUtil.getPrcConfigurations(type);
		if (tmp != null) {
			configs = tmp;
		}

		PricerPrcConfiguration ppc = (PricerPrcConfiguration) getSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);
		// When nothing is selected, an empty configuration with the current type is stored. Later
		// actions that read the selection, such as addFile and removeFile, depend on it being
		// non-null.
		if (ppc == null) {
			setSessionAttribute(request,
					PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION,
					new PricerPrcConfiguration("", "", type));
		}
		setAttribute(request, PricerDispatchAction.ResponseVariable.PRC_CONFIG_LIST, configs);

		// The forward name must match a PrcType constant name in the mapping. list relies on
		// PRC_TYPE already being set in the session by config or backup, otherwise type is null
		// and this line throws.
		return mapping.findForward(type.name());
	}

	/**
	 * Create PRC from configuration
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return Forward to list
	 */
	public ActionForward createPrc(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		// Get UI select
		String selected = getParameter(request,
				PricerDispatchAction.RequestVariable.DEFAULT_SELECT);

		PricerPrcConfiguration ppc = null;
		// Get selected configuration...
		if (selected != null && !selected.isEmpty()) {
			// Set it to user session.
			ppc = PrcUtil.getPrcConfiguration(selected);
			setSessionAttribute(request,
					PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION, ppc);
		} else {
			ppc = (PricerPrcConfiguration) getSessionAttribute(request,
					PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);
		}

		// Create PRC file

		File result = null;
		// With no request parameter, the configuration in the session is used. ppc may be null
		// here if neither source provides one, and the error branch then throws when reading the
		// name.
		result = PrcUtil.createPrc(ppc);

		// An existing but empty file counts as a failed creation.
		if (result != null && result.exists() && result.isFile() && result.length() > 0) {
			// Only the file name, not its path, is handed to the page, URL-encoded so that spaces
			// and other special characters survive in a link.
			String downloadUrl = result.getName();
			try {
				setAttribute(request, PricerDispatchAction.ResponseVariable.PRC_DOWNLOAD_URL,
						URLEncoder.encode(downloadUrl, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		} else {
			setErrorMessage(request,
					"Failed to create PRC from configuration for file: " + ppc.getName());
		}

		return list(mapping, form, request, response);
	}

	/**
	 *
	 * Save configuration
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return Forward to list, or success forward if the name is empty
	 */
	public ActionForward saveConfiguration(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Get form data
		DynaActionForm dForm = (DynaActionForm) form;

		// Get current item (if set)
		PricerPrcConfiguration ppc = (PricerPrcConfiguration) getSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);

		// populate configuration
		String name = (String) dForm.get("name");
		// An empty name skips saving entirely and forwards to "success" without relisting.
		if (name != null && !name.isEmpty()) {
			// This builds a new object, but it takes the type, tables and files from the session
			// configuration. It uses the same lists, so they are shared with the old object rather
			// than copied.
			PricerPrcConfiguration new_ppc = populatePricerPrcConfiguration(dForm, ppc);
			// Save it to disk.
			if (PrcUtil.save(new_ppc)) {
				// Update session item
				setSessionAttribute(request,
						PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION, new_ppc);
			} else {
				setErrorMessage(request, "Failed to save configuration!");
			}
			return list(mapping, form, request, response);
		} else {
			setErrorMessage(request, "Name cannot be empty! Please change and try again.");
			// Unlike the other actions this does not go through list, so the configuration list
			// attribute is not set for this response.
			return mapping.findForward("success");
		}
	}

	/**
	 *
	 * Add file(s) in the file selection to our configuration
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null
	 *
	 */
	public ActionForward addFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String selected = null;
		// Get UI select
		selected = getParameter(request, PricerDispatchAction.RequestVariable.DEFAULT_SELECT);
		PricerPrcConfiguration ppc = (PricerPrcConfiguration) getSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);
		File parent = (File) getSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.FILE_SELECTION_CURRENT_FILE);

		File targetFile = null;
		// The selected name is resolved against the folder currently browsed in the file
		// selection. When no folder is stored in the session the parent is null and the name is
		// taken relative to the working directory.
		targetFile = new File(parent, selected);

		// Both conditions must hold: the file must exist and resolve inside PRICER_HOME. Otherwise
		// nothing is added and only an error message is set, yet the JSON reply below is still
		// written.
		if (targetFile.exists() && isInsidePricerHome(targetFile)) {
			// Duplicates are skipped by File equality, which compares path strings, so two
			// spellings of the same file can both be added.
			if (!ppc.getExtraFiles().contains(targetFile)) {
				// Possible not thread safe but I'm not sure it is a problem.
				ppc.getExtraFiles().add(targetFile);
			}

		} else {
			setErrorMessage(request, "Failed to set file to configuration! " + selected);
		}
		// Send the selected file back as JSON
		RemoteFile result = new RemoteFile(targetFile, !targetFile.equals(pricerHome));
		ObjectMapper mapper = new ObjectMapper();
		try {
			// This action writes its own response body and returns null, so Struts does no
			// forward. The page receives the JSON directly.
			mapper.writeValue(response.getOutputStream(), result);
			response.getOutputStream().flush();
		} catch (IOException e) {
			// A failure here is only logged. The file may already have been added to the
			// configuration.
			log.error("E80094 : Failed to get poster items as json", e);
		}
		// All done
		return null;
	}

	/**
	 * Remove file from configuration
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return Forward to list
	 */
	public ActionForward removeFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Get UI select
		File selected = new File(
				getParameter(request, PricerDispatchAction.RequestVariable.DEFAULT_SELECT));

		PricerPrcConfiguration ppc = (PricerPrcConfiguration) getSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);
		// The parameter is wrapped in a File so that it compares equal to the entries that addFile
		// stored. A missing parameter makes the File constructor throw.
		if (ppc.getExtraFiles().contains(selected)) {
			ppc.getExtraFiles().remove(selected);
		} else {
			setErrorMessage(request, "No file selected or not in configuration!");
		}
		return list(mapping, form, request, response);
	}

	/**
	 * List custom db tables
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return Forward main page
	 */
	public ActionForward listCustomTables(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Get all custom database tables
		List<String> dbCustomTables = PricerApplicationContextHolder.getBean(PrcService.class).getCustomTables();
		// The table list is kept in the session, not the request, so later pages can read it
		// without querying the service again.
		setSessionAttribute(request, PricerDispatchAction.ResponseVariable.DB_CUSTOM_TABLES,
				dbCustomTables);

		return mapping.findForward("success");
	}

	/**
	 * Add db table to configuration
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null
	 */
	public ActionForward addDbTable(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		String[] selected = null;
		// Get form data
		DynaActionForm dForm = (DynaActionForm) form;

		// Get selected items
		selected = dForm.getStrings("selected");

		// Get current item
		PricerPrcConfiguration ppc = (PricerPrcConfiguration) getSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);

		// Okay add them...
		for (String tableName : selected) {
			// The table names come unchanged from the form. Names already in the configuration are
			// skipped so each appears only once.
			if (!ppc.getExtraDbTables().contains(tableName)) {
				// Possible not threadsafe again
				ppc.getExtraDbTables().add(tableName);
			}
		}

		// Like addFile, no forward is returned. The client is expected to refresh the view through
		// another request.
		return null;
	}

	/**
	 * Remove db table from configuration
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return Forward to list action
	 */
	public ActionForward removeDbTable(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Get UI select
		String selected = getParameter(request, PricerDispatchAction.RequestVariable.DEFAULT_SELECT);

		PricerPrcConfiguration ppc = (PricerPrcConfiguration) getSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);
		if (ppc.getExtraDbTables().contains(selected)) {
			// Possible not thread safe but I'm not sure it is a problem.
			ppc.getExtraDbTables().remove(selected);
		} else {
			setErrorMessage(request, "No database table selected or not in configuration!");
		}

		return list(mapping, form, request, response);
	}

	/**
	 * Handle ui tab swich to configuration. We just send request to list
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return Forward main action
	 */
	public ActionForward config(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Switching tabs always drops the selection, so a configuration of one PrcType is never
		// edited under the other tab.
		setSessionAttribute(request, PricerDispatchAction.ResponseVariable.PRC_TYPE,
				PricerPrcConfiguration.PrcType.CONFIGURATION);
		// Remove selected config if we are changing from backup
		removeSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);
		return list(mapping, form, request, response);
	}

	/**
	 * Handle ui tab swich to backup. We just send request to list
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return Forward main action
	 */
	public ActionForward backup(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		setSessionAttribute(request, PricerDispatchAction.ResponseVariable.PRC_TYPE,
				PricerPrcConfiguration.PrcType.BACKUP);
		// Remove selected config if we are changing from configuration
		removeSessionAttribute(request,
				PricerDispatchAction.ResponseVariable.PRC_SELECTED_CONFIGURATION);
		return list(mapping, form, request, response);
	}

	/**
	 *
	 * Create PricerPrcConfiguration based on the dynamic ActionForm and the configuration from
	 * console.
	 *
	 * @param form
	 * @param ppc
	 * @return PricerPrcConfiguration based on this data
	 *
	 */
	private PricerPrcConfiguration populatePricerPrcConfiguration(DynaActionForm form,
			PricerPrcConfiguration ppc) {

		List<PricerPrcConfiguration.ConfigChoice> config = new ArrayList<PricerPrcConfiguration.ConfigChoice>();
		PricerPrcConfiguration new_ppc = null;
		// Get all data
		String name = form.getString("name");
		String description = form.getString("description");
		// Each flag is unboxed directly, so a missing form property throws here. The form
		// definition must declare all ten flags as Boolean.
		boolean posterDesign = (Boolean) form.get("posterDesign");
		boolean eslConfig = (Boolean) form.get("eslConfig");
		boolean systemConfig = (Boolean) form.get("systemConfig");
		boolean itemData = (Boolean) form.get("itemData");
		boolean eslLinkData = (Boolean) form.get("eslLinkData");
		boolean infrastructure = (Boolean) form.get("infrastructure");
		boolean history = (Boolean) form.get("history");
		boolean logs = (Boolean) form.get("logs");
		boolean chainLicense = (Boolean) form.get("chainLicense");
		boolean jobs = (Boolean) form.get("jobs");

		// Create configuration
		if (eslConfig) {
			config.add(PricerPrcConfiguration.ConfigChoice.ESL_CONFIG);
		}

		if (posterDesign) {
			config.add(PricerPrcConfiguration.ConfigChoice.POSTER_DESIGN);
		}

		if (systemConfig) {
			config.add(PricerPrcConfiguration.ConfigChoice.SYSTEM_CONFIG);
		}

		if (itemData) {
			config.add(PricerPrcConfiguration.ConfigChoice.ITEM_DATA);
		}
		if (eslLinkData) {
			config.add(PricerPrcConfiguration.ConfigChoice.ESL_LINK_DATA);
		}
		if (infrastructure) {
			config.add(PricerPrcConfiguration.ConfigChoice.INFRA);
		}
		if (history) {
			config.add(PricerPrcConfiguration.ConfigChoice.HISTORY);
		}
		if (logs) {
			config.add(PricerPrcConfiguration.ConfigChoice.LOGS);
		}

		if (chainLicense) {
			config.add(PricerPrcConfiguration.ConfigChoice.CHAIN_LICENSE);
		}

		if (jobs) {
			config.add(PricerPrcConfiguration.ConfigChoice.JOBS);
		}
		// The flags are added in a fixed order: ESL config first, then poster design. The
		// resulting order does not follow the order of the form fields.
		new_ppc = new PricerPrcConfiguration(name, description, ppc.getType(), config,
				ppc.getExtraDbTables(), ppc.getExtraFiles());
		return new_ppc;

	}


	/**
	 * Check that a file resolves to a location within PRICER_HOME
	 *
	 * @param file
	 * @return true if the canonical path of the file is PRICER_HOME or below it
	 */
	private boolean isInsidePricerHome(File file) {
		try {
			// Canonical paths resolve "..", "." and symbolic links, so a name like "../x" or a
			// link pointing out of PRICER_HOME is judged by where it really lands, not by how it
			// is spelled.
			String base = pricerHome.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator is appended before the prefix test so a sibling such as "/opt/pricer2"
			// is not accepted as lying below "/opt/pricer". The equals check lets PRICER_HOME
			// itself pass.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			// If either path cannot be resolved the file is treated as outside, so addFile refuses
			// it.
			return false;
		}
	}

	/**
	 * Populate the ActionForm with the PricerPrcConfiguration
	 *
	 * @param config
	 * @param form
	 */
	@SuppressWarnings("unused")
	private void populateForm(PricerPrcConfiguration config, DynaActionForm form) {
		// Set everything.
		form.set("history", config.isHistory());
		form.set("eslConfig", config.isEslConfig());
		form.set("posterDesign", config.isPosterDesign());
		form.set("systemConfig", config.isSystemConfig());
		form.set("name", String.valueOf(config.getName()));
		form.set("description", String.valueOf(config.getDescription()));
		// This uses the key "infra", whereas populatePricerPrcConfiguration reads
		// "infrastructure". Several flags read there, such as chainLicense and jobs, are not set
		// here.
		form.set("infra", config.isInfrastructure());
		form.set("eslLinkData", config.isEslLinkData());
		form.set("itemData", config.isItemData());
		form.set("logs", config.isLogs());
	}

}
