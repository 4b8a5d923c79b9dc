/*
 * Base class for Struts dispatch actions that runs the method named by the action mapping's
 * parameter and gives subclasses static helpers for request and session data. Two enums hold the
 * attribute and parameter names, so callers pass constants rather than literal strings, and each
 * enum's toString returns that name. Error and status messages are collected in per-request lists
 * that a view can read back under fixed attribute names. The message helpers and setAttribute
 * touch only the request, while the session helpers store values that persist across requests.
 */
package se.tortevio.struts.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class PricerDispatchAction extends DispatchAction {
	private static final Logger log = LogManager.getLogger(PricerDispatchAction.class);

	/**
	 * Names under which values are stored as request or session attributes; toString yields the
	 * stored name, which the helpers below use as the key.
	 */
	protected static enum ResponseVariable {
		ERROR_MESSAGE_LIST("PricerWebInstoreErrors"),
		STATUS_MESSAGE_LIST("PricerWebInstoreStatus"),
		PRC_CONFIG_LIST("prcConfigList"),
		PRC_DOWNLOAD_URL("prcDownloadUrl"),
		PRC_SERVER_VERSION("prcServerVersionInfo"),
		PRC_SELECTED_CONFIGURATION("prcSelectedPrcConfiguration"),

		FILE_SELECTION_CURRENT_FILE("fileSelectionCurrentFile"),
		FILE_SELECTION_CAN_MOVE_UP("fileSelectionCanMoveUp"),
		
		DB_CUSTOM_TABLES("dbCustomTables"),
		
		ITEMPROPERTIES("itemProperties"),
		ITEMPROPERTY_NEW_PROPERTY("itemPropertyNewProperty"),
		ITEMPROPERTY_DMLAYOUT_TYPES("itemPropertyDmLayoutTypes"), 
		PRC_TYPE("prcConfigType");

		private final String value;

		ResponseVariable(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Names of incoming request parameters, read through the getParameter overloads.
	 */
	protected static enum RequestVariable {
		DEFAULT_SELECT("select"),
		CLEAR("clear"),

		ITEMPROPERTY_NEW_NAME("newName"),
		ITEMPROPERTY_NEW_NUMBER("newNumber"),
		ITEMPROPERTY_NEW_SIZE("newSize"),
		ITEMPROPERTY_NEW_ISPRICE("newIsPrice");

		private final String value;

		RequestVariable(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	protected static void setAttribute(HttpServletRequest request, ResponseVariable name, Object value) {
		request.setAttribute(name.toString(), value);
	}

	protected static Object getAttribute(HttpServletRequest request, ResponseVariable name) {
		return request.getAttribute(name.toString());
	}

	protected static String getParameter(HttpServletRequest request, RequestVariable name) {
		return request.getParameter(name.toString());
	}

	
	/**
	 * Converts the enum to its name and delegates to the String overload, so a missing parameter
	 * yields defaultValue.
	 */
	protected static String getParameter(HttpServletRequest request, RequestVariable name, String defaultValue) {
		return getParameter(request, name.toString(), defaultValue);
	}

	protected static String getParameter(HttpServletRequest request, String name, String defaultValue) {
		String value = request.getParameter(name);
		return value != null ? value : defaultValue;
	}
	
	/**
	 * An absent or empty parameter yields defaultValue; any other value becomes true only when it
	 * equals "true" ignoring case, so "yes" or "1" give false rather than the default.
	 */
	protected static boolean getParameter(HttpServletRequest request, String name, boolean defaultValue) {
		String value = request.getParameter(name);
		if (value != null && !value.isEmpty()){
			return new Boolean(value);
		}
		else{
			return  defaultValue;
		}
	}
	
	/**
	 * Any value that Integer.parseInt rejects, such as "12a" or a number outside the int range,
	 * falls back to defaultValue.
	 */
	protected static int getParameter(HttpServletRequest request, String name, int defaultValue) {
		
		String value = request.getParameter(name);
		try{
		return Integer.parseInt(value); //<- will throw NumberFormatException if 'value' is null or not a number
		}
		catch(NumberFormatException ex){
			return defaultValue;
		}
	}

	/**
	 * Removes any existing value under the name before storing the new one in the session, where
	 * it stays for later requests; getSession creates a session if none exists yet.
	 */
	protected static void setSessionAttribute(HttpServletRequest request, ResponseVariable name, Object value) {
		request.getSession().removeAttribute(name.toString());
		request.getSession().setAttribute(name.toString(), value);
	}

	protected static void setSessionAttribute(HttpServletRequest request, String name, Object value) {
		request.getSession().removeAttribute(name);
		request.getSession().setAttribute(name, value);
	}

	protected static void setRequestAttribute(HttpServletRequest request, ResponseVariable name, Object value) {
		request.setAttribute(name.toString(), value);
	}

	protected static void setRequestAttribute(HttpServletRequest request, String name, Object value) {
		request.setAttribute(name, value);
	}

	protected static void removeSessionAttribute(HttpServletRequest request, ResponseVariable name) {
		request.getSession().removeAttribute(name.toString());
	}

	protected static Object getSessionAttribute(HttpServletRequest request, ResponseVariable name) {
		return request.getSession().getAttribute(name.toString());
	}
	
	protected static Object getSessionAttribute(HttpServletRequest request, String name) {
		return request.getSession().getAttribute(name);
	}

	/**
	 * Returns the Locale kept in the session under "SystemLocale", or null when none was stored; a
	 * value of any other type fails the cast.
	 */
	protected static Locale getUserLocale(HttpServletRequest request) {
		return ((Locale) request.getSession().getAttribute("SystemLocale"));
	}

	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it).
	 * Return an <code>ActionForward</code> instance describing where and how
	 * control should be forwarded, or <code>null</code> if the response has
	 * already been completed.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance
	 * @param form
	 *            The ActionForm parameters for this request, if any
	 * @param request
	 *            The HTTP request we are processing
	 * @param response
	 *            The HTTP response we are creating
	 * 
	 * @exception IOException
	 *                if an input/output error occurs
	 * @exception ServletException
	 *                if a servlet exception occurs
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// A cancelled request goes to cancelled(); only a non-null forward from it ends
		// processing, otherwise dispatch continues as normal.
		if (isCancelled(request)) {
			// Was this request cancelled?
			ActionForward af = cancelled(mapping, form, request, response);
			if (af != null)
				return af;
		}
		String parameter = mapping.getParameter();
		log.debug("D100103 : parameter=" + parameter);

		// The mapping's parameter names the method to run, one mapping for each method; without it
		// dispatch cannot run.
		if (parameter == null) {
			String message = messages.getMessage("dispatch.handler",
					mapping.getPath());

			log.error("E100104 : " + message);
			throw new ServletException(message);
		}
		// Prevent recursive calls
		if ("execute".equals(parameter) || "perform".equals(parameter)) {
			String message = messages.getMessage("dispatch.recursive",
					mapping.getPath());

			log.error("E100105 : " + message);
			throw new ServletException(message);
		}
		// Invokes the method named by parameter, e.g. a mapping parameter of "selectFile" runs
		// selectFile on the subclass with the same four arguments.
		return dispatchMethod(mapping, form, request, response, parameter);
	}

	/**
	 * Appends one message to the request's error list, creating and storing an empty list on first
	 * use; since the stored list is the same object that is then filled, two calls on one request
	 * leave two entries in call order.
	 */
	public static void setErrorMessage(HttpServletRequest request, String msg) {
		@SuppressWarnings("unchecked")
		List<String> messages = (List<String>) getAttribute(request, ResponseVariable.ERROR_MESSAGE_LIST);
		if (messages == null) {
			messages = new ArrayList<String>();
			setAttribute(request, ResponseVariable.ERROR_MESSAGE_LIST, messages);
		}
		messages.add(msg);
	}

	/**
	 * Same as the single-message form but appends every element of msgs in order after any
	 * existing entries.
	 */
	public static void setErrorMessage(HttpServletRequest request, List<String> msgs) {
		@SuppressWarnings("unchecked")
		List<String> messages = (List<String>) getAttribute(request, ResponseVariable.ERROR_MESSAGE_LIST);
		if (messages == null) {
			messages = new ArrayList<String>();
			setAttribute(request, ResponseVariable.ERROR_MESSAGE_LIST, messages);
		}
		messages.addAll(msgs);
	}

	/**
	 * Status counterpart of setErrorMessage, kept in a separate request list under its own
	 * attribute name.
	 */
	public static void setStatusMessage(HttpServletRequest request, String msg) {
		@SuppressWarnings("unchecked")
		List<String> messages = (List<String>) getAttribute(request, ResponseVariable.STATUS_MESSAGE_LIST);
		if (messages == null) {
			messages = new ArrayList<String>();
			setAttribute(request, ResponseVariable.STATUS_MESSAGE_LIST, messages);
		}
		messages.add(msg);
	}

	public static void setStatusMessage(HttpServletRequest request, List<String> msgs) {
		@SuppressWarnings("unchecked")
		List<String> messages = (List<String>) getAttribute(request, ResponseVariable.STATUS_MESSAGE_LIST);
		if (messages == null) {
			messages = new ArrayList<String>();
			setAttribute(request, ResponseVariable.STATUS_MESSAGE_LIST, messages);
		}
		messages.addAll(msgs);
	}

	 /**
	  * Looks up key in the message resources that Struts assigns to this request.
	  */
	 protected String getLanguageValue( HttpServletRequest request ,
             String key ) {
   return getResources(request).getMessage(key);
}
}
