package fr.gardelio.oslw.core;

import fr.gardelio.oslw.util.OSLogWatcherLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * this class interfaces with the {@code NotificationParser}
 * class to get the list of notification objects which are
 * represented by the <notification/> element in the
 * notifications.xml file.
 * 
 * It then uses this list to create a notification tracker
 * pool which will track if there has been any occurrences
 * of a particular pattern in the log file specified within
 * the <logfile/> element within each <notification/> element.
 * 
 * The NotificationTrackerPool follows a Singleton Design Pattern
 * implementation which is why it can only be instantiated within 
 * itself. The reason being that this class plays a very important
 * role in the tracking of the <notification/> element. If there was
 * more than one instance of this class then there could be
 * discrepancies as to the number of times the pattern within
 * that <notification/> element has been seen in the concerned log file.
 * 
 */
public class NotificationTrackerPool extends ArrayList<NotificationTracker> {

	private static final Logger loggerInstance = OSLogWatcherLogger.getOSWatcherLogger();

	private static NotificationTrackerPool notificationTrackerPool;

	private NotificationTracker notificationTracker;

	private static NotificationParser notificationParser;

	private static List<HashMap<String, String>> notificationObjects;

	private static int numberOfNotificationObjects = 0;

	private static final String SERIALIZED_FILE = "properties/serializedNotificationTrackerPool.ser";

	private static boolean firstLaunch = true;
	
	static {
		// The pool is written to disk when the JVM exits so that the counters survive a restart
		// and old occurrences are not reported again.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				serializeNotificationTrackerPool();
			}
		});
	}

	private NotificationTrackerPool() {}
	
	public static NotificationTrackerPool getNotificationTrackerPoolInstance() {
		
		File file = new File(SERIALIZED_FILE);

		boolean exists = file.exists();
		long size = file.length();

		// An empty file is skipped because it cannot hold a serialized pool.
		if (exists && size > 0) {
			NotificationTrackerPool serializedPool = deSerializeNotificationTrackerPool();
			// A file that couldn't be read or held no pool leaves the pool to be built fresh below.
			if (serializedPool != null) {
				notificationTrackerPool = regenerateSerializedPool(serializedPool);
				firstLaunch = false;
			}
			// Deleted after loading so that a stale file is not read again on a later call in the
			// same run.
			file.delete();
		}

		// The pool is built fresh here on the first call, when no saved file was read. On later
		// calls the existing instance is returned unchanged.
		if (firstLaunch) {
			loggerInstance
					.info("application's first start, we're initializing the notification tracker pool");
			notificationTrackerPool = new NotificationTrackerPool();
			notificationTrackerPool.updateNotificationTrackerPool();
			firstLaunch = false;
		}

		return notificationTrackerPool;
		
	}

	public void updateNotificationTrackerPool() {

		ConfigurationProperties configurationProperties = ConfigurationProperties
				.getConfigurationPropertiesInstance(false);

		notificationParser = new NotificationParser();

		notificationObjects = notificationParser
				.reloadNotificationObjects(configurationProperties);

		// A zero count means no tracker list has been built yet: one tracker is created per
		// notification item, matched by position.
		if (numberOfNotificationObjects == 0) {

			notificationTrackerPool = new NotificationTrackerPool();

			numberOfNotificationObjects = notificationObjects.size();

			for (int i = 0; i < notificationObjects.size(); i++) {

				notificationTracker = new NotificationTracker();

				notificationTrackerPool.add(notificationTracker);
			}

		} else {

			if (notificationObjects.size() > numberOfNotificationObjects) {

				for (int i = 0; i < notificationObjects.size(); i++) {

					// Only trackers for positions past the old count are added, on the assumption
					// that new notification elements are appended at the end.
					if ((notificationObjects.size() > numberOfNotificationObjects)
							&& (i >= numberOfNotificationObjects)) {

						loggerInstance
								.warning("new <notification/> element has been added,"
										+ " we're updating the pool");

						notificationTracker = new NotificationTracker();

						notificationTrackerPool.add(notificationTracker);

						if (i == (notificationObjects.size() - 1)) {
							numberOfNotificationObjects = notificationObjects
									.size();
						}

					}

				}
			}

			if (notificationObjects.size() < numberOfNotificationObjects) {

				List<Integer> missingNotificationsIds = notificationParser
						.getMissingNotificationIds();

				for (int i = 0; i < missingNotificationsIds.size(); i++) {

					// The parser returns the positions highest first, so each removal leaves the
					// positions still to remove in place.
					int removeThisIndex = missingNotificationsIds.get(i);

					notificationTrackerPool.remove(removeThisIndex);
				}

				numberOfNotificationObjects = notificationObjects.size();

			}

		}// else

	}// updateNotificationTrackerPool

	public static void serializeNotificationTrackerPool() {

		ObjectOutput out;
		try {
			out = new ObjectOutputStream(new FileOutputStream(SERIALIZED_FILE));

			out.writeObject(notificationTrackerPool);

			out.close();

		} catch (IOException e) {

			loggerInstance
					.warning("when the application was being shutdown the notification "
							+ "tracker pool couldn't be serialized " + e);
		}

	}

	public static NotificationTrackerPool deSerializeNotificationTrackerPool() {

		FileInputStream fileInputStream = null;

		try {
			File file = new File(SERIALIZED_FILE);

			ObjectInputStream in;
			fileInputStream = new FileInputStream(file);
			in = new ObjectInputStream(fileInputStream);

			notificationTrackerPool = (NotificationTrackerPool) in
					.readObject();

			in.close();
			
			return notificationTrackerPool;

		} catch (ClassNotFoundException cnfe) {

			loggerInstance
					.warning("when the application was launching the notification "
							+ "tracker pool couldn't be deserialized "
							+ cnfe);

		} catch (FileNotFoundException fnfe) {

			loggerInstance
					.info("this is the first time the application is starting ...");

		} catch (IOException ioe) {

			loggerInstance
					.warning("when the application was launching the notification "
							+ "tracker pool couldn't be deserialized "
							+ ioe);
			
		} finally {

			// Closed also when reading fails, so that the file can be deleted afterwards.
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException ioe) {
				// nothing is left to read from it
			}
		}
		
		return null;

	}

	public NotificationParser getNotificationParser() {
		return notificationParser;
	}

	/**
	 * Only the two counters are copied into new trackers, and a new parser is loaded. The reader
	 * field is transient and is never restored.
	 */
	private static NotificationTrackerPool regenerateSerializedPool(
			NotificationTrackerPool serializedPool) {

		ConfigurationProperties configurationProperties = ConfigurationProperties
				.getConfigurationPropertiesInstance(false);

		notificationTrackerPool = new NotificationTrackerPool();

		for (int i = 0; i < serializedPool.size(); i++) {

			NotificationTracker tracker = new NotificationTracker();
			NotificationTracker serializedTracker = serializedPool
					.get(i);

			// Keeping the saved total means occurrences already reported before the restart are
			// not reported again.
			tracker.setGLOBAL_COUNTER(serializedTracker.getGLOBAL_COUNTER());

			tracker.setTEMP_COUNTER(serializedTracker.getTEMP_COUNTER());

			notificationTrackerPool.add(tracker);

		}

		numberOfNotificationObjects = notificationTrackerPool.size();

		notificationParser = new NotificationParser();
		notificationObjects = notificationParser
				.reloadNotificationObjects(configurationProperties);

		return notificationTrackerPool;
	}

}
