/*
 * Converts text-file adapter configurations between the remote form and the subsystem's
 * ConfigData, and offers create, delete, list and item-property lookups. An update copies each
 * RemoteConfigData field into a new ConfigData, Base64-encodes the FTP password and passes the
 * result to TextAdaptorSubsystem. A read does the reverse. Services are looked up from the
 * application context on every call. Public methods catch and log exceptions and return null or a
 * partial result instead of throwing. Both directions give a tab with no stored alias the name
 * built by getDefaultAlias.
 */
package se.tortevio.beans;

import com.lowagie.text.pdf.codec.Base64;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId.ItemPropertySourceType;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.esl.item.itemproperty.ItemPropertyService;
import se.tortevio.r3_3.remote.RemoteConfigData;
import se.tortevio.r3_3.remote.RemoteFieldProperty;
import se.tortevio.textfileadaptor.ConfigData;
import se.tortevio.textfileadaptor.FieldProperty;
import se.tortevio.textfileadaptor.TextAdaptorSubsystem;
import se.tortevio.textfileadaptor.TextAdaptorSubsystemInternal;

/**
 * Holds no state apart from the logger, so any instance can serve any call.
 */
public class TextFileAdapterConfigBean {

	private static final Logger log = LogManager.getLogger(TextFileAdapterConfigBean.class);

	/**
	 * This is the method for updating the adapter configuration
	 */
	public String updateConfiguration(RemoteConfigData remoteConfigData) {
		String updateResponse = null;
		try {
			log.debug("D100177 : Calling updateTextAdapterConfiguration api");
			// The default alias is written into the caller's own object before conversion, so the
			// caller sees the filled-in alias after the call.
			if (remoteConfigData.getTabAlias() == null || remoteConfigData.getTabAlias().isEmpty()) {
				remoteConfigData.setTabAlias(getDefaultAlias(remoteConfigData.getTabId()));
			}
			// Failures arrive here as RemoteException from the private method. They are logged,
			// and null is returned in place of the subsystem's response.
			updateResponse = updateTextAdapterConfiguration(remoteConfigData);
			log.debug("D100178 : updateTextAdapterConfiguration api successfully executed");
		} catch (Exception e) {
			log.error("E100179 : Exception occurred in Calling updateTextAdapterConfiguration api " + e.toString(), e);
		}
		return updateResponse;
	}

	/**
	 * This is for updating the configuration of text adapter.
	 */
	private String updateTextAdapterConfiguration(RemoteConfigData remoteConfigData) throws RemoteException {
		try {
			// Entity
			ConfigData configData = new ConfigData();
			//Service
			configData.setItemPropService(PricerApplicationContextHolder.getBean(ItemPropertyService.class));
			// Some names differ between the two forms. deleteFileFlag maps to
			// deleteProcessedFiles, fieldType to recordFormat, sourceFilePath to scanFolderPath,
			// and startProcessingOnLineNo to startLineNumber. getTextAdapterConfiguration maps
			// them back the same way.
			configData.setTabId(remoteConfigData.getTabId());
			configData.setDeleteProcessedFiles(remoteConfigData.isDeleteFileFlag());

			ArrayList<RemoteFieldProperty> remoteFieldProperties = remoteConfigData.getFieldProperties();
			ArrayList<FieldProperty> fieldProperties = new ArrayList<FieldProperty>();

			// A null field-property list from the caller gives an empty list, not null, in the
			// stored configuration.
			if (remoteFieldProperties != null) {
				for (RemoteFieldProperty remoteFieldProperty : remoteFieldProperties) {
					FieldProperty fieldProperty = new FieldProperty();
					fieldProperty.setFieldExpression(remoteFieldProperty.getFieldExpression());
					fieldProperty.setItemProperty(remoteFieldProperty.getItemProperty());
					fieldProperty.setNumeric(remoteFieldProperty.isNumeric());
					fieldProperty.setIgnoreDotComma(remoteFieldProperty.isIgnoreDotComma());
					fieldProperty.setSicSeparator(remoteFieldProperty.getSicSeparator());
					fieldProperties.add(fieldProperty);
				}
			}

			configData.setFieldProperties(fieldProperties);
			configData.setFieldSeparator(remoteConfigData.getFieldSeperator());
			configData.setFileNamePattern(remoteConfigData.getFileNamePattern());
			configData.setFileType(remoteConfigData.getFileType());
			configData.setNumberOfFieldsPerRow(remoteConfigData.getNumberOfFieldsPerRow());
			configData.setPreProcessExecutable(remoteConfigData.getPreProcessingFileName());
			configData.setPostProcessExecutable(remoteConfigData.getPostProcessingFileName());
			configData.setRecordFormat(remoteConfigData.getFieldType());
			configData.setScanFolderPath(remoteConfigData.getSourceFilePath());
			configData.setStartLineNumber(remoteConfigData.getStartProcessingOnLineNo());
			configData.setScanMethod(remoteConfigData.getScanMethod());
			configData.setScanInterval(remoteConfigData.getScanInterval());
			configData.setFtpDirectory(remoteConfigData.getFtpDirectory());
			configData.setFtpUsername(remoteConfigData.getFtpUsername());
			// The password is stored Base64-encoded using the platform default charset.
			// getTextAdapterConfiguration decodes it with the same default, so the text
			// round-trips unchanged.
			String encodedPassword = Base64.encodeBytes(remoteConfigData.getFtpPassword().getBytes());
			configData.setFtpPassword(encodedPassword);
			configData.setDelayUntilDeleteProcessedFiles(remoteConfigData.getDelayUntilDeletion());
			configData.setTabAlias(remoteConfigData.getTabAlias());
			return PricerApplicationContextHolder.getBean(TextAdaptorSubsystem.class).updateConfiguration(configData);
		} catch (Exception e) {
			// Only the message is carried over into the RemoteException; the original exception is
			// not attached as its cause.
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Returns the names of the item properties of source type ITEM or SIC that are visible.
	 */
	public List<String> getAllItemProperties() {
		List<String> itemProperties = new ArrayList<String>();
		try {
			ItemPropertyService ItemPropertyService = PricerApplicationContextHolder.getBean(ItemPropertyService.class);
			// get all the item properties
			List<ItemProperty> properties = ItemPropertyService.getProperties();
			for (ItemProperty oneProperty : properties) {
				ItemPropertySourceType type = oneProperty.getId().getSourceType();
				// A property qualifies if it is marked visible (any nonzero value) or its system
				// definition is visible in the web GUI, and also if its source type is ITEM or
				// SIC. Example: visible 0, a system definition visible in the GUI, type SIC gives
				// a match. Visible 1 with any type other than ITEM or SIC does not.
				if (((oneProperty.getId().getVisible() != 0) || (oneProperty.getSystemDefinition() != null
						&& oneProperty.getSystemDefinition().isVisibleInWebGui())) && (type == ItemPropertySourceType.ITEM
						|| type == ItemPropertySourceType.SIC))
					itemProperties.add(oneProperty.getId().getName());
			}
		} catch (Exception e) {
			// If the lookup fails partway through, the names gathered so far are still returned.
			// An early failure returns an empty list.
			log.error("E100180 : Exception occurred in Calling getAllItemProperties api " + e.toString(), e);
		}
		return itemProperties;
	}

	/**
	 * This is for getting the configuration of a text adapter tab.
	 * 
	 * @return The adapter configuration, or null if none exists.
	 */
	public RemoteConfigData getConfiguration(int tabNo) {
		RemoteConfigData configData = null;
		try {
			configData = getTextAdapterConfiguration(tabNo);
			// A missing configuration stays null and gets no default alias.
			if (configData != null && (configData.getTabAlias() == null || configData.getTabAlias().isEmpty())) {
				configData.setTabAlias(getDefaultAlias(configData.getTabId()));
			}
			log.debug("D100181 : Calling getTextAdapterConfiguration api ");
		} catch (Exception e) {
			log.error("E100182 : Exception occurred in Calling getTextAdapterConfiguration " + e.toString(), e);
		}
		return configData;
	}

	/**
	 * Reads the configuration of a text adapter tab and converts it to its remote form.
	 */
	private RemoteConfigData getTextAdapterConfiguration(int tab) {
		// This method has no catch of its own. Exceptions from the lookup, conversion or Base64
		// decode propagate to getConfiguration, which logs them and returns null.
		TextAdaptorSubsystem ass = PricerApplicationContextHolder.getBean(TextAdaptorSubsystem.class);
		ConfigData ac = ass.getConfiguration(tab);
		// Check if it exists in database or not and return the remote config
		if (ac == null)
			return null;
		RemoteConfigData configData = new RemoteConfigData();
		configData.setTabId(ac.getTabId());
		configData.setDeleteFileFlag(ac.isDeleteProcessedFiles());
		configData.setFieldSeperator(ac.getFieldSeparator());
		configData.setFileType(ac.getFileType());
		configData.setFileNamePattern(ac.getFileNamePattern());
		// The remote form carries both the item-property map and the field-property list. The
		// update direction copies back only the list.
		configData.setItemPropertyFieldExpressionMap(ac.getItemPropertyFieldExpressionMap());
		configData.setNumberOfFieldsPerRow(ac.getNumberOfFieldsPerRow());
		configData.setPreProcessingFileName(ac.getPreProcessExecutable());
		configData.setPostProcessingFileName(ac.getPostProcessExecutable());
		configData.setSourceFilePath(ac.getScanFolderPath());
		configData.setStartProcessingOnLineNo(ac.getStartLineNumber());
		configData.setFieldType(ac.getRecordFormat());
		configData.setScanMethod(ac.getScanMethod());
		configData.setScanInterval(ac.getScanInterval());
		configData.setFtpDirectory(ac.getFtpDirectory());
		configData.setFtpUsername(ac.getFtpUsername());
		String password = "";
		// A null stored password becomes an empty string, so callers of the remote form never get
		// null here.
		if (ac.getFtpPassword() == null)
			password = "";
		else
			password = new String(Base64.decode(ac.getFtpPassword()));
		configData.setFtpPassword(password);
		configData.setDelayUntilDeletion(ac.getDelayUntilDeleteProcessedFiles());
		configData.setTabAlias(ac.getTabAlias());

		ArrayList<FieldProperty> fieldProperties = ac.getFieldProperties();
		ArrayList<RemoteFieldProperty> remoteFieldProperties = new ArrayList<RemoteFieldProperty>();

		// Each stored field property is copied member by member, the inverse of the copy in
		// updateTextAdapterConfiguration.
		for (FieldProperty fieldProperty : fieldProperties) {
			RemoteFieldProperty remoteFieldProperty = new RemoteFieldProperty();
			remoteFieldProperty.setFieldExpression(fieldProperty.getFieldExpression());
			remoteFieldProperty.setItemProperty(fieldProperty.getItemProperty());
			remoteFieldProperty.setNumeric(fieldProperty.isNumeric());
			remoteFieldProperty.setIgnoreDotComma(fieldProperty.isIgnoreDotComma());
			remoteFieldProperty.setSicSeparator(fieldProperty.getSicSeparator());
			remoteFieldProperties.add(remoteFieldProperty);
		}
		configData.setFieldProperties(remoteFieldProperties);

		return configData;
	}

	/**
	 * Returns all text adapters by tab id, with a default alias where no name is set.
	 */
	public Map<Integer, String> getAllTextAdapters() {
		Map<Integer, String> tabs = null;
		try {
			TextAdaptorSubsystemInternal ass = PricerApplicationContextHolder
					.getBean(TextAdaptorSubsystemInternal.class);
			// The map from the subsystem is changed in place by setValue below.
			tabs = ass.getAllTextAdapters();
			// Sets the default name associated with the tab id ...
			for (Entry<Integer, String> tab : tabs.entrySet()) {
				// Example: an entry 2 with a null or empty name becomes "Adapter #2".
				if (tab.getValue() == null || tab.getValue().isEmpty()) {
					tab.setValue(getDefaultAlias(tab.getKey()));
				}
			}
		} catch (Exception e) {
			// If setValue or the lookup throws, the error is logged. The map, possibly partly
			// updated, is returned, or null if the lookup itself failed.
			log.error("E52094 : Exception occurred in Calling getAllTextAdapterTabIds api " + e.toString(), e);
		}
		return tabs;
	}

	/**
	 * This is a method for creating the text adapter configuration.
	 * 
	 * @return Tab id.
	 */
	public Integer createNewTab() {
		Integer tabId = null;
		try {
			// Null is returned when creation throws. Otherwise the id comes from the subsystem.
			tabId = PricerApplicationContextHolder.getBean(TextAdaptorSubsystem.class).createConfiguration();
		} catch (Exception e) {
			log.error("E52093 : Exception occurred in Calling createTextAdapterConfiguration api " + e.toString(), e);
		}
		return tabId;
	}

	/**
	 * This method is for delete the adapter configuration
	 */
	public void deleteTab(int tabID) {
		try {
			// Failures are only logged, so the caller cannot tell whether the tab was deleted.
			PricerApplicationContextHolder.getBean(TextAdaptorSubsystem.class).deleteConfiguration(tabID);
		} catch (Exception e) {
			log.error("E52097 : Exception occurred in Calling deleteTextAdapterConfiguration api " + e.toString(), e);
		}
	}

	/**
	 * Creates name associated with a tab id when there are no user defined name exists in database.
	 * @param tabId tab id
	 * @return alias for a tab id
	 */
	private String getDefaultAlias(Integer tabId) {
		// The id is concatenated as is: 5 gives "Adapter #5", and null gives "Adapter #null".
		return "Adapter #" + tabId;
	}
}
