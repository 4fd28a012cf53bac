package fr.gardelio.oslw.core;

import fr.gardelio.oslw.util.OSLogWatcherLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the notifications.xml file: each <notification/> element becomes a map of its child
 * elements' names to their trimmed text, for example "pattern" to "OutOfMemoryError".
 */
public class NotificationParser {

	private static final Logger loggerInstance = OSLogWatcherLogger.getOSWatcherLogger();

	/**
	 * The list read last by any parser: a new parser is made on every update of the pool, and it
	 * needs the list read before to tell which items are gone.
	 */
	private static ArrayList<HashMap<String, String>> lastNotificationObjects = new ArrayList<HashMap<String, String>>();

	private ArrayList<HashMap<String, String>> previousNotificationObjects = new ArrayList<HashMap<String, String>>();

	private ArrayList<HashMap<String, String>> notificationObjects = new ArrayList<HashMap<String, String>>();

	private File notificationsFile;

	private long lastModified;

	/**
	 * Reads the notifications file named in the configuration. A missing or unreadable file is
	 * logged and gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> reloadNotificationObjects(ConfigurationProperties configurationProperties) {
		// Taken from the shared list before the read below replaces it, so the comparison spans
		// two parsers.
		previousNotificationObjects = lastNotificationObjects;
		notificationObjects = new ArrayList<HashMap<String, String>>();
		try {
			notificationsFile = new File(configurationProperties.getNotificationsFile());
			// Read before parsing, so an edit made during the parse still counts as an update
			// later. A file that does not exist gives 0.
			lastModified = notificationsFile.lastModified();
			NodeList notifications = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(notificationsFile).getElementsByTagName("notification");
			for (int i = 0; i < notifications.getLength(); i++) {
				HashMap<String, String> notificationObject = new HashMap<String, String>();
				// Only element children are kept, so whitespace text and comments are skipped. A
				// child name used twice keeps its last text.
				for (Node child = notifications.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						notificationObject.put(child.getNodeName(), child.getTextContent().trim());
					}
				}
				notificationObjects.add(notificationObject);
			}
		} catch (Exception e) {
			loggerInstance.fine("There was a problem reading the notifications file : " + notificationsFile + " " + e);
			e.printStackTrace();
		}
		// Set even after a failure, so the next parser compares against the empty list.
		lastNotificationObjects = notificationObjects;
		return notificationObjects;
	}

	public ArrayList<HashMap<String, String>> getNotificationObjects() {
		return notificationObjects;
	}

	public boolean isNotificationsFileUpdated() {
		// False until a read has named the file. Any change of the time counts, even to an earlier
		// one.
		return notificationsFile != null && notificationsFile.lastModified() != lastModified;
	}

	/**
	 * Returns the positions, in the list read before, of the items that are no longer in the
	 * file, highest first, so that removing them one after another leaves the other positions in
	 * place.
	 */
	public List<Integer> getMissingNotificationIds() {
		// Matched by equals, one for one: two identical earlier items need two identical items
		// now.
		List<HashMap<String, String>> remaining = new ArrayList<HashMap<String, String>>(notificationObjects);
		List<Integer> missingNotificationIds = new ArrayList<Integer>();
		for (int i = 0; i < previousNotificationObjects.size(); i++) {
			if (!remaining.remove(previousNotificationObjects.get(i))) {
				// Inserting at the front gives the highest position first. Earlier [a, b, c, d]
				// and now [a, d] give [2, 1].
				missingNotificationIds.add(0, i);
			}
		}
		return missingNotificationIds;
	}
}
