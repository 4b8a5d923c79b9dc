/*
 * Prepares the log level settings page. It fills a display label for each log level from the
 * Struts message resources in the session's locale. When settingsUpdate is "true", it asks the
 * form to apply the log settings.
 */
package se.tortevio.struts.actions;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

import se.tortevio.struts.actionForms.LogActionForm;
import se.tortevio.struts.base.LoggedinAction;

public class LogAction extends LoggedinAction {
	private static final Logger log = LogManager.getLogger(LogAction.class);
	
	public ActionForward executeLoggedin(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) 
			throws Exception {
       
        LogActionForm logForm = ( LogActionForm )form;
		
        //Extract the log levels
		String [] logLevels = logForm.getLogLevels();
		String [] logLevelLabels = logForm.getLogLevelLabels();
		// The message resources and the locale are read from the request and session keys that
		// Struts uses for them.
		MessageResources messages=(MessageResources)
		request.getAttribute("org.apache.struts.action.MESSAGE");
		Locale locale = (Locale)request.getSession().getAttribute("org.apache.struts.action.LOCALE");
		// Labels are filled in parallel with levels, so the label array must be at least as long.
		// For example, level "DEBUG" looks up the key "loglevel.DEBUG".
		for (int i =0; i< logLevels.length;i++) {
			logLevelLabels[i] = messages.getMessage(locale,"loglevel."+logLevels[i]);
		}
		
		String settingsUpdate = request.getParameter("settingsUpdate");		
		// Only "true", ignoring case, applies settings. A missing or other value leaves them
		// unchanged.
		if (settingsUpdate != null && settingsUpdate.equalsIgnoreCase("true")) {
			log.debug("D18450 : Updating Subsystem Logs Level in log4j2.xml");
			logForm.setLogSettings();
		}        	
        return mapping.findForward("success");
    }

}
