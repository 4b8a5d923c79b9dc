/*
 * Serves the alert panel and alert history page for one logged-in user's session. A list request
 * fetches the current server alerts and keeps one per alert name. It orders them by severity, then
 * name, and turns each into a localized Alert with an optional link to the page it concerns. Each
 * alert's index in that list is its id, remembered in session state so a later delete request can
 * map the id back to the server alert. The history page localizes every past alert and sorts the
 * rows newest first. Links appear only when the current user holds the role tied to the target
 * page, taken from a table built in the constructor.
 */
package se.tortevio.web.controller;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.context.WebApplicationContext;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.esl.server.ServerAlertService;
import se.tortevio.jpa.entity.alert.AlertDescription;
import se.tortevio.jpa.entity.alert.ServerAlert;
import se.tortevio.serverapi.enums.AlertName;
import se.tortevio.web.service.navigator.PricerClientPage;
import se.tortevio.web.util.CachingRmiMessageSource;

@Controller
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.TARGET_CLASS)
@RequestMapping("/alerts")
@Secured("ROLE_USER")
public class AlertController {

	private final ServerAlertService alertService;
	private final CachingRmiMessageSource messageSource;
	private final SystemParameter systemParameter;
	/**
	 * Id-to-alert map from the latest updateAlerts call; it is null until the first call in this
	 * session.
	 */
	private Map<Integer, ServerAlert> alerts;
	/**
	 * Maps an alert name to its link target and required role, filled once by initAlertLinkMap
	 * from the constructor; names absent here never get a URL.
	 */
	Map<AlertName, AlertLink> linkMap;

	@Autowired
	public AlertController(ServerAlertService alertService, CachingRmiMessageSource messageSource, SystemParameter systemParameter) {
		this.alertService = alertService;
		this.messageSource = messageSource;
		this.systemParameter = systemParameter;
		initAlertLinkMap();
	}

	@RequestMapping("")
	@ResponseBody
	public List<Alert> updateAlerts(HttpServletRequest request, Locale locale) throws RemoteException, MalformedURLException {

		List<ServerAlert> serverAlerts = alertService.getServerAlerts();
		serverAlerts = filterAlerts(serverAlerts); // max one instance of each alert.

		// Sorting again is needed because filterAlerts returns the set's order, which follows the
		// name only. The final order is highest severity first, with ties broken by enum constant
		// name; for example, alerts at levels 5 and 2 come out 5 then 2.
		Collections.sort(serverAlerts, new AlertChainedComparator(new AlertSeverityComparator(), new AlertNameComparator()));

		// The id sent to the client is the index in this list, and deleteAlert resolves it through
		// this map. The map is replaced on every call and kept for the user's session, because the
		// controller is session scoped.
		alerts = new HashMap<>();
		List<Alert> presentableAlerts = new ArrayList<>();
		for (int i = 0; i < serverAlerts.size(); i++) {
			alerts.put(i, serverAlerts.get(i));
			// The context path is prepended here, so link URLs in linkMap stay relative to the
			// application.
			presentableAlerts.add(createAlert(request.getServletContext().getContextPath(), i, serverAlerts.get(i), locale));
		}

		return presentableAlerts;
	}


	/**
	 * Keeps one alert per name: the list is sorted first so that the wanted instance of each name
	 * reaches the set before its duplicates.
	 */
	private List<ServerAlert> filterAlerts(List<ServerAlert> serverAlerts) {
		// Pre-sorting decides which duplicate survives. For equal names the set keeps the first
		// one added, so the highest-severity instance is kept, and among equal severities a
		// non-removable one.
		Collections.sort(serverAlerts, new AlertChainedComparator(new AlertSeverityComparator(), new AlertNameComparator(), new AlertRemovableComparator()));
		// Within one name, AlertFilterSeverityComparator gives 0 unless the incoming alert has a
		// strictly higher level. After the descending sort, each later duplicate therefore counts
		// as equal and is not added. Example: FailESL alerts at levels 3 and 1 arrive in that
		// order; comparing 1 to 3 gives 0, so the level-1 alert is dropped.
		Set<ServerAlert> set = new TreeSet<>(new AlertChainedComparator(new AlertNameComparator(), new AlertFilterSeverityComparator()));
		set.addAll(serverAlerts);
		return new ArrayList<>(set);
	}



	/**
	 * Builds one client entry, resolving the name and description through the message source for
	 * the given locale.
	 */
	private Alert createAlert(String contextPath, int id, ServerAlert alert, Locale locale) {

		AlertName alertName = alert.getName();
		AlertDescription description = alert.getAlertDescription();
		// Stays null when there is no description, so the name message is then resolved without
		// arguments. Otherwise the description's values fill placeholders in both the name message
		// and the description message.
		Object[] values = null;
		String desc;


		if (description == null) {
			desc = messageSource.getMessage("alert.unknown.error", null, locale);
		} else {
			values = description.getValues();
			desc = messageSource.getMessage(description.getKey(), description.getValues(), locale);
		}

		String url = null;

		AlertLink alertLink = linkMap.get(alertName);

		// A link needs both a mapping for this alert name and the mapped role among the current
		// user's authorities; otherwise url stays null.
		if (alertLink != null && userHasPermission(alertLink.getSecurityRole())) {
			// For example, a context path of /web and the FailESL link give
			// /web/control/Search?category=ESL&searchNumber=20.
			url = contextPath + alertLink.getUrl();
		}
		// Arguments must follow Alert's field order, because Lombok's all-args constructor uses
		// declaration order. disabled is true for alerts that cannot be removed.
		return new Alert(id,
				alert.getSeverity().name(),
				messageSource.getMessage(alert.getName().toString(), values, locale),
				url,
				!alert.isRemovable(),
				desc);
	}

	@RequestMapping(value = "/delete/{id}", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteAlert(@PathVariable int id) throws RemoteException {
		// An id that is not in the latest map, or a delete before any list, gives null, which is
		// passed on to removeAlert.
		alertService.removeAlert(alerts == null ? null : alerts.get(id));
	}

	/**
	 * Fills the model with an explanation line and every historical alert, then returns the
	 * AlertHistory view name.
	 */
	@RequestMapping("/history")
	public String showAlertHistory(Model model, Locale locale) throws RemoteException {

		String historySince;
		// Any exception here, such as a LOGS_LIFE_TIME value that is not an Integer, falls back to
		// the generic unknown-error text, so the page still renders.
		try {
			Map<SystemParameters, Object> systemParameters = systemParameter.getSystemParameters();
			Integer lifeTime = (Integer) systemParameters.get(SystemParameters.LOGS_LIFE_TIME);

			historySince = messageSource.getMessage("alert.history.explanation", new Object[] { lifeTime }, locale);
		} catch (Exception e) {
			historySince = messageSource.getMessage("alert.unknown.error", null, locale);
		}
		model.addAttribute("historySince", historySince);

		List<AlertHistory> alertHistories = new ArrayList<>();
		List<ServerAlert> serverAlerts = alertService.getAlertHistory();
		for (ServerAlert alert : serverAlerts) {
			AlertDescription alertDescription = alert.getAlertDescription();
			String description = alertDescription == null
					? messageSource.getMessage("alert.unknown.error", null, locale)
					: messageSource.getMessage(alertDescription.getKey(), alertDescription.getValues(), locale);
			// Unlike the live list, the name message is resolved here with no arguments, even when
			// the description has values.
			alertHistories.add(new AlertHistory(alert.getTimeStamp(), alert.getSeverity().name(), messageSource.getMessage(alert.getName().toString(), null, locale), description));
		}
		Collections.sort(alertHistories, new AlertHistoryComparator());
		model.addAttribute("alerts", alertHistories);

		return "AlertHistory";
	}

	/**
	 * Each required role is "ROLE_" plus the page constant's name; for example, the three ESL
	 * search links all need ROLE_ plus PAGE_SEARCH and differ only in searchNumber. Security,
	 * Statistics and StoreConfiguration all point to the store configuration page.
	 */
	private void initAlertLinkMap() {
		final String prefix = "ROLE_";
		linkMap = new HashMap<>();
		linkMap.put(AlertName.Infrastructure, new AlertLink(PricerClientPage.PAGE_INFRASTRUCTURE.getHref(), prefix + PricerClientPage.PAGE_INFRASTRUCTURE.name()));
		linkMap.put(AlertName.Stickers, new AlertLink(PricerClientPage.PAGE_BATCH_REPRINT.getHref(), prefix + PricerClientPage.PAGE_BATCH_REPRINT.name()));
		linkMap.put(AlertName.Poster, new AlertLink(PricerClientPage.PAGE_POSTERS.getHref(), prefix + PricerClientPage.PAGE_POSTERS.name()));
		linkMap.put(AlertName.FailESL, new AlertLink("/control/Search?category=ESL&searchNumber=20", prefix + PricerClientPage.PAGE_SEARCH.name()));
		linkMap.put(AlertName.Backup, new AlertLink(PricerClientPage.PAGE_BACKUP.getHref(), prefix + PricerClientPage.PAGE_BACKUP.name()));
		linkMap.put(AlertName.EslLowBattery, new AlertLink("/control/Search?category=ESL&searchNumber=17", prefix + PricerClientPage.PAGE_SEARCH.name()));
		linkMap.put(AlertName.License, new AlertLink(PricerClientPage.PAGE_LICENSE.getHref(), prefix + PricerClientPage.PAGE_LICENSE.name()));

		linkMap.put(AlertName.Security, new AlertLink(PricerClientPage.PAGE_STORE_CONFIG.getHref(), prefix + PricerClientPage.PAGE_STORE_CONFIG.name()));
		linkMap.put(AlertName.Statistics, new AlertLink(PricerClientPage.PAGE_STORE_CONFIG.getHref(), prefix + PricerClientPage.PAGE_STORE_CONFIG.name()));
		linkMap.put(AlertName.ESLRoamingLevel, new AlertLink("/control/Search?category=ESL&searchNumber=15", prefix + PricerClientPage.PAGE_SEARCH.name()));
		linkMap.put(AlertName.StoreConfiguration, new AlertLink(PricerClientPage.PAGE_STORE_CONFIG.getHref(), prefix + PricerClientPage.PAGE_STORE_CONFIG.name()));
		linkMap.put(AlertName.ScheduledJob, new AlertLink(PricerClientPage.PAGE_JOB_CONFIG.getHref(), prefix + PricerClientPage.PAGE_JOB_CONFIG.name()));
	}

	/**
	 * Reads the principal from the current security context. A principal that is not a UserDetails
	 * gets no links. Matching relies on SimpleGrantedAuthority equality, which compares the role
	 * string.
	 */
	private boolean userHasPermission(String securityRole) {
		Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		if (principal instanceof UserDetails) {
			UserDetails userDetails = (UserDetails)principal;
			Collection<SimpleGrantedAuthority> authorities = (Collection<SimpleGrantedAuthority>) userDetails.getAuthorities();
			return authorities.contains(new SimpleGrantedAuthority(securityRole));
		}

		return false;
	}

	/**
	 * Per-alert entry returned by updateAlerts. Lombok generates its accessors and the constructor
	 * whose parameter order createAlert depends on.
	 */
	@Data
	@AllArgsConstructor
	private class Alert implements Serializable {

		private int id;
		private String severity;
		private String name;
		private String url;
		private boolean disabled;
		private String description;
	}

	/**
	 * Link target relative to the context path, plus the authority a user needs to be given it.
	 */
	@Data
	@AllArgsConstructor
	private class AlertLink implements Serializable {
		private String url;
		private String securityRole;
	}

	/**
	 * One row of the history view, added to the model under "alerts".
	 */
	@Data
	@AllArgsConstructor
	public class AlertHistory implements Serializable {

		private Date registeredDate;
		private String severity;
		private String name;
		private String description;
	}


	/**
	 * Applies its comparators in the order given; the first non-zero result decides, and all ties
	 * give 0.
	 */
	private class AlertChainedComparator implements Comparator<ServerAlert> {

		private List<Comparator<ServerAlert>> comparators;

		@SafeVarargs
		public AlertChainedComparator(Comparator<ServerAlert>... comparators) {
			this.comparators = Arrays.asList(comparators);
		}

		@Override
		public int compare(ServerAlert a1, ServerAlert a2) {
			for (Comparator<ServerAlert> comparator : comparators) {
				int result = comparator.compare(a1, a2);
				if (result != 0) {
					return result;
				}
			}
			return 0;
		}
	}

	/**
	 * A higher level sorts first: levels 5 and 2 give -1, which puts 5 ahead.
	 */
	private class AlertSeverityComparator implements Comparator<ServerAlert> {

		@Override
		public int compare(ServerAlert a1, ServerAlert a2) {

			int s1 = a1.getSeverity().getLevel();
			int s2 = a2.getSeverity().getLevel();
			return s1 > s2 ? -1 : s1 == s2 ? 0 : 1;
		}
	}

	/**
	 * Compares enum constant names alphabetically, not the localized text shown to the user.
	 */
	private class AlertNameComparator implements Comparator<ServerAlert> {

		@Override
		public int compare(ServerAlert a1, ServerAlert a2) {

			String name1 = a1.getName().name();
			String name2 = a2.getName().name();
			return name1.compareTo(name2);
		}
	}

	private class AlertRemovableComparator implements Comparator<ServerAlert> {

		@Override
		public int compare(ServerAlert a1, ServerAlert a2) {

			boolean r1 = a1.isRemovable();
			boolean r2 = a2.isRemovable();
			// false sorts before true, so non-removable alerts come first.
			return r1 == r2 ? 0 : r1 ? 1 : -1;
		}
	}

	/**
	 * Returns -1 only when a1's level is strictly higher than a2's, and 0 otherwise; it is used
	 * only inside the set in filterAlerts.
	 */
	private class AlertFilterSeverityComparator implements Comparator<ServerAlert> {

		@Override
		public int compare(ServerAlert a1, ServerAlert a2) {

			int s1 = a1.getSeverity().getLevel();
			int s2 = a2.getSeverity().getLevel();
			return s1 >= s2 && s1 != s2 ? -1 : 0;
		}
	}

	/**
	 * Orders the history rows built in showAlertHistory.
	 */
	private class AlertHistoryComparator implements Comparator<AlertHistory> {

		@Override
		public int compare(AlertHistory a1, AlertHistory a2) {

			Date s1 = a1.getRegisteredDate();
			Date s2 = a2.getRegisteredDate();
			// most recent first.
			return s2.compareTo(s1);
		}
	}

}
