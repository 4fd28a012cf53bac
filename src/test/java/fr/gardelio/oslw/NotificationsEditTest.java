/*
 * Logs a to e get 1 to 5 ERROR lines while only a to d are items, then notifications.xml is
 * rewritten twice, each time followed by two checks.
 */
package fr.gardelio.oslw;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Edits of notifications.xml while the watcher runs. */
public class NotificationsEditTest extends WatcherTestSupport {

	@Test
	public void removedItemsSendNothingOthersKeepTheirCountsAndAnAppendedItemIsTracked() throws Exception {
		String[] names = { "a", "b", "c", "d", "e" };
		for (int i = 0; i < names.length; i++) {
			write(names[i] + ".log", "", false);
			logErrors(names[i], i + 1);
		}
		writeNotifications(item("a"), item("b"), item("c"), item("d"));
		check();
		assertEquals(4, mailCount());

		// NotificationParser finds b and c missing at positions [2, 1], highest first; d must keep
		// mailing.
		writeNotifications(item("a"), item("d"));
		check();
		check();
		assertEquals("no mail for old lines once b and c are gone", 4, mailCount());
		logErrors("d", 1);
		check();
		assertEquals(2, mailsTo("d@localhost"));

		writeNotifications(item("a"), item("d"), item("e"));
		check();
		check();
		assertEquals(1, mailsTo("e@localhost"));
		// 4 first mails, 1 for d, 1 for e: b and c sent nothing.
		assertEquals(6, mailCount());
	}
}
