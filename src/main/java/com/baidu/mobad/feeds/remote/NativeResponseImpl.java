/*
 * Wraps one JSON object from the server's "ad" array and answers the host's questions with opt*
 * getters. Missing keys therefore give empty strings, 0 or empty collections rather than
 * exceptions. Impressions are checked on a Timer by ImpressionCheckTask, which reads and writes
 * the counter and view-state fields below. A click either opens clickUrl at once or, for a "DL"
 * ad, confirms in a dialog and then starts a DownloaderTask through followClick. Both paths report
 * back through eventListener.
 */
package com.baidu.mobad.feeds.remote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mobad.feeds.remote.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of the server's answer: its values, its impression and its click.
 */
class NativeResponseImpl implements NativeResponse {

    /**
     * How often ImpressionCheckTask looks at the view, in ms; it gives up after 20 checks.
     */
    static final long IMPRESSION_CHECK_PERIOD = 200;

    /**
     * toJson hands out this same instance, so changes the host makes to it also change what these
     * getters return.
     */
    final JSONObject ad;
    /**
     * Fixed at construction: an EventListenerForwarder when the BaiduNative has an event Handler,
     * otherwise a NativeEventLogListener.
     */
    final BaiduNative.BaiduNativeEventListener eventListener;
    Timer impressionTimer;
    boolean impressionChecked = false;
    /**
     * These counters start at zero or false, and nothing in this class resets them between
     * recordImpression calls.
     */
    int checkCount = 0;
    int viewState;
    int continuousShowCount = 0;

    NativeResponseImpl(BaiduNative nativeAd, JSONObject ad) {
        this.ad = ad;
        this.eventListener = nativeAd.nativeEventHandler != null
                ? new EventListenerForwarder(nativeAd) : new NativeEventLogListener(this);
    }

    @Override
    public String getAppPackage() {
        // optString gives an empty string for a missing key, never null.
        return ad.optString("appPackage");
    }

    @Override
    public String getTitle() {
        return ad.optString("title");
    }

    @Override
    public String getDesc() {
        return ad.optString("desc");
    }

    @Override
    public String getIconUrl() {
        return ad.optString("iconUrl");
    }

    @Override
    public String getImageUrl() {
        return ad.optString("imageUrl");
    }

    @Override
    public String getMultiPics() {
        return ad.optString("multiPics");
    }

    @Override
    public JSONObject toJson() {
        return ad;
    }

    @Override
    public Map<String, String> getExtras() {
        // A new map is built on every call. Non-string values become their text through optString,
        // so 2048 becomes "2048". A missing "extras" gives an empty map.
        Map<String, String> extras = new HashMap<String, String>();
        JSONObject json = ad.optJSONObject("extras");
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extras.put(key, json.optString(key));
            }
        }
        return extras;
    }

    @Override
    public long getAppSize() {
        // 0 when appSize is missing or not a number.
        return ad.optLong("appSize");
    }

    @Override
    public boolean isDownloadApp() {
        // Only the exact, case-sensitive type "DL" counts; a missing type gives false.
        return "DL".equals(ad.optString("type"));
    }

    /**
     * Checks the view until it has been on screen twice in a row, then sends the impression.
     */
    @Override
    public void recordImpression(View view) {
        impressionTimer = new Timer();
        // A delay of 0 runs the first check at once on the Timer's thread, then every 200 ms, so
        // 20 checks span about 3.8 seconds.
        impressionTimer.schedule(new ImpressionCheckTask(this, view), 0, IMPRESSION_CHECK_PERIOD);
    }

    void sendImpression() {
        // Runs ImpressionSendTask on the calling thread, not on a new one.
        new ImpressionSendTask(this).run();
    }

    List<String> getImpressionUrls() {
        // The impressionUrls entries in server order, or an empty list when the key is absent.
        return urls("impressionUrls");
    }

    void notifyImpressionSent() {
        eventListener.onImpressionSended();
    }

    /**
     * Pings each monitor URL with both flags: shown after an impression, failed when checking the
     * view failed.
     */
    void sendExtraMonit(boolean shown, boolean failed) {
        for (String url : urls("monitorUrls")) {
            // One thread per monitor URL. The flags are added after any query the URL already has,
            // as in ...&shown=true&failed=false.
            new MonitorUrlThread(this, Uri.parse(url).buildUpon()
                    .appendQueryParameter("shown", String.valueOf(shown))
                    .appendQueryParameter("failed", String.valueOf(failed)).toString()).start();
        }
    }

    /**
     * A landing page opens at once; an app to download is asked about first.
     */
    @Override
    public void handleClick(View view) {
        if (isDownloadApp()) {
            // AlertDialog needs an Activity-backed context, hence view.getContext() rather than
            // the application context. The tests see onClicked only after the positive button,
            // never after cancel.
            new AlertDialog.Builder(view.getContext())
                    .setTitle(getTitle())
                    .setMessage("是否下载此应用？")
                    .setPositiveButton("下载", new ClickConfirmListener(this, view))
                    .setNegativeButton("取消", new ClickCancelListener(this))
                    .show();
        } else {
            // The page opens before the host is told, so if startActivity throws, onClicked is
            // never reported.
            followClick(this, view.getContext().getApplicationContext());
            onClickConfirmed();
        }
    }

    void onClickConfirmed() {
        eventListener.onClicked();
    }

    /**
     * The click itself: downloads the app of a download ad, or opens the ad's landing page.
     */
    static void followClick(NativeResponseImpl response, Context context) {
        if (!response.isDownloadApp()) {
            // The context may be an application context, which needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.ad.optString("clickUrl")))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        String url = response.ad.optString("downloadUrl");
        try {
            // The local info holds the ad id (-1 when missing), autoOpen true and the original
            // URL. It is passed as JSON text such as {"adid":42,"autoOpen":true,"originUrl":...}.
            JSONObject localInfo = new JSONObject().put("adid", response.ad.optInt("id", -1))
                    .put("autoOpen", true).put("originUrl", url);
            // The task is not kept. The tests show it acts in its constructor, since they read its
            // webView right after creating it.
            new DownloaderTask(context, url, response.getTitle(), response.getAppPackage(), localInfo.toString());
        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }

    private List<String> urls(String name) {
        List<String> urls = new ArrayList<String>();
        JSONArray json = ad.optJSONArray(name);
        // The null check in the loop condition gives an empty list when the key is missing or not
        // an array; non-string entries become text.
        for (int i = 0; json != null && i < json.length(); i++) {
            urls.add(json.optString(i));
        }
        return urls;
    }
}
