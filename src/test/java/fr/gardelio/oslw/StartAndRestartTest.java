package fr.gardelio.oslw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The watcher started as a program mails and logs, and a start from the pool that its exit saved
 * mails no old line again.
 */
public class StartAndRestartTest extends WatcherTestSupport {

	@Test
	public void startedWatcherMailsAndARestartKeepsItsCounts() throws Exception {
		write("app.log", "", false);
		logErrors("app", 2);
		// other.log exists empty, so the item added later has a file to read.
		write("other.log", "", false);
		writeNotifications(item("app"));
		// Removed so the log read below holds only this run's lines.
		new File("oslw.log").delete();
		// a saved pool that can't be read is left aside and the pool is built fresh
		write("properties/serializedNotificationTrackerPool.ser", "not a pool", false);

		// Same JVM and class path; the watcher inherits this working directory.
		Process watcher = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), OSLogWatcher.class.getName()).redirectErrorStream(true)
				.redirectOutput(new File("watcher.out")).start();
		try {
			assertTrue(waitForMails(1));
		} finally {
			watcher.destroy();
			// Waiting for the exit lets the shutdown hook finish writing the pool before the
			// checks below.
			watcher.waitFor();
		}
		assertTrue("the exit saved the pool", new File("properties/serializedNotificationTrackerPool.ser").exists());
		assertTrue(new String(Files.readAllBytes(new File("oslw.log").toPath())).contains("new notifications found"));

		// The counts here come from the pool the watcher saved, so app's two old lines are not
		// sent again.
		check();
		writeNotifications(item("app"), item("other"));
		check();
		check();
		assertEquals("old lines are not mailed again", 1, mailsTo("app@localhost"));
		logErrors("app", 1);
		check();
		assertEquals(2, mailsTo("app@localhost"));
	}
}
