package fr.gardelio.oslw.core;

import fr.gardelio.oslw.util.OSLogWatcherLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The only responsibility of this class is to return
 * a list of notification objects if there are
 * any new occurrences of the pattern in that log
 * file. 
 * 
 * It uses the NotificationTrackerPool, which holds one
 * NotificationTracker per notification item declared in
 * the notifications.xml file.
 *
 */
public class ServerStateChecker {

	private static final Logger loggerInstance = OSLogWatcherLogger.getOSWatcherLogger();

	private NotificationTrackerPool notificationTrackerPool;

	private NotificationParser notificationParser;

	private ArrayList<HashMap<String,String>> notificationObjects;

	/**
	 * Returns one notification for each item whose log file shows new matches. It never returns
	 * null, but the list may be empty.
	 */
	public List<Notification> checkServerState() {

		notificationTrackerPool = NotificationTrackerPool
				.getNotificationTrackerPoolInstance();

		if (notificationTrackerPool.getNotificationParser().isNotificationsFileUpdated()) {

			loggerInstance
					.warning("the notifications.xml file has been updated, "
							+ "update the notification tracker pool");

			notificationTrackerPool.updateNotificationTrackerPool();

		}

		// Taken after the update, so that the items are walked with the trackers that match them.
		notificationParser = notificationTrackerPool.getNotificationParser();

		notificationObjects = notificationParser.getNotificationObjects();

		List<Notification> notifications = new ArrayList<Notification>();

		try {

			for (int i = 0; i < notificationObjects.size(); i++) {

				Map<String,String> notificationObject = notificationObjects.get(i);

				// The tracker at each position belongs to the notification item at the same
				// position, so the pool and the item list must stay in step.
				NotificationTracker notificationTracker = notificationTrackerPool
						.get(i);

				Notification notification = notificationTracker
						.findNotificationInLog(notificationObject);

				if (null != notification) {
					notifications.add(notification);
				}

			}

		} catch (Exception e) {

			loggerInstance.fine("error occurred while checking system state ... "+e);
			
		}

		return notifications;

	}

}
