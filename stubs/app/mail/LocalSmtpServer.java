package app.mail;

import org.subethamail.smtp.AuthenticationHandler;
import org.subethamail.smtp.AuthenticationHandlerFactory;
import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.TooMuchDataException;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the mail provider's SMTP server, which can't be reached here: an SMTP server on
 * loopback (subethasmtp) that requires STARTTLS and AUTH XOAUTH2, accepts only the token it was
 * given, refuses a message over the size it was given, and keeps every message it receives. Its
 * key and certificate come from the PKCS12 file that the build makes (target/smtp-stub.p12,
 * password "smtp-stub").
 */
public class LocalSmtpServer {

    private final List<MimeMessage> messages = new CopyOnWriteArrayList<>();
    private final SMTPServer server;

    public LocalSmtpServer(String acceptedToken, String keyStorePath, int maxMessageSize) throws Exception {
        char[] password = "smtp-stub".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = SMTPServer.port(0)
                .bindAddress(InetAddress.getLoopbackAddress())
                .enableTLS()
                .requireTLS()
                .startTlsSocketFactory(tls)
                .requireAuth()
                .authenticationHandlerFactory(new XOAuth2(acceptedToken))
                .simpleMessageListener(new SimpleMessageListener() {
                    @Override
                    public boolean accept(String from, String recipient) {
                        return true;
                    }

                    @Override
                    public void deliver(String from, String recipient, InputStream data) throws IOException {
                        byte[] message = data.readAllBytes();
                        if (message.length > maxMessageSize) {
                            throw new TooMuchDataException("over " + maxMessageSize + " bytes");
                        }
                        try {
                            messages.add(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(message)));
                        } catch (MessagingException e) {
                            throw new IOException(e);
                        }
                    }
                })
                .build();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    public int getPort() {
        return server.getPortAllocated();
    }

    /**
     * The messages received so far, in order.
     */
    public List<MimeMessage> getMessages() {
        return messages;
    }

    /**
     * AUTH XOAUTH2 with its initial response: base64 of "user=NAME^Aauth=Bearer TOKEN^A^A".
     */
    private static final class XOAuth2 implements AuthenticationHandlerFactory {

        private final String token;

        XOAuth2(String token) {
            this.token = token;
        }

        @Override
        public List<String> getAuthenticationMechanisms() {
            return Collections.singletonList("XOAUTH2");
        }

        @Override
        public AuthenticationHandler create() {
            return new AuthenticationHandler() {
                private String user;

                @Override
                public Optional<String> auth(String clientInput, MessageContext context) throws RejectException {
                    String[] words = clientInput.trim().split(" ");
                    String response = new String(Base64.getDecoder().decode(words[words.length - 1]), StandardCharsets.UTF_8);
                    String[] fields = response.split("\u0001");
                    if (fields.length < 2 || !fields[0].startsWith("user=") || !fields[1].equals("auth=Bearer " + token)) {
                        throw new RejectException(535, "5.7.8 Username and Password not accepted");
                    }
                    user = fields[0].substring("user=".length());
                    return Optional.empty();
                }

                @Override
                public Object getIdentity() {
                    return user;
                }
            };
        }
    }
}
