/*
 * Supplies SMTP credentials to a JavaMail session: the constructor keeps the shared configuration
 * instance, and getPasswordAuthentication builds a credential from its user name and password
 * whenever the session asks.
 */
package fr.gardelio.oslw.util;

import fr.gardelio.oslw.core.ConfigurationProperties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * smtp authenticator. Takes the user name and password from the configuration properties.
 *
 */
public class SMTPAuthenticator extends Authenticator {

	private ConfigurationProperties configurationProperties;
	
	public SMTPAuthenticator() {
		super();
		this.configurationProperties = ConfigurationProperties.getConfigurationPropertiesInstance(false);
	}

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(this.configurationProperties.getUserName(),
				this.configurationProperties.getPassword());
	}
}
