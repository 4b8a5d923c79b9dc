/*
 * Guards Struts pages by permission. When a session exists and the request has path info, the path
 * after its first character is looked up in a fixed page-to-permission table. If the page is
 * listed and the session's logged-in user is missing or lacks that permission, the browser is
 * redirected to the logout action and the chain stops. Every other request passes through
 * unchecked, including unlisted pages and requests without a session.
 */
package se.tortevio.struts.filter;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import se.tortevio.esl.usermanagement.models.Permission;
import se.tortevio.esl.usermanagement.models.User;

public class SecurityFilter implements Filter {

	/**
	 * Keys must match the path info exactly, case included; a path with more segments, such as
	 * "Search/x", finds no key and is not checked. Several keys may share one permission.
	 */
	private static final Map<String, Permission> strutsPagePermissions = ImmutableMap.<String, Permission>builder()
			.put("PrintBatches", Permission.PAGE_BATCH_REPRINT)
			.put("EditBatches", Permission.PAGE_BATCH_REPRINT)
			.put("linkItemBatch", Permission.PAGE_LINK_ITEM_BATCH)
			.put("printOverlay", Permission.PAGE_BATCH_PRINT)
			.put("Search", Permission.PAGE_SEARCH)
			.put("scheduleJob", Permission.PAGE_JOB_CONFIG)
			.put("createNewJobs", Permission.PAGE_JOB_CONFIG)
			.put("Reports", Permission.PAGE_REPORTS)
			.put("BaseStation", Permission.PAGE_INFRASTRUCTURE)
			.put("log", Permission.PAGE_LOG_SETTINGS)
			.put("version", Permission.PAGE_VERSIONS)
			.put("SinglePrint", Permission.PAGE_SINGLE_PRINT)
			.put("ViewLogs", Permission.PAGE_VIEW_LOGS)
			.put("manageIRKeys", Permission.PAGE_MANAGE_IR_KEY)
			.put("InfraStructUtility", Permission.PAGE_ADVANCED)
			.put("TextFileAdapterConfig", Permission.PAGE_TEXT_ADAPTER)
			.put("prcStart", Permission.PAGE_CONFIGURATION_EXPORT)
			.build();

	// -----------------------------------------------------------------------
	// Methods from Filter
	// -----------------------------------------------------------------------

	@Override
	public void init(FilterConfig config) {
		// nothing
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException,
			IOException {
		// Casts without a check, so the filter expects to see only HTTP requests and responses.
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;

		HttpSession session = httpServletRequest.getSession(false);
		// A request with no path info, such as /control itself, names no Struts page.
		if (session != null && httpServletRequest.getPathInfo() != null) {
			// Null when nobody has logged in on this session; a null user is treated below as
			// lacking every listed permission.
			User user = (User) session.getAttribute("loggedInUser");

			// Path info starts with a character that substring(1) drops; "/Search" yields "Search".
			String path = httpServletRequest.getPathInfo().substring(1);

			if (strutsPagePermissions.containsKey(path)) {
				Permission neededPermission = strutsPagePermissions.get(path);

				if (user == null || !user.hasPermission(neededPermission)) {
					// The context path keeps the redirect inside this application, for example
					// "/app/control/logout" when deployed under "/app".
					httpServletResponse.sendRedirect(httpServletRequest.getContextPath() + "/control/logout");
					return;
				}
			}
		}

		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
}
