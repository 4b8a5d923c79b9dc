/*
 * Struts form bean that edits the log settings held by LogService. The constructor loads a
 * LogSettings object once. The level and split-logging accessors then read and write straight
 * through to that object, and setLogSettings sends it back to LogService. When a request carries
 * settingsUpdate=true, reset swaps in a fresh LogSettings, so the submitted fields fill an empty
 * object before it is saved.
 */
package se.tortevio.struts.actionForms;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import se.tortevio.log.LogService;
import se.tortevio.server.LogSettings;

/**
 * Struts action form class handling log settings.
 */
public class LogActionForm extends ActionForm {

    private static final Logger log = LogManager.getLogger(LogActionForm.class);
    private static final long serialVersionUID = 1L;
    
    private LogSettings logSettings;
    private final String[] logLevels = {"error", "warn", "info", "debug"};
    private final String[] logLevelLabels;
    
    public LogActionForm(){
        // Sized to match logLevels; the getLogSettings call then ensures logSettings is non-null
        // before any level accessor runs.
        logLevelLabels = new String[logLevels.length];
        this.getLogSettings();
    }
    
    public LogSettings getLogSettings() {
    	// Loads only once; an exception or a null result from LogService falls back to a default
    	// LogSettings, so this never returns null.
    	if (logSettings == null) {
    		LogSettings logLevelCurrentMap = null;
			try {
				logLevelCurrentMap = LogService.getSingleton().getLogSettings();
			} catch (Exception e) {
				log.error("E18530 : Failed to get log settings", e);
			}
    		if(logLevelCurrentMap == null) {
    			logLevelCurrentMap = new LogSettings();
    		}
    		logSettings = logLevelCurrentMap;
    	}
        return logSettings;
    }
    
    /**
     * Returns LogService's result, or false when the call throws; that exception is logged at
     * debug level only.
     */
    public boolean setLogSettings(){
    	boolean logUpdated = false;
        try {
        	log.debug("D100393 : logSettings: " + logSettings);
        	logUpdated = LogService.getSingleton().setLogSettings(this.logSettings); 
            if(logUpdated){
                log.debug("D100394 : Subsystem Log Level updated succesfully");
            }else{
                log.error("E100395 : Subsystem Log Level Could not be updated");
            }
        } catch (Exception e) {
            log.debug("D100396 : Faild to save loglevels: " + e.getMessage(), e);
        }
        return logUpdated;
    }
    
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request){
    	super.reset(mapping, request);
    	String settingsUpdate = request.getParameter("settingsUpdate");
    	// The comparison ignores case, so TRUE also triggers it; any other value, or no parameter,
    	// keeps the loaded settings.
    	if(settingsUpdate != null && settingsUpdate.equalsIgnoreCase("true")) {
    		logSettings = new LogSettings();
    	}
    }

	/**
	 * @return the level
	 */
	public String getLevel() {
		return logSettings.getLevel();
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(String level) {
		logSettings.setLevel(level);
	}

	/**
	 * @return the bsLevel
	 */
	public String getBsLevel() {
		return logSettings.getBsLevel();
	}

	/**
	 * @param bsLevel the bsLevel to set
	 */
	public void setBsLevel(String bsLevel) {
		logSettings.setBsLevel(bsLevel);
	}

	/**
	 * @return the splitLogging
	 */
	public boolean isSplitLogging() {
		return logSettings.isSplitLogging();
	}

	/**
	 * @param splitLogging the splitLogging to set
	 */
	public void setSplitLogging(boolean splitLogging) {
		logSettings.setSplitLogging(splitLogging);
	}

	/**
	 * @return the logLevels
	 */
	public String[] getLogLevels() {
		return logLevels;
	}

	/**
	 * @return the logLevelLabels
	 */
	public String[] getLogLevelLabels() {
		return logLevelLabels;
	}
    
}
