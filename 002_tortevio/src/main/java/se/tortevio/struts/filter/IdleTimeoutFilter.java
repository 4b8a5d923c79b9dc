/*
 * Tracks each session's last request time and ends sessions that have been idle longer than their
 * own timeout before the request goes on. init gathers the values of every init parameter whose
 * name starts with "exclude", and doFilter matches them as substrings of the request path. A
 * request only touches a session that already exists and never creates one. Every request is
 * passed down the chain, even after its session was invalidated.
 */
package se.tortevio.struts.filter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.context.SecurityContextHolder;

public class IdleTimeoutFilter implements Filter {
	public static final String LAST_TIME_VISITED_ATTR = "lastTimeVisited";

	/**
	 * Substrings matched against servletPath plus pathInfo; requests on such paths don't refresh
	 * the visit time, so they never count as activity.
	 */
	private Set<String> excludedPaths = new HashSet<String>();

	// -----------------------------------------------------------------------
	// Methods from Filter
	// -----------------------------------------------------------------------

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

		Enumeration<String> initParameterNames = filterConfig.getInitParameterNames();
		while (initParameterNames.hasMoreElements()) {
			String name = initParameterNames.nextElement();

			if (!name.startsWith("exclude")) {
				continue;
			}

			String value = filterConfig.getInitParameter(name);
			excludedPaths.add(value);
		}
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		if (servletRequest instanceof HttpServletRequest) {
			HttpServletRequest request = (HttpServletRequest) servletRequest;
			HttpSession session = request.getSession(false);

			if (session != null) {
				String path = request.getServletPath() + request.getPathInfo();

				boolean isExcluded = excludedPaths.stream() //
						.anyMatch(e -> path.contains(e));

				long now = System.currentTimeMillis();
				boolean invalidateSession = false;

				Long lastTimeVisited = (Long) session.getAttribute(LAST_TIME_VISITED_ATTR);
				if (lastTimeVisited != null) {
					// Example: a last visit 1,800,000 ms ago gives 1800 s, and with a 1500 s max
					// inactive interval the session is invalidated.
					int idleTimeSecs = (int) (now - lastTimeVisited) / 1000;

					if (idleTimeSecs > session.getMaxInactiveInterval()) {
						invalidateSession = true;
					}
				}

				if (!invalidateSession && !isExcluded) {
					session.setAttribute(LAST_TIME_VISITED_ATTR, new Long(now));
				}

				if (invalidateSession) {
					// Authentication is cleared before the session goes, so the rest of this
					// request on this thread no longer carries the old login.
					if (SecurityContextHolder.getContext() != null) {
						SecurityContextHolder.getContext().setAuthentication(null);
					}

					session.invalidate();
				}
			}
		}

		filterChain.doFilter(servletRequest, servletResponse);
	}

	@Override
	public void destroy() {
	}
}
