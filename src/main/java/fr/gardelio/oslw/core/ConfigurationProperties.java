package fr.gardelio.oslw.core;

import fr.gardelio.oslw.util.PropertiesReader;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * The values of properties/config.properties, read through {@code PropertiesReader}.
 * The logger is taken by name, as PropertiesReader does, because OSLogWatcherLogger reads this
 * class while it is being set up.
 */
public class ConfigurationProperties {

	private static final Logger loggerInstance = Logger.getLogger("fr.gardelio.oslw.util.OSWatcherLogger");

	private static ConfigurationProperties configurationProperties;

	private String mailServer;

	private String SMTPPort;

	private String userName;

	private String password;

	private String OSlogWatcherLogFile;

	private String notificationsFile;

	private String checkInterval;

	/**
	 * A key missing from the file leaves its field null.
	 */
	private ConfigurationProperties() {
		Properties properties = new PropertiesReader().getConfigurationProperties();
		// null when config.properties can't be opened: every value then stays null
		if (properties == null) {
			loggerInstance.severe("config.properties couldn't be read, no configuration value is set");
			return;
		}
		mailServer = properties.getProperty("mailServer");
		SMTPPort = properties.getProperty("SMTPPort");
		userName = properties.getProperty("userName");
		password = properties.getProperty("password");
		OSlogWatcherLogFile = properties.getProperty("OSlogWatcherLogFile");
		notificationsFile = properties.getProperty("notificationsFile");
		checkInterval = properties.getProperty("checkInterval");
	}

	/**
	 * @param reload true to read config.properties again
	 */
	public static synchronized ConfigurationProperties getConfigurationPropertiesInstance(boolean reload) {
		// A reload replaces the shared instance, but callers that kept the old one still see its
		// values. Synchronized, so two first calls build only one instance.
		if (configurationProperties == null || reload) {
			configurationProperties = new ConfigurationProperties();
		}
		return configurationProperties;
	}

	public String getMailServer() {
		return mailServer;
	}

	/**
	 * A String, as JavaMail reads mail.smtp.port with getProperty, which skips other values.
	 */
	public String getSMTPPort() {
		return SMTPPort;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getOSlogWatcherLogFile() {
		return OSlogWatcherLogFile;
	}

	public String getNotificationsFile() {
		return notificationsFile;
	}

	/**
	 * @return the number of seconds between two checks
	 */
	public int getCheckInterval() {
		// Parsed on every call. A missing key (null) or a value that is not a whole number throws
		// NumberFormatException.
		return Integer.parseInt(checkInterval);
	}
}
