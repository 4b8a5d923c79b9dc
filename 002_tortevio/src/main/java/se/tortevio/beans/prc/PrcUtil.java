/*
 * Static helpers that look up, fetch, delete, save and generate PRC configurations through the
 * PrcService bean taken from the application context. The one-argument lookup fetches
 * configurations with a null type and then searches them by name. Two header names are answered
 * with built-in configurations named after the server version instead of being searched. Remote
 * failures during fetch and delete are logged rather than thrown, and generation failures return
 * null.
 */
package se.tortevio.beans.prc;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.prc.PricerPrcConfiguration;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.prc_new.PrcService;
import se.tortevio.web.util.WebInstoreUIConfig;

public class PrcUtil {

	private static final Logger log = LogManager.getLogger(PrcUtil.class);
	
	public static PricerPrcConfiguration getPrcConfiguration(String name){
		return getPrcConfiguration(name, getPrcConfigurations(null));
	}
	
	public static PricerPrcConfiguration getPrcConfiguration(String name, List<PricerPrcConfiguration> configs){
		// These two headers are checked before the list and match case-sensitively. The
		// configuration name becomes the config name plus "_" plus the server version. The name
		// must not be null, since equals is called on it.
		if(name.equals(PricerPrcConfiguration.PrcConfigName.FULL_SYSTEM_BACKUP.getHeaderName())){
			return PricerPrcConfiguration.getFullBackupConfiguration(PricerPrcConfiguration.PrcConfigName.FULL_SYSTEM_BACKUP.getConfigName() + "_" + WebInstoreUIConfig.getInstance().getVersionInfoBean().getServerVersion(), PricerPrcConfiguration.PrcConfigName.FULL_SYSTEM_BACKUP.getDescription());
		}
		if(name.equals(PricerPrcConfiguration.PrcConfigName.CUSTOMER_CONFIGURATION.getHeaderName())){
			return PricerPrcConfiguration.getCustomerConfiguration(PricerPrcConfiguration.PrcConfigName.CUSTOMER_CONFIGURATION.getConfigName()+ "_" + WebInstoreUIConfig.getInstance().getVersionInfoBean().getServerVersion(), PricerPrcConfiguration.PrcConfigName.CUSTOMER_CONFIGURATION.getDescription());
		}
		// Otherwise the first configuration whose name matches, ignoring case, is returned. A null
		// list or no match gives null.
		if(configs != null){
			for (PricerPrcConfiguration ppc : configs) {
				if(ppc.getName().equalsIgnoreCase(name)){
					return ppc;
				}
			}
		}
		return null;
	}
		
	public static List<PricerPrcConfiguration> getPrcConfigurations(PricerPrcConfiguration.PrcType type) {
		List<PricerPrcConfiguration> configs = new ArrayList<PricerPrcConfiguration>();
		try {
			// On a RemoteException configs stays empty, so callers get an empty list instead of an
			// exception.
			configs.addAll(PricerApplicationContextHolder.getBean(PrcService.class).getPrcConfigurations(type));
		} catch (RemoteException e) {
			log.error("E100187 : Failed to fetch all PricerPrcConfiguration form server: " + e.getMessage(), e);
		}
		return configs;		
	}	
	
	public static List<PricerPrcConfiguration> deletePrcConfiguration(PricerPrcConfiguration config) {
		try {
			PricerApplicationContextHolder.getBean(PrcService.class).deletePrcConfiguration(config);
		} catch (RemoteException e) {
			log.error("E100188 : Failed to fetch all PricerPrcConfiguration form server: " + e.getMessage(), e);
		}
		// A new empty list is returned whether or not the delete succeeded.
		return new ArrayList<PricerPrcConfiguration>();
	}
	
	public static boolean save(PricerPrcConfiguration config) {
		// Nothing is caught here, so any exception from the service reaches the caller. True is
		// returned whenever the call returns.
		PricerApplicationContextHolder.getBean(PrcService.class).savePrcConfiguration(config);
		 return true;
	}
	
	public static File createPrc(PricerPrcConfiguration config) {
		try {
			return PricerApplicationContextHolder.getBean(PrcService.class).generatePrc(config, false);
		} catch (IllegalArgumentException e) {
			log.error("E100189 : Failed generate prc from config: " + config.getName() + " : " + e.getMessage(), e);
			return null;
		}
	}	

}
