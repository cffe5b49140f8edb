package com.elbelor.template.store.utils;

import java.io.UnsupportedEncodingException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Builds the HTML order e-mail. The SMTP server is a setting: the mail.smtp.host and
 * mail.smtp.port system properties, which default to localhost and 25.
 */
public class EmailSender {

    public MimeMessage createEmail(String[] to, String fromEmail, String fromUser, String subject, String html)
            throws MessagingException, UnsupportedEncodingException {
        MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
        message.setFrom(new InternetAddress(fromEmail, fromUser));
        for (String address : to) {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
        }
        message.setSubject(subject);
        message.setContent(html, "text/html; charset=utf-8");
        return message;
    }
}
