/*
 * Builds the ad request URL from an AdRequestInfo and answers the device checks the SDK makes
 * before it loads ads. It checks whether the app holds each permission in PERMISSIONS, whether a
 * connected active network exists, and what type that network is. All methods are static and keep
 * no state. Each network query asks the ConnectivityManager again through activeNetwork, so each
 * result reflects the moment of the call.
 */
package com.baidu.mobad.feeds.remote;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Map;

/**
 * The ad request's URL, and what the SDK asks of the device: a network and its permissions.
 */
public class AdManager {

    /**
     * Ad requests and pings, the network checks, and app downloads to external storage.
     */
    static final String[] PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * base with each value of info, its extras included, URL-encoded in its query.
     */
    static String createAdReqURL(Context context, String base, AdRequestInfo info) {
        // Uri.Builder percent-encodes every key and value. Numeric fields go through
        // String.valueOf, so a width of 320 becomes width=320. The fixed keys always come first,
        // in this order, before any extras.
        Uri.Builder url = Uri.parse(base).buildUpon()
                .appendQueryParameter("appName", info.getAppName())
                .appendQueryParameter("sourceType", String.valueOf(info.getSourceType()))
                .appendQueryParameter("adCount", String.valueOf(info.getAdCount()))
                .appendQueryParameter("adType", String.valueOf(info.getAdType()))
                .appendQueryParameter("deliveryTypes", info.getDeliveryTypes())
                .appendQueryParameter("keyword", info.getKeyword())
                .appendQueryParameter("pageUrl", info.getPageUrl())
                .appendQueryParameter("clickUrl", info.getClickUrl())
                .appendQueryParameter("title", info.getTitle())
                .appendQueryParameter("createTime", String.valueOf(info.getCreateTime()))
                .appendQueryParameter("width", String.valueOf(info.getWidth()))
                .appendQueryParameter("height", String.valueOf(info.getHeight()))
                .appendQueryParameter("sessionId", info.getSessionId())
                .appendQueryParameter("timeout", String.valueOf(info.getTimeout()))
                .appendQueryParameter("pageSize", String.valueOf(info.getPageSize()));
        // Extras follow the fixed keys. appendQueryParameter only ever adds, so an extra that
        // reuses a fixed key name appears as a second parameter rather than replacing the first.
        for (Map.Entry<String, String> extra : info.getExtras().entrySet()) {
            url.appendQueryParameter(extra.getKey(), extra.getValue());
        }
        return url.build().toString();
    }

    /**
     * True only when an active network exists and reports itself connected. Both an absent network
     * and one still connecting give false.
     */
    static boolean networkAvailable(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected();
    }

    /**
     * Throws when the app lacks one of the PERMISSIONS.
     */
    static void checkPermissions(Context context) {
        // Stops at the first missing permission in PERMISSIONS order, so the message names only
        // that one; INTERNET is checked before WRITE_EXTERNAL_STORAGE.
        for (String permission : PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("The app lacks the permission " + permission);
            }
        }
    }

    /**
     * The active network's type: "wifi", "mobile" for any other, or "none".
     */
    public static String getActiveType(Context context) {
        NetworkInfo network = activeNetwork(context);
        if (network == null) {
            return "none";
        }
        // Only TYPE_WIFI maps to wifi; ethernet, bluetooth or any other connected type is reported
        // as mobile.
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * Returns null when no network is active, and both callers treat null as no network. A null
     * context throws a NullPointerException here.
     */
    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
