/*
 * Entry point that loads the native ads of one placement. makeRequest() starts a LoadAdTask on a
 * new thread. makeRequest(RequestParameters) fetches the server's JSON, wraps each entry of its
 * "ad" array in a NativeResponseImpl, and reports either the list or LOAD_AD_FAILED through
 * networkListener. The two host Handlers are kept here and shared with every ad built from this
 * instance, which reaches nativeEventHandler through it.
 */
package com.baidu.mobad.feeds.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mobad.feeds.remote.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where a host app starts: it asks for the native ads of one placement, and gets them, and the
 * ads' clicks and impressions, as Messages on its own Handlers.
 */
public class BaiduNative {

    /**
     * makeRequest(RequestParameters) calls onNativeLoad on success and onNativeFail for any
     * exception it catches, including one thrown from onNativeLoad itself.
     */
    interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> ads);
    }

    /**
     * Events an ad reports after a click or a sent impression. NativeResponseImpl chooses the
     * implementation depending on whether nativeEventHandler is null.
     */
    interface BaiduNativeEventListener {
        void onClicked();

        void onImpressionSended();
    }

    private final Context context;
    private final String placementId;
    final Handler nativeNetworkHandler;
    final Handler nativeEventHandler;
    /**
     * Bound to the main looper, so work posted here runs on the UI thread no matter which thread
     * built this object.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Field initializers run before the constructor body, so nativeNetworkHandler is still null at
     * the moment this forwarder is built.
     */
    final NetworkListenerForwarder networkListener = new NetworkListenerForwarder(this);

    /**
     * networkHandler gets "onNativeLoad" and "onNativeFail", eventHandler the ads' "onClicked" and
     * "onImpressionSended"; either may be null.
     */
    public BaiduNative(Context context, String placementId, Handler networkHandler, Handler eventHandler) {
        this.context = context;
        this.placementId = placementId;
        this.nativeNetworkHandler = networkHandler;
        this.nativeEventHandler = eventHandler;
    }

    /**
     * Loads the placement's ads off the main thread.
     */
    public void makeRequest() {
        // Every call starts a new thread, so repeated calls run concurrent loads that each report
        // on their own.
        new Thread(new LoadAdTask(this, placementId)).start();
    }

    Context getContext() {
        return context;
    }

    void makeRequest(RequestParameters parameters) {
        try {
            AdRequestInfo info = new AdRequestInfo();
            // The placement is sent in the request's extras, not in a fixed field.
            info.getExtras().put("placementId", parameters.placementId);
            info.setAppName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
            // A failure at any step lands in the catch and becomes LOAD_AD_FAILED: a network
            // error, a body that is not JSON, or a missing "ad" array (getJSONArray throws).
            JSONArray ads = new JSONObject(info.requestAd(context)).getJSONArray("ad");
            List<NativeResponse> responses = new ArrayList<NativeResponse>();
            for (int i = 0; i < ads.length(); i++) {
                // Every ad holds this BaiduNative, so its click and impression events go to this
                // instance's event Handler.
                responses.add(new NativeResponseImpl(this, ads.getJSONObject(i)));
            }
            networkListener.onNativeLoad(responses);
        } catch (Exception e) {
            LogUtil.error("request for ads failed", e);
            networkListener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
        }
    }
}
