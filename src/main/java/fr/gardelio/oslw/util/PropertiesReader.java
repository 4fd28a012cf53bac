package fr.gardelio.oslw.util;

import fr.gardelio.oslw.core.LocalSystemEnvironment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * 
 * Properties file reader. Reads the OSWatcher configuration file.
 *
 */
public class PropertiesReader {

	private static LocalSystemEnvironment oslwEnv = LocalSystemEnvironment.getOSLogWatcherLocalSystemEnvironmentInstance();
	private static final Logger loggerInstance = Logger.getLogger("fr.gardelio.oslw.util.OSWatcherLogger");

	/**
	 * Loads configuration properties from the configuration file.
	 *
	 * @return the loaded configuration properties, or null when the file can't be opened
	 */
	public Properties getConfigurationProperties() {
		// A relative path, so the file is looked up under the working directory, for example
		// properties/config.properties on Unix.
		final String PROPERTIES_FILE = "properties" + oslwEnv.getFileSeparator() + "config.properties";
		Properties properties = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(PROPERTIES_FILE);
			properties = new Properties();
			// If load throws, the stream is not closed and the partly filled Properties object is
			// still returned.
			properties.load(fileInputStream);
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			loggerInstance.fine("There was a problem loading the properties file for this machine : " + "properties"
					+ oslwEnv.getFileSeparator() + oslwEnv.getHostname() + ".properties");
			e.printStackTrace();
		} catch (IOException e) {
			loggerInstance.fine("The configuration.properties file can't be found ... " + e);
			e.printStackTrace();
		} catch (Exception e) {
			loggerInstance.fine("There was an exception in " + getClass().getName() + " " + e);
			e.printStackTrace();
		}
		// Null only when the file cannot be opened; callers must check for it.
		return properties;
	}

	/**
	 * Returns the root folder of the application.
	 *
	 * @return the root folder of the application
	 */
	public static String getApplicationRootFolder() {
		String fileSeparator = System.getProperty("file.separator");
		String rootDrive = null;

		// Matches OS names such as "windows 10"; the pattern is case sensitive, so a name starting
		// with "Windows" takes the "/" branch.
		if (oslwEnv.getOperatingSystem().matches("windows\\s(\\w)+")) {
			rootDrive = "C:\\";
		} else {
			rootDrive = "/";
		}

		// The separator is appended after a root that already ends in one, for example "/" + "/"
		// gives "//OSLogWatcher/".
		return rootDrive + fileSeparator + "OSLogWatcher" + fileSeparator;
	}

}
