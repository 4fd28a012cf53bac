package fr.gardelio.oslw.core;

/**
 * A new occurrence of a notification item's pattern in its log file, as built by
 * {@code NotificationTracker} and sent by the Mailer.
 */
public class Notification {

	private String subject;

	private String logFile;

	private String pattern;

	private String description;

	private String[] recipients;

	/**
	 * OSLogWatcher mails the notification only when one of these entries is "mail".
	 */
	private String[] media;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String[] getRecipients() {
		return recipients;
	}

	public void setRecipients(String[] recipients) {
		this.recipients = recipients;
	}

	/**
	 * The array held is returned as is, so a change made through it shows in this notification.
	 */
	public String[] getMedia() {
		return media;
	}

	public void setMedia(String[] media) {
		this.media = media;
	}
}
