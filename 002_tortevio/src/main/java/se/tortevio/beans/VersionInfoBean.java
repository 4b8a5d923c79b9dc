package se.tortevio.beans;

import java.util.Map;

import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.util.VersionUtilInternal;

/**
 * Reports the versions shown to the user. The server version comes from the application context;
 * the database and Java versions come from the map passed to the constructor.
 */
public class VersionInfoBean {
	private static final String ESL_R3SERVER = "esl-r3server";

	private static final String DATABASE_VERSION_KEY = "Database";
	private static final String JAVA_VERSION_KEY = "Java";
	Map<String, String> versions = null;

	/**
	 * Creates a new instance of VersionInfoBean.
	 */
	public VersionInfoBean(Map<String, String> versions) {
		// The map is kept as given, not copied, so later changes to it show up in the getters.
		this.versions = versions;
	}

	/**
	 * Return the version of the ESL-R3server.
	 * 
	 * @return Version number.
	 */
	public String getServerVersion() {
		return PricerApplicationContextHolder.getBean(VersionUtilInternal.class).getSystemVersion().getVersion();
	}

	/**
	 * Returns the database version.
	 * 
	 * @return The database version.
	 */
	public String getDatabaseVersion() {
		// Returns null when the map has no "Database" key; a null map throws.
		return versions.get(DATABASE_VERSION_KEY);
	}

	/**
	 * Returns the java version.
	 * 
	 * @return The java version.
	 */
	public String getJavaVersion() {
		return versions.get(JAVA_VERSION_KEY);
	}

}
