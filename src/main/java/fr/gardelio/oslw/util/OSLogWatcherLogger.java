/*
 * Builds the application logger when the class first loads: the static block reads the log file
 * path from the configuration properties, creates the file if absent, attaches a FileHandler with
 * a SimpleFormatter and sets level ALL. Setup failures are caught and logged, so loading still
 * succeeds and getOSWatcherLogger returns a logger without the file handler.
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
public class OSLogWatcherLogger {
	/**
	 * Logger.getLogger returns one instance per name, so this is the same logger object that
	 * OSWatcherLogger and PropertiesReader use.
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
			// Without ALL the logger inherits its parent's level, and the fine messages used
			// throughout the application would be dropped.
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
	
	private OSLogWatcherLogger() {
	}
	
	/**
	 * Returns the logger instance for this application.
	 * @return the logger for this application
	 */
	public static Logger getOSWatcherLogger() {
		return loggerInstance;
	}
}
