/*
 * Base for controllers that need the requesting client's host name and a list of link departments.
 * getHostName resolves the remote host through InetAddress and caches results per remote host
 * string in a map shared by all requests. The first request for a host blocks on a lookup; later
 * ones return the cached name and queue a fresh lookup on the task executor to update the entry.
 * getLinkDepartmentInfos builds presentation entries from LinkDepartmentService, headed by an
 * undefined choice.
 */
package se.tortevio.web.controller;

import com.google.common.base.Strings;

import java.beans.ConstructorProperties;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;

import se.tortevio.basesupport.pojo.infrastructure.LinkDepartment;
import se.tortevio.plframetransmission.LinkDepartmentService;
import se.tortevio.web.model.LinkDepartmentInfo;

public abstract class AbstractLinkUnlinkController {
	private static final Logger log = LogManager.getLogger(AbstractLinkUnlinkController.class);

	@Autowired
	protected LinkDepartmentService linkDepartmentService;

	@Autowired
	private TaskExecutor taskExecutor;

	/**
	 * Keyed by request.getRemoteHost(). Entries are only added or replaced, never removed, and the
	 * concurrent map lets background tasks write while requests read.
	 */
	private Map<String, HostNameAndAddress> hostNameAndAddressCache = new ConcurrentHashMap<String, HostNameAndAddress>();

	protected String getHostName(HttpServletRequest request) {
		// Cached entries are returned right away and refreshed in the background.
		String remoteHost = request.getRemoteHost();
		try {
			HostNameAndAddress hostNameAndAddress;

			if (hostNameAndAddressCache.containsKey(remoteHost)) {
				hostNameAndAddress = hostNameAndAddressCache.get(remoteHost);
				// Every cache hit queues a new lookup, so the name returned here may lag one
				// lookup behind name resolution.
				taskExecutor.execute(getNameLookupTask(remoteHost));
				
				if(hostNameAndAddress == null){
					return null;
				}
			} else {
				InetAddress inetAddress = InetAddress.getByName(remoteHost);
				hostNameAndAddress = new HostNameAndAddress(inetAddress.getHostName(), inetAddress.getHostAddress());
				hostNameAndAddressCache.put(remoteHost, hostNameAndAddress);
			}

			if (hostNameAndAddress.getHostName().equals(hostNameAndAddress.getHostAddress())) {
				InetAddress localhost = InetAddress.getLocalHost();
				hostNameAndAddress = new HostNameAndAddress(localhost.getHostName(), localhost.getHostAddress());
			}

			return hostNameAndAddress.getHostName();
		} catch (UnknownHostException e) {
			log.error("L46103 : Unable to find link department for host " + remoteHost, e);
			return null;
		}
	}

	/**
	 * Runs on the executor; a failed lookup only logs and keeps the old entry.
	 */
	private Runnable getNameLookupTask(final String remoteHost){
		return () -> {
			try {
				InetAddress address = InetAddress.getByName(remoteHost);
				HostNameAndAddress hostNameAndAddress = new HostNameAndAddress(address.getHostName(), address.getHostAddress());
				hostNameAndAddressCache.put(remoteHost, hostNameAndAddress);
			} catch (UnknownHostException e) {
				log.error("L46761 : Unable to find link department for host " + remoteHost, e);
			}			
		};
	}
	
	protected ArrayList<LinkDepartmentInfo> getLinkDepartmentInfos() {
		ArrayList<LinkDepartmentInfo> departments = new ArrayList<LinkDepartmentInfo>();

		// The undefined entry is always first, ahead of the departments in the order the service
		// returns them.
		departments.add(LinkDepartmentInfo.undefined());

		for (LinkDepartment linkDepartment : linkDepartmentService.getAllDepartments()) {
			LinkDepartmentInfo linkDepartmentInfo = new LinkDepartmentInfo();

			String alias = linkDepartment.getAlias();
			String id = linkDepartment.getId();

			// Id "D1" with alias "Dairy" shows as "D1 / Dairy"; a null or empty alias shows just
			// "D1".
			linkDepartmentInfo.setPresentation(!Strings.isNullOrEmpty(alias) ? id + " / " + alias : id);
			linkDepartmentInfo.setId(id);

			departments.add(linkDepartmentInfo);
		}

		return departments;
	}

	/**
	 * Immutable pair of a resolved name and its textual address, with value equality over both
	 * fields; canEqual keeps equals symmetric if a subclass narrows equality.
	 */
	private static class HostNameAndAddress {
		private final String hostName;
		private final String hostAddress;

		@ConstructorProperties({"hostName", "hostAddress"})
		public HostNameAndAddress(final String hostName, final String hostAddress) {
			this.hostName = hostName;
			this.hostAddress = hostAddress;
		}

		public String getHostName() {
			return this.hostName;
		}

		public String getHostAddress() {
			return this.hostAddress;
		}

		public boolean equals(final Object o) {
			if (o == this) return true;
			if (!(o instanceof HostNameAndAddress)) return false;
			HostNameAndAddress other = (HostNameAndAddress) o;
			if (!other.canEqual(this)) return false;
			final Object thisHostName = this.getHostName();
			final Object otherHostName = other.getHostName();
			if (thisHostName == null ? otherHostName != null : !thisHostName.equals(otherHostName)) return false;
			final Object thisHostAddress = this.getHostAddress();
			final Object otherHostAddress = other.getHostAddress();
			if (thisHostAddress == null ? otherHostAddress != null : !thisHostAddress.equals(otherHostAddress))
				return false;
			return true;
		}

		protected boolean canEqual(final Object other) {
			return other instanceof HostNameAndAddress;
		}

		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			final Object thisHostName = this.getHostName();
			result = result * PRIME + (thisHostName == null ? 43 : thisHostName.hashCode());
			final Object thisHostAddress = this.getHostAddress();
			result = result * PRIME + (thisHostAddress == null ? 43 : thisHostAddress.hashCode());
			return result;
		}

		public String toString() {
			return "AbstractLinkUnlinkController.HostNameAndAddress(hostName=" + this.getHostName() + ", hostAddress=" + this.getHostAddress() + ")";
		}
	}
}
