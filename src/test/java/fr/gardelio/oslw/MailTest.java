/*
 * Four items are written once for the class, each over an empty log, and one check runs before any
 * test; the tests then append ERROR lines, run checks and count the mails GreenMail holds per
 * address. The server and the checker are shared by both tests, so each test uses its own items
 * and addresses to keep the counts apart.
 */
package fr.gardelio.oslw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.gardelio.oslw.core.LocalSystemEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;

/** Mailing a notification, and only for new occurrences. */
public class MailTest extends WatcherTestSupport {

	@BeforeClass
	public static void writeItems() throws Exception {
		// "nobody" has no recipients and "sms" has only the sms medium, so neither should give a
		// mail; "app" lists two addresses split by a comma.
		writeNotifications(item("nobody", "", "mail", "false", ""), item("app", "admin@localhost,ops@localhost", "mail", "false", ""),
				item("sms", "sms@localhost", "sms", "false", ""), item("roll"));
		for (String name : new String[] { "nobody", "app", "sms", "roll" }) {
			write(name + ".log", "", false);
		}
		// This check runs while every log is still empty, so no ERROR line exists yet to be
		// mailed.
		check();
	}

	@Test
	public void mailsEachRecipientOnceAndGoesOnPastABadItem() throws Exception {
		logErrors("nobody", 1);
		logErrors("app", 1);
		logErrors("sms", 1);
		check();

		assertEquals(1, mailsTo("admin@localhost"));
		assertEquals(1, mailsTo("ops@localhost"));
		assertEquals("only mail media are mailed", 0, mailsTo("sms@localhost"));
		// The subject is expected as the host name, " | " and the item's subject; the body names
		// the log file.
		String mail = mails("ops@localhost").get(0);
		assertTrue(mail.contains("Subject: " + LocalSystemEnvironment.getOSLogWatcherLocalSystemEnvironmentInstance().getHostname()
				+ " | app failed"));
		assertTrue(mail.contains("app.log"));
	}

	@Test
	public void mailsOnlyNewOccurrencesAndStartsOverAfterARollOver() throws Exception {
		// Two lines before one check are expected to give one mail, not two.
		logErrors("roll", 2);
		check();
		assertEquals(1, mailsTo("roll@localhost"));
		check();
		assertEquals("no new line, no mail", 1, mailsTo("roll@localhost"));
		logErrors("roll", 1);
		check();
		assertEquals(2, mailsTo("roll@localhost"));

		// Truncating roll.log makes it shorter than what was read before; no mail is expected, and
		// the next line is mailed again.
		write("roll.log", "", false);
		check();
		assertEquals("a shrunk file sends nothing", 2, mailsTo("roll@localhost"));
		logErrors("roll", 1);
		check();
		assertEquals(3, mailsTo("roll@localhost"));
	}
}
