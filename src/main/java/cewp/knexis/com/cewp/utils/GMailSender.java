/*
 * The constructor fixes host, port and login in one Session, and each sendMail call builds one
 * message from that Session and sends it.
 */
package cewp.knexis.com.cewp.utils;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail over SMTP, logged in as user. The server is the system properties
 * mail.smtp.host and mail.smtp.port, by default smtp.gmail.com on 587 with STARTTLS.
 */
public class GMailSender {
    private final Session session;

    public GMailSender(final String user, final String password) {
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        // The system properties are read only here, so a change made after construction doesn't
        // reach this sender.
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        // With mail.smtp.auth on, the session asks this Authenticator for the login when it
        // connects.
        session = Session.getInstance(props, new javax.mail.Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
    }

    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setSubject(subject);
        message.setText(body);
        // InternetAddress.parse takes a comma-separated list, so recipients may name several
        // addresses; a malformed one throws AddressException.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        // Blocks until the message is sent, and any failure reaches the caller as a
        // MessagingException; on Android this must not run on the main thread.
        Transport.send(message);
    }
}
