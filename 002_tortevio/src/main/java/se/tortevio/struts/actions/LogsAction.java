/*
 * Shows pages of log files for a chosen subsystem. It derives a logs directory from the request's
 * translated path and sets paging defaults on the first visit. It then copies the form into a
 * LogsBean and lists the subsystems. The page lines and paging state are copied back into the form
 * only when a subsystem is selected.
 */
package se.tortevio.struts.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.tortevio.beans.LogsBean;
import se.tortevio.struts.actionForms.LogsActionForm;
import se.tortevio.struts.base.LoggedinAction;

public class LogsAction extends LoggedinAction{
	
	public ActionForward executeLoggedin(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		LogsActionForm logsActionForm = (LogsActionForm)form;		
		LogsBean logsBean = new LogsBean();

		// A token is saved on either branch, so every request leaves a fresh token.
		if (!isTokenValid(request)) {
			saveToken(request);
		} else {
			saveToken(request); 
		}
			
		// Each cut removes the last segment at the platform separator, so the path needs at least
		// five separators. With "/", /a/b/c/d/e/f/g becomes /a/b, and then /a/b/R3Server/logs.
		String path = request.getPathTranslated();	
		path = path.substring(0, path.lastIndexOf(logsBean.convertWindowsPathToNativePath("\\")));
		path = path.substring(0,path.lastIndexOf(logsBean.convertWindowsPathToNativePath("\\")));
		path = path.substring(0, path.lastIndexOf(logsBean.convertWindowsPathToNativePath("\\")));
		path = path.substring(0, path.lastIndexOf(logsBean.convertWindowsPathToNativePath("\\")));
		path = path.substring(0, path.lastIndexOf(logsBean.convertWindowsPathToNativePath("\\")));
		path = path + logsBean.convertWindowsPathToNativePath("\\")+"R3Server"+logsBean.convertWindowsPathToNativePath("\\")+"logs";
 
		// A null lines-per-page value marks the first visit, which defaults to 20 lines, criteria
		// "Eof" and criteria value 1.
		if(logsActionForm.getLinesPerPage()==null) {
			logsActionForm.setLinesPerPage("20");
			logsActionForm.setCriteria("Eof");
			logsActionForm.setCriteriaValue(1);			
		}
		
		BeanUtils.copyProperties(logsBean, logsActionForm);

		logsActionForm.setSubsystems(logsBean.getAllSubsystems(path));
	
		//if selected subsystem is null or not initialised
		if(logsActionForm.getSubsystem()==null) {
			return mapping.findForward("success");
		}

		// The log lines and paging values are read back from the bean after it reads the subsystem
		// logs, so the form shows the bean's state for this request.
		logsActionForm.setErrorlogs(logsBean.getSubSystemsLogs(path));
		logsActionForm.setPages(logsBean.getPageNumbers());
		logsActionForm.setActionId(logsBean.getActionId());
		logsActionForm.setCriteriaValue(logsBean.getCriteriaValue());
		logsActionForm.setPage(logsBean.getPage());
		logsActionForm.setPageDown(logsBean.getPageDown());
		logsActionForm.setCriteriaValueBof(logsBean.getCriteriaValueBof());
		
		return mapping.findForward("success");
	}

}
