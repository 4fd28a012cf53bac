package fr.gardelio.oslw.util;

import com.sun.mail.smtp.SMTPAddressFailedException;

import fr.gardelio.oslw.core.ConfigurationProperties;
import fr.gardelio.oslw.core.LocalSystemEnvironment;
import fr.gardelio.oslw.core.Notification;

import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 
 * mailer class for OSLW.
 */
public class Mailer {

	/**
	 * Resolving this logger runs the static setup of OSLogWatcherLogger, which attaches its file
	 * handler once for the whole application.
	 */
	private static final Logger loggerInstance = OSLogWatcherLogger.getOSWatcherLogger();
	/**
	 * Shared by every Mailer instance; each sendMail call overwrites the host, auth and port keys
	 * in place.
	 */
	private static Properties mailProperties = new Properties();
	private static Authenticator auth = new SMTPAuthenticator();

	/**
	 * Sends the notification by mail to each of its recipients.
	 * @param notification
	 * @param environment
	 * @param properties
	 */
	public void sendMail(Notification notification, LocalSystemEnvironment environment, ConfigurationProperties properties) {
		// A null server or port makes Hashtable.put throw, so any key set after the failing one is
		// skipped and the mail session is built without it.
		try {
			mailProperties.put("mail.smtp.host", properties.getMailServer());
			// set the necessary authentication property
			mailProperties.put("mail.smtp.auth", "true");
			// set the port
			mailProperties.put("mail.smtp.port", properties.getSMTPPort());
		} catch (NullPointerException e) {
			loggerInstance.severe("The mailServer property is missing in the config.properties file, you have to add it " + e);
		}
		// Get the default Session object.
		Session defaultInstance = Session.getDefaultInstance(mailProperties, auth);
		// Create a default MimeMessage object.
		Message message = new MimeMessage(defaultInstance);
		// One message object is reused per recipient, so each mail carries only the current TO
		// address; recipients are never grouped into one send.
		String[] recipients = notification.getRecipients();
		String body = notification.getDescription() +
						"\n" +
						"the pattern was detected" +
						" in the following file :\n" +
						notification.getLogFile();
		// An address failure or send failure on one recipient is logged, and the remaining
		// recipients still get their mail.
		for(int i = 0; i< recipients.length; i++) {
			try {
				// The sender address is the SMTP user name, the same value SMTPAuthenticator logs
				// in with.
				message.setFrom(new InternetAddress(properties.getUserName()));
				message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients[i]));
				message.setSubject(notification.getSubject());
				message.setText(body);
				message.setSentDate(new Date());
				loggerInstance.fine("sending mail to [ " + recipients[i] + " ]");
				Transport.send(message);
			} catch (SMTPAddressFailedException e) {
				loggerInstance.fine("The email couldn't be sent " + e.getAddress() + " | " + e.getCommand() + " | " + e.getCause());
				e.printStackTrace();
			} catch (MessagingException e) {
				loggerInstance.fine("The email couldn't be sent " + e.getLocalizedMessage() + " | " + e.getMessage() + " | " + e.getCause());
				e.printStackTrace();
			} catch (ExceptionInInitializerError e) {
				loggerInstance.fine("There was an exception in " + getClass().getName() + " " + e);
				e.printStackTrace();
			}
		}
	}
}
