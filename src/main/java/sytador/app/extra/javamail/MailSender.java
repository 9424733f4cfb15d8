package sytador.app.extra.javamail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import java.util.Date;
import java.util.Properties;

/**
 * Sends one message through Gmail SMTP on port 587 using XOAUTH2 and STARTTLS; the system
 * properties mail.smtp.host and mail.smtp.port name another server.
 */
public class MailSender {
    private Session mailSession;
    Transport transport;
    MimeMessage message;
    public static long lastRefreshTime;

    public void configureSession() {
        // Set Mail session properties; system properties (mail.smtp.host, mail.smtp.port,
        // mail.smtp.ssl.trust) can point a run at another server
        Properties props = new Properties(System.getProperties());
        // With XOAUTH2, the access token is passed as the password in connect().
        props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
        props.put("mail.smtp.starttls.enable", "true");
        // The connection fails rather than continuing unencrypted when STARTTLS is not offered.
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.sasl.enable", "false");
        // Get a Mail Session for these properties
        mailSession = Session.getInstance(props);
    }

    private void sendMessage() throws MessagingException {
        try {
            transport.sendMessage(message, message.getAllRecipients());
        } catch (MessagingException e) {
            e.printStackTrace();
            // a refused message or a dropped connection is a failed send
            throw e;
        }
    }

    /**
     * Synchronized because transport and message are instance fields. attachmentPath must not be
     * null. An empty string sends the body as plain text, and any other value is attached as a
     * file.
     */
    public synchronized boolean sendMail(Context context, String subject, String body, String attachmentPath, String sender, String accessToken,
                                         String recipients) {
        try {
            configureSession();
            transport = mailSession.getTransport();
            transport.connect(System.getProperty("mail.smtp.host", "smtp.gmail.com"), Integer.getInteger("mail.smtp.port", 587), sender, accessToken);
            // Define message
            message = new MimeMessage(mailSession);
            message.setSender(new InternetAddress(sender));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
            message.setSubject(subject);

            if (attachmentPath.equals("")) {
                DataHandler dataHandler = new DataHandler(new ByteArrayDataSource(body.getBytes(), "text/plain"));
                message.setDataHandler(dataHandler);
            }
            else {
                MimeBodyPart textPart = new MimeBodyPart();
                textPart.setText(body);
                MimeBodyPart attachmentPart = new MimeBodyPart();
                attachmentPart.attachFile(attachmentPath);
                MimeMultipart multipart = new MimeMultipart();
                multipart.addBodyPart(textPart);
                multipart.addBodyPart(attachmentPart);
                message.setContent(multipart);
                message.setSentDate(new Date());
            }
            sendMessage();
            return true;
        } catch (Exception e) {
            Log.v("test",  e.toString());
        } finally {
            // the connection is closed whether the message went out or not
            try {
                if (transport != null) {
                    transport.close();
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
        // failed to send the mail, so ask for a token refresh
        // only refresh if the last refresh was not made from the last hour
        if (System.currentTimeMillis() > lastRefreshTime+3600000){
            SharedPreferences authPreferences = context.getSharedPreferences(
                    "authoris", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = authPreferences.edit();
            // AuthActivity checks a refreshToken flag on start and invalidates the old token
            // before requesting a new one.
            editor.putBoolean("refreshToken", true);
            editor.apply();
            lastRefreshTime = System.currentTimeMillis();
            Intent intent = new Intent(context, AuthActivity.class);
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return false;
    }
}
