package com.baidu.mobad.feeds.remote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;

/**
 * What the tests and the example need of a host: the stand-in ad server, Handlers that keep the
 * Messages they get, and a wait that runs the main looper.
 */
public final class TestHost {

    private static Process adServer;
    private static final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The stand-in ad server, for a test class's @ClassRule.
     */
    public static ExternalResource adServer() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException, GeneralSecurityException {
                startAdServer();
            }

            @Override
            protected void after() {
                adServer.destroy();
                hits.clear();
            }
        };
    }

    /**
     * Runs stubs/AdServer.java on a free port, for https as the SDK's ad service's host, points the
     * JVM's HTTP and HTTPS proxies at it and trusts its certificate.
     */
    private static void startAdServer() throws IOException, GeneralSecurityException {
        adServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java", "0", "mobads.baidu.com")
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(adServer.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        if (first == null || !first.startsWith("AdServer listening on ")) {
            throw new IOException("the stand-in ad server did not start: " + first);
        }
        String port = first.substring(first.lastIndexOf(' ') + 1);
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "localhost");
            System.setProperty(scheme + ".proxyPort", port);
        }
        trust(out.readLine().substring("AdServer certificate ".length()));
        Thread pump = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    System.out.println("[AdServer] " + line);
                    hits.add(line);
                }
            } catch (IOException e) {
                // the stand-in has stopped
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    private static void trust(String certificateFile) throws IOException, GeneralSecurityException {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream in = new FileInputStream(certificateFile)) {
            trusted.setCertificateEntry("adserver", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /**
     * Whether the stand-in has been asked for a URL that contains part.
     */
    static boolean hit(String part) {
        synchronized (hits) {
            for (String hit : hits) {
                if (hit.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper until condition holds; fails after ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A host Handler that keeps a copy of each Message it gets.
     */
    static Handler recorder(final List<Message> messages) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                messages.add(Message.obtain(message));
            }
        };
    }

    /**
     * The first Message with that method, once it has come.
     */
    static Message waitForMessage(final List<Message> messages, final String method) throws InterruptedException {
        waitFor(method, () -> find(messages, method) != null);
        return find(messages, method);
    }

    static Message find(List<Message> messages, String method) {
        for (Message message : new ArrayList<Message>(messages)) {
            if (method.equals(message.getData().getString("method"))) {
                return message;
            }
        }
        return null;
    }

    /**
     * The ads of placementId as a host gets them, with events for eventHandler.
     */
    @SuppressWarnings("unchecked")
    static List<NativeResponse> loadAds(Context context, String placementId, Handler eventHandler) throws InterruptedException {
        List<Message> loaded = new ArrayList<Message>();
        new BaiduNative(context, placementId, recorder(loaded), eventHandler).makeRequest();
        return (List<NativeResponse>) waitForMessage(loaded, "onNativeLoad").obj;
    }
}
