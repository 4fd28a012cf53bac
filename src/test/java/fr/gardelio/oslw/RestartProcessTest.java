/*
 * Shell processes print their pid and sleep, and those pids go in the items' kill field; one check
 * should kill the process of the item that names a start script and run that script, and leave the
 * other alive. The second test calls startService directly and reads what the net command wrote.
 */
package fr.gardelio.oslw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.gardelio.oslw.core.LocalSystemEnvironment;
import fr.gardelio.oslw.core.NotificationTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Killing and restarting a process, and starting a service, with the taskkill and net stand-ins
 * of stubs/bin first on PATH.
 */
public class RestartProcessTest extends WatcherTestSupport {

	private static Process startSleeper() throws Exception {
		// exec swaps the shell for sleep under the same pid, so the printed pid is the process
		// that waitFor watches.
		return new ProcessBuilder("sh", "-c", "echo $$; exec sleep 600").start();
	}

	private static String pidOf(Process process) throws Exception {
		// Reads just the first line, the pid, waiting until echo writes it.
		return new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
	}

	private static boolean appears(File file) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about 10 seconds, as the file is written by another
		// process after check may have returned.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		return file.exists();
	}

	@Test
	public void killsTheProcessAndRunsItsStartScriptOnlyWhenTheItemNamesOne() throws Exception {
		File marker = new File("restarted");
		// Deleted first so a marker left by an earlier run can't pass the test.
		marker.delete();
		File script = new File("restart.sh");
		write(script.getName(), "#!/bin/sh\ntouch restarted\n", false);
		// FileWriter makes a plain file, so it must be marked executable before the check runs it.
		script.setExecutable(true);
		Process restarted = startSleeper();
		Process notRestarted = startSleeper();
		writeNotifications(item("svc", "svc@localhost", "mail", pidOf(restarted), script.getAbsolutePath()),
				item("noscript", "noscript@localhost", "mail", pidOf(notRestarted), ""));
		logErrors("svc", 1);
		logErrors("noscript", 1);
		try {
			check();

			assertTrue("the process is killed", restarted.waitFor(10, TimeUnit.SECONDS));
			assertTrue("the start script ran", appears(marker));
			assertEquals(1, mailsTo("svc@localhost"));
			// "noscript" has an empty service, and its process is expected to survive.
			assertTrue("no start script, nothing killed", notRestarted.isAlive());
			assertEquals(1, mailsTo("noscript@localhost"));
		} finally {
			restarted.destroy();
			notRestarted.destroy();
		}
	}

	@Test
	public void startsTheNodeServiceOfThisHost() throws Exception {
		File started = new File("net-started.log");
		started.delete();

		new NotificationTracker().startService("App");

		assertTrue(appears(started));
		// The file can exist before its text is written, hence the short wait.
		Thread.sleep(200);
		// The service name, host name and "Node01" are joined with no separator, for host "myhost"
		// giving "AppmyhostNode01".
		assertEquals("App" + LocalSystemEnvironment.getOSLogWatcherLocalSystemEnvironmentInstance().getHostname() + "Node01",
				new String(Files.readAllBytes(started.toPath())).trim());
	}
}
