/*
 * A thin static wrapper over android.util.Log: each level writes under TAG with its arguments
 * joined into one message.
 */
package com.baidu.mobad.feeds.remote.util;

import android.util.Log;

/**
 * The SDK's log. Each call joins its parts with spaces into one line; an exception adds its stack
 * trace.
 */
public class LogUtil {

    public static final String TAG = "NativeAdSDK";

    public static void log(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void debug(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void error(Object... parts) {
        Log.e(TAG, join(parts));
    }

    private static String join(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            if (line.length() > 0) {
                line.append(' ');
            }
            // null parts print as "null". For example, error("request failed", e) gives the text,
            // a space, then the full stack trace.
            line.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        return line.toString();
    }
}
