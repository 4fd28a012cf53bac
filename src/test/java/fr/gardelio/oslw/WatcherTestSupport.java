/*
 * Each test class gets a fresh config.properties, loses any saved pool file, and starts and stops
 * its own GreenMail server, whose methods are called by reflection on an object from a separate
 * class loader. One ServerStateChecker and one Mailer are made on the first check() and held in
 * static fields that are never reset, so test classes run in one JVM share them and the state they
 * built. The helpers write notifications.xml and logs and count received mails per address.
 */
package fr.gardelio.oslw;

import com.icegreen.greenmail.util.GreenMail;

import fr.gardelio.oslw.core.ServerStateChecker;
import fr.gardelio.oslw.util.Mailer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Session;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Fills the tests' working directory (target/test-work) with properties/ and starts GreenMail on
 * localhost:3025. Each item "name" watches name.log for "ERROR" and mails name@localhost.
 */
public abstract class WatcherTestSupport {

	/**
	 * GreenMail runs in a class loader of its own: its DATA command takes javax.mail's default
	 * Session with no authenticator, and the Mailer holds that Session with its own.
	 */
	private static ClassLoader greenMailLoader;

	/**
	 * Typed Object because its class comes from greenMailLoader; a cast to this class's GreenMail
	 * type would fail, as the two loaders define distinct classes.
	 */
	private static Object greenMail;

	private static ServerStateChecker serverStateChecker;

	private static Mailer mailer;

	/**
	 * Starts at class load time; each write of notifications.xml moves it on.
	 */
	private static long notificationsStamp = System.currentTimeMillis();

	@BeforeClass
	public static void startMailServer() throws Exception {
		new File("properties").mkdirs();
		// Deleted so a pool saved by an earlier run can't carry old counts in.
		new File("properties/serializedNotificationTrackerPool.ser").delete();
		// The port and the user and password given to setUser below are what the Mailer logs in
		// with.
		write("properties/config.properties", "mailServer=localhost\nSMTPPort=3025\nuserName=oslw@localhost\n"
				+ "password=secret\nOSlogWatcherLogFile=oslw.log\nnotificationsFile=properties/notifications.xml\n"
				+ "checkInterval=1\n", false);
		// The parent is the system loader's parent, so these jars' classes load apart from the
		// test class path.
		greenMailLoader = new URLClassLoader(new URL[] { jarOf(GreenMail.class), jarOf(Session.class),
				jarOf(DataHandler.class), jarOf(org.slf4j.Logger.class) }, ClassLoader.getSystemClassLoader().getParent());
		Class<?> serverSetup = greenMailLoader.loadClass("com.icegreen.greenmail.util.ServerSetup");
		Object smtp = greenMailLoader.loadClass("com.icegreen.greenmail.util.ServerSetupTest").getField("SMTP").get(null);
		// The constructor is looked up with ServerSetup from the same loader, since the test's own
		// ServerSetup would not match.
		greenMail = greenMailLoader.loadClass(GreenMail.class.getName()).getConstructor(serverSetup).newInstance(smtp);
		call("setUser", "oslw@localhost", "oslw@localhost", "secret");
		call("start");
	}

	@AfterClass
	public static void stopMailServer() throws Exception {
		call("stop");
	}

	private static URL jarOf(Class<?> type) {
		return type.getProtectionDomain().getCodeSource().getLocation();
	}

	/**
	 * Takes the first public method with the name and argument count; invoke unboxes the
	 * arguments, so waitForIncomingEmail gets 20000L and count as long and int.
	 */
	private static Object call(String method, Object... args) throws Exception {
		for (java.lang.reflect.Method m : greenMail.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				return m.invoke(greenMail, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	protected static boolean waitForMails(int count) throws Exception {
		// Waits up to 20000 ms for count mails in total, not per address.
		return (Boolean) call("waitForIncomingEmail", 20000L, count);
	}

	protected static int mailCount() throws Exception {
		return ((Object[]) call("getReceivedMessages")).length;
	}

	/** The mails received for the address, each as its headers and body. */
	protected static List<String> mails(String address) throws Exception {
		Class<?> util = greenMailLoader.loadClass("com.icegreen.greenmail.util.GreenMailUtil");
		// Looked up with javax.mail.Part from greenMailLoader, the loader the received messages
		// come from.
		java.lang.reflect.Method wholeMessage = util.getMethod("getWholeMessage", greenMailLoader.loadClass("javax.mail.Part"));
		List<String> mails = new ArrayList<String>();
		for (Object message : (Object[]) call("getReceivedMessagesForDomain", address)) {
			mails.add((String) wholeMessage.invoke(null, message));
		}
		return mails;
	}

	protected static int mailsTo(String address) throws Exception {
		return mails(address).size();
	}

	/** One check of the running program: ServerStateChecker, then the Mailer. */
	protected static void check() {
		// Made lazily, so the config file and pool deletion in startMailServer come first.
		if (serverStateChecker == null) {
			serverStateChecker = new ServerStateChecker();
			mailer = new Mailer();
		}
		OSLogWatcher.checkAndMail(serverStateChecker, mailer);
	}

	protected static String item(String name, String recipients, String media, String kill, String service) {
		return "<notification><subject>" + name + " failed</subject><logfile>" + name + ".log</logfile>"
				+ "<pattern>ERROR</pattern><description>" + name + " wrote an error</description>"
				+ "<recipients>" + recipients + "</recipients><media>" + media + "</media>"
				+ "<kill>" + kill + "</kill><service>" + service + "</service></notification>\n";
	}

	protected static String item(String name) {
		return item(name, name + "@localhost", "mail", "false", "");
	}

	/** Writes notifications.xml; each write gets a later modification time than the one before. */
	protected static void writeNotifications(String... items) throws IOException {
		write("properties/notifications.xml", "<notifications>\n" + String.join("", items) + "</notifications>\n", false);
		// Each stamp is at least 1000 ms after the last: two writes at time t give t and t + 1000,
		// so isNotificationsFileUpdated sees a change even where file times are coarse.
		notificationsStamp = Math.max(notificationsStamp + 1000, System.currentTimeMillis());
		new File("properties/notifications.xml").setLastModified(notificationsStamp);
	}

	protected static void write(String fileName, String text, boolean append) throws IOException {
		// With append false the file is truncated, which is how MailTest shrinks roll.log.
		try (Writer writer = new FileWriter(fileName, append)) {
			writer.write(text);
		}
	}

	/** Appends n lines that match the items' pattern to name.log. */
	protected static void logErrors(String name, int n) throws IOException {
		for (int i = 0; i < n; i++) {
			// Lines read "ERROR 0", "ERROR 1" and so on, each matching the items' pattern.
			write(name + ".log", "ERROR " + i + "\n", true);
		}
	}

}
