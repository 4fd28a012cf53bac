/*
 * Sets up the same named application logger as OSLogWatcherLogger, by the same steps: on class
 * load the configured log file is created if missing, a FileHandler with a SimpleFormatter is
 * attached and the level is set to ALL. Setup failures are caught, so the logger stays usable
 * without the file.
 */
package fr.gardelio.oslw.util;

import fr.gardelio.oslw.core.ConfigurationProperties;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The logger.<br>
 * This class instantiates the logger for application
 *
 */
public class OSWatcherLogger {
	/**
	 * The name matches OSLogWatcherLogger's, so both static blocks configure one shared instance,
	 * and when both classes load each adds its own FileHandler.
	 */
	private static Logger loggerInstance = Logger.getLogger("fr.gardelio.oslw.util.OSWatcherLogger");
	static {
		Handler fileHandler = null;
		try {
			String oSlogWatcherLogFile = ConfigurationProperties.getConfigurationPropertiesInstance(false).getOSlogWatcherLogFile();
			File file = new File(oSlogWatcherLogFile);
			if(!file.exists()) {
				file.createNewFile();
			}
			fileHandler = new FileHandler(oSlogWatcherLogFile);
			fileHandler.setFormatter(new SimpleFormatter());
			loggerInstance.addHandler(fileHandler);
			loggerInstance.setLevel(Level.ALL);
		} catch(SecurityException e) {
			loggerInstance.fine("There was a security exception in " +OSLogWatcherLogger.class.getName() + " " + e);
			e.printStackTrace();
		} catch(IOException e) {
			loggerInstance.fine("There was a issue while creating the OSLogWatcher log file "+ e);
			e.printStackTrace();
		} catch (ExceptionInInitializerError e) {
			loggerInstance.fine("There was an exception in " + OSLogWatcherLogger.class.getName() + " " + e);
		} catch (Exception e) {
			loggerInstance.fine("There was an exception in " + OSLogWatcherLogger.class.getName() + " " + e);
		}
	}
	
	/**
	 * Private, so the logger is reached only through getOSWatcherLogger.
	 */
	private OSWatcherLogger() {
	}
	/**
	 * Returns the logger instance for this application.
	 * @return the logger for this application
	 */
	public static Logger getOSWatcherLogger() {
		return loggerInstance;
	}
}
