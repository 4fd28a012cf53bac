package fr.gardelio.oslw.core;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The facts of the machine the application runs on: its host name, its file separator and its
 * operating system. Serializable because every NotificationTracker holds it and is written with
 * the pool.
 */
public class LocalSystemEnvironment implements Serializable {

	private static final long serialVersionUID = 1L;

	private static LocalSystemEnvironment localSystemEnvironment;

	private String hostname;

	/**
	 * These fields are set only when an instance is built. A deserialized copy keeps the values it
	 * was saved with, not those of the machine that reads it.
	 */
	private String fileSeparator = System.getProperty("file.separator");

	private String operatingSystem = System.getProperty("os.name");

	private LocalSystemEnvironment() {
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// Keeps a host name in place when the local host cannot be resolved, since mail
			// subjects and service names are built from it.
			hostname = "localhost";
		}
	}

	public static synchronized LocalSystemEnvironment getOSLogWatcherLocalSystemEnvironmentInstance() {
		if (localSystemEnvironment == null) {
			localSystemEnvironment = new LocalSystemEnvironment();
		}
		return localSystemEnvironment;
	}

	public String getHostname() {
		return hostname;
	}

	public String getFileSeparator() {
		return fileSeparator;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}
}
