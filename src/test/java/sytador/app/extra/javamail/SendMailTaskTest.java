/*
 * End-to-end tests of SendMailTask against a local SMTP server on the loopback address. Setup
 * starts the server, and JavaMail system properties point the sender at it. Setup also stores a
 * signed-in account whose token the server accepts and registers a listener on the static
 * AudioEvents. Each test sends through send(), then checks the messages the server kept and the
 * events heard. Teardown removes the listener, stops the server and clears the properties, since
 * all three would otherwise outlive the test in the same JVM.
 */
package sytador.app.extra.javamail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import app.audio.AudioEvents;
import app.mail.LocalSmtpServer;
import sytador.app.activities.MainActivity;

/**
 * Conscrypt mode off makes TLS run on the JVM's own security providers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SendMailTaskTest {

    private LocalSmtpServer server;
    private MainActivity main;
    private final List<AudioEvents.AudioEvent> events = new ArrayList<>();
    /**
     * Records only the event type, ignoring amplitude and frequency.
     */
    private final AudioEvents.EventListener listener = (event, amplitude, frequency) -> events.add(event);

    @Before
    public void startServerAndApp() throws Exception {
        // The server accepts the token "token-1"; its size argument of 64 * 1024 is what the
        // refused-message test exceeds.
        server = new LocalSmtpServer("token-1", "target/smtp-stub.p12", 64 * 1024);
        server.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(server.getPort()));
        // The standard JavaMail host, port and ssl.trust properties send mail to the local server
        // and accept its certificate for 127.0.0.1.
        System.setProperty("mail.smtp.ssl.trust", "127.0.0.1");
        // This static refresh time is reset so that every test starts with no token refresh
        // recorded.
        MailSender.lastRefreshTime = 0;
        RuntimeEnvironment.getApplication().getSharedPreferences("sytador", Context.MODE_PRIVATE)
                .edit().putBoolean("disclaimerConsent", true).apply();
        // Consent is stored first, so the main screen opens without the disclaimer.
        main = Robolectric.setupActivity(MainActivity.class);
        // The stored account and token are the ones SendMailTask signs in with; "token-1" matches
        // the token the server accepts.
        AuthHelper account = new AuthHelper(main);
        account.setAccountName("me@gmail.com");
        account.setToken("token-1");
        AudioEvents.addEventListener(listener);
    }

    @After
    public void stopServer() {
        AudioEvents.removeEventListener(listener);
        server.stop();
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        System.clearProperty("mail.smtp.ssl.trust");
    }

    private boolean send(String attachmentPath) throws Exception {
        SendMailTask task = new SendMailTask(main, "you@example.com", "Trigger", "Loud sound", attachmentPath);
        // The send runs in the background; get waits up to 20 s for its result, and idling the
        // main looper then runs the work it posted back, such as event delivery or starting the
        // sign-in screen.
        task.execute();
        boolean success = task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return success;
    }

    @Test
    public void plainMessageArrivesAndTheMainScreenHearsOfIt() throws Exception {
        // An empty attachment path sends a single-part message, whose text is trimmed so that
        // trailing line breaks added in transit don't matter.
        assertTrue(send(""));
        MimeMessage received = server.getMessages().get(0);
        assertEquals("you@example.com", received.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("Trigger", received.getSubject());
        assertEquals("Loud sound", received.getContent().toString().trim());
        // A successful send raises exactly one MESSAGE_SENT event.
        assertEquals(List.of(AudioEvents.AudioEvent.MESSAGE_SENT), events);
    }

    @Test
    public void attachmentArrivesAsItsOwnPart() throws Exception {
        File recording = File.createTempFile("take", ".aac");
        Files.write(recording.toPath(), "recorded sound".getBytes(StandardCharsets.UTF_8));
        assertTrue(send(recording.getAbsolutePath()));
        // With a file attached, the message is multipart: the text comes first, then the file's
        // bytes as a second part.
        MimeMultipart parts = (MimeMultipart) server.getMessages().get(0).getContent();
        assertEquals("Loud sound", parts.getBodyPart(0).getContent().toString());
        assertEquals("recorded sound", new String(parts.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void aMessageTheServerRefusesIsNotSent() throws Exception {
        File recording = File.createTempFile("take", ".aac");
        // 128 * 1024 zero bytes are twice the server's 64 * 1024, so the send fails, nothing is
        // stored and no event is raised.
        Files.write(recording.toPath(), new byte[128 * 1024]);
        assertFalse(send(recording.getAbsolutePath()));
        assertTrue(server.getMessages().isEmpty());
        assertTrue(events.isEmpty());
    }

    @Test
    public void refusedTokenAsksForAnewOnceAnHour() throws Exception {
        // The server refuses this token, so the send fails, refreshToken is set and the main
        // screen starts the sign-in screen.
        new AuthHelper(main).setToken("expired");
        assertFalse(send(""));
        assertTrue(server.getMessages().isEmpty());
        assertTrue(events.isEmpty());
        assertTrue(new AuthHelper(main).prefs.getBoolean("refreshToken", false));
        Intent auth = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());

        // A second refusal straight after the first starts no sign-in screen, because the first
        // refusal has just been recorded.
        assertFalse(send(""));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
