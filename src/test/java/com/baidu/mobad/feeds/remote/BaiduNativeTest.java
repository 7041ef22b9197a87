/*
 * Robolectric tests of a whole ad load against TestHost's ad server, checking what the host's
 * network Handler receives. Messages sent to the recorder Handler collect in messages, and each
 * one's method name and arguments are read from its data. Most cases run LoadAdTask on the test
 * thread, then idle the main looper to deliver the posted callback. The first test instead goes
 * through makeRequest's own thread and waits for the result.
 */
package com.baidu.mobad.feeds.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiduNativeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> messages = new ArrayList<Message>();

    @ClassRule
    public static final ExternalResource adServer = TestHost.adServer();

    @Before
    public void grantPermissions() {
        // Every test starts with all SDK permissions; one test then denies INTERNET.
        shadowOf(app).grantPermissions(AdManager.PERMISSIONS);
    }

    @Test
    public void theHostGetsThePlacementsAdsOnItsHandler() throws Exception {
        // Uses the real thread from makeRequest; waitForMessage blocks until onNativeLoad arrives.
        new BaiduNative(app, "home-feed", TestHost.recorder(messages), null).makeRequest();

        Message loaded = TestHost.waitForMessage(messages, "onNativeLoad");
        // p_jsonInfo carries the raw ad JSON alongside the wrapped list in obj, so the two can be
        // compared.
        JSONArray json = new JSONObject(loaded.getData().getString("p_jsonInfo")).getJSONArray("ad");
        @SuppressWarnings("unchecked")
        List<NativeResponse> ads = (List<NativeResponse>) loaded.obj;
        assertEquals(2, json.length());
        assertEquals("Ad 1 of home-feed", ads.get(0).getTitle());
        assertFalse(ads.get(0).isDownloadApp());
        assertTrue(ads.get(1).isDownloadApp());
        assertEquals(2048, ads.get(1).getAppSize());
        assertEquals(ads.get(1).getAppPackage(), json.getJSONObject(1).getString("appPackage"));
        assertEquals("home-feed", ads.get(1).getExtras().get("placementId"));
        // hit confirms the server saw a request containing the text. This shows the placement went
        // out as a query parameter and the default endpoint was used.
        assertTrue(TestHost.hit("placementId=home-feed"));
        assertTrue(TestHost.hit("GET https://mobads.baidu.com/cpro/ui/mads.php?"));
    }

    @Test
    public void eachFailedCheckEndsInOnNativeFail() throws Exception {
        // A null context fails before any request, with CONFIG_ERROR rather than LOAD_AD_FAILED.
        new LoadAdTask(new BaiduNative(null, "no-context", TestHost.recorder(messages), null), "no-context").run();
        assertEquals(NativeErrorCode.CONFIG_ERROR.ordinal(), reason());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the load still reports, with LOAD_AD_FAILED.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        load("no-network");
        assertEquals(NativeErrorCode.LOAD_AD_FAILED.ordinal(), reason());
    }

    @Test
    public void aServerThatDoesNotAnswerFailsTheLoad() throws Exception {
        // Saved so that finally can restore it for later tests.
        String proxyPort = System.getProperty("https.proxyPort");
        // Port 0 binds a free port. Closing it at once leaves that port with nothing listening, so
        // the connection through it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            load("no-server");
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
        assertEquals(NativeErrorCode.LOAD_AD_FAILED.ordinal(), reason());
    }

    @Test
    public void aMissingPermissionMakesNoRequestAndNoCallback() throws Exception {
        // Without INTERNET, no request reaches the server and no Message arrives, not even
        // onNativeFail.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        load("no-permission");
        assertTrue(messages.isEmpty());
        assertFalse(TestHost.hit("placementId=no-permission"));
    }

    /**
     * Runs the load on this thread, so that its callback is posted when it returns.
     */
    private void load(String placementId) {
        new LoadAdTask(new BaiduNative(app, placementId, TestHost.recorder(messages), null), placementId).run();
        // Delivers the callback that the load posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int reason() {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the latest message, so each call checks the load just made. An empty list throws
        // IndexOutOfBoundsException.
        Message failed = messages.remove(messages.size() - 1);
        assertEquals("onNativeFail", failed.getData().getString("method"));
        // The reason is the NativeErrorCode's ordinal, which the callers compare with ordinal().
        return failed.getData().getInt("p_reason");
    }
}
