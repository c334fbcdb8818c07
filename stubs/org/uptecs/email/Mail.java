/*
 * Stand-in for the org.uptecs.email mail library, which no package registry serves.
 * Written for this project from its callers (PersonAddAction, ResetPasswordRequestAction);
 * it hands the sending on to JavaMail (javax.mail).
 */
package org.uptecs.email;

import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Sends a plain text email through an SMTP server. */

public class Mail {

    private String host;
    private int port;
    private String error = null;

    public Mail(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Sends the message. "to" may be "Name &lt;address&gt;", each header is "Name: value".
     * Returns 0 when sent, otherwise 1 and getError() gives the reason.
     */
    public int sendMail(String from, String to, String subject, String message, List<String> headers) {
        error = null;
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", host);
            props.put("mail.smtp.port", String.valueOf(port));
            props.put("mail.smtp.connectiontimeout", "10000");
            props.put("mail.smtp.timeout", "10000");
            props.put("mail.smtp.writetimeout", "10000");
            Session session = Session.getInstance(props);

            MimeMessage mail = new MimeMessage(session);
            mail.setFrom(new InternetAddress(from));
            InternetAddress recipient = new InternetAddress(to);
            recipient.setPersonal(recipient.getPersonal(), "UTF-8"); // encodes a non-ASCII name
            mail.setRecipient(Message.RecipientType.TO, recipient);
            mail.setSubject(subject, "UTF-8");
            mail.setText(message, "UTF-8");
            if (headers != null) {
                for (String header : headers) {
                    int colon = header.indexOf(':');
                    if (colon < 0) continue;
                    mail.setHeader(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                }
            }
            Transport.send(mail);
            return 0;
        } catch (Exception ex) {
            error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            return 1;
        }
    }

    /** The reason for the last failure, null if none. */
    public String getError() { return error; }
}
