/*
 * Static helpers: an MD5 hex digest of text, a check for network URLs, and a blocking HTTP GET
 * that either returns the body or discards it. The GET uses HttpURLConnection's defaults, and
 * Android does not allow it on the main thread.
 */
package com.baidu.mobad.feeds.remote.util;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File names from URLs, and the SDK's plain HTTP GETs.
 */
public class HashUtil {

    /**
     * The MD5 of text's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, and %032x pads with leading zeros. A
            // digest whose first byte is 0x0a therefore still gives 32 digits, starting "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this should not occur.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether url is an http or https URL that can be pinged.
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * GETs url, reads the answer and drops it.
     */
    public static void pingUrl(String url) throws IOException {
        // The body is still read in full and then dropped. A null context is fine because
        // requestUrl never uses it.
        requestUrl(null, url);
    }

    /**
     * GETs url and returns the body as UTF-8 text. An error status throws.
     */
    public static String requestUrl(Context context, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws IOException for a status of 400 or more, and the caller receives
        // it. disconnect runs after the stream has closed.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // server names.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
