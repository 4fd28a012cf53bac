package fr.gardelio.oslw;

import fr.gardelio.oslw.core.ConfigurationProperties;
import fr.gardelio.oslw.core.LocalSystemEnvironment;
import fr.gardelio.oslw.core.Notification;
import fr.gardelio.oslw.core.ServerStateChecker;
import fr.gardelio.oslw.util.Mailer;

import java.util.Arrays;

/**
 * Starts the log watcher: run from the folder that holds properties/, it checks the log files
 * every checkInterval seconds and mails the new notifications, until it is stopped. The pool's
 * shutdown hook then saves the counters.
 */
public class OSLogWatcher {

	public static void main(String[] args) throws InterruptedException {
		ConfigurationProperties configuration = ConfigurationProperties.getConfigurationPropertiesInstance(false);
		ServerStateChecker serverStateChecker = new ServerStateChecker();
		Mailer mailer = new Mailer();
		while (true) {
			checkAndMail(serverStateChecker, mailer);
			// A missing or non-numeric checkInterval throws here, after the first check, and ends
			// the program. The 1000L makes the product a long, so checkInterval=1 gives 1000 ms
			// and a large interval cannot overflow an int.
			Thread.sleep(configuration.getCheckInterval() * 1000L);
		}
	}

	/**
	 * One check: every new notification whose media holds "mail" is mailed to its recipients.
	 */
	public static void checkAndMail(ServerStateChecker serverStateChecker, Mailer mailer) {
		for (Notification notification : serverStateChecker.checkServerState()) {
			// Only a media entry equal to "mail" counts; other media, such as "sms", are passed
			// over here.
			if (Arrays.asList(notification.getMedia()).contains("mail")) {
				mailer.sendMail(notification, LocalSystemEnvironment.getOSLogWatcherLocalSystemEnvironmentInstance(),
						ConfigurationProperties.getConfigurationPropertiesInstance(false));
			}
		}
	}
}
