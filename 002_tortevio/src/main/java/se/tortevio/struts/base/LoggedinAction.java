/*
 * Struts action base that looks up the web application's Spring context on the first request,
 * keeps it in a field, and then hands each request to the subclass's executeLoggedin, while
 * getBean resolves beans from that cached context.
 */
package se.tortevio.struts.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public abstract class LoggedinAction extends Action {
	private static final Logger log = LogManager.getLogger(LoggedinAction.class);

	private ApplicationContext context;

	@Override
	public final ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The context is fetched only while the field is still null, so later requests reuse it;
		// getBean depends on at least one execute call having run first.
		if (context == null) {
			context = WebApplicationContextUtils.getWebApplicationContext(request.getServletContext());
		}
		return executeLoggedin(mapping, form, request, response);
	}

	public <T> T getBean(Class<T> requiredType) throws BeansException {
		return context.getBean(requiredType);
	}

	public abstract ActionForward executeLoggedin(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
