package com.baidu.mobad.feeds.remote.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadRecordsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savingAStatusAgainMergesAndKeepsTheFirstTime() throws Exception {
        save("com.example.app", 1, "http://ads.example/app.apk", 500, 0);
        DLPrefsHelper.saveAkey(app, "com.example.app", akey("qk", "first"));
        long ts = DLPrefsHelper.getDownloadPrefs(app, "com.example.app").getLong("ts");

        Thread.sleep(50);
        save("com.example.app", 3, "http://ads.example/app.apk", -1, 0);

        JSONObject saved = DLPrefsHelper.getDownloadPrefs(app, "com.example.app");
        assertEquals(3, saved.getInt("dl"));
        assertEquals(ts, saved.getLong("ts"));
        assertTrue(saved.getLong("dlTime") >= 50);
        assertEquals(500, saved.getLong("contentLength"));
        assertEquals("first", saved.getString("qk"));
    }

    @Test
    public void aPackageWithNoRecordGetsAnEmptyOne() {
        save("com.example.app", 1, "http://ads.example/app.apk", 500, 0);

        assertEquals("http://ads.example/app.apk", DLPrefsHelper.getDownloadPrefs(app, "com.example.app").optString("url"));
        assertEquals(0, DLPrefsHelper.getDownloadPrefs(app, "com.example.none").length());
    }

    @Test
    public void unfinishedPackagesAreListedAndWifiOnlyOnesOnlyOnWifi() throws Exception {
        save("com.example.running", 1, "http://ads.example/1.apk", 10, 0);
        save("com.example.failed", 4, "http://ads.example/2.apk", 10, 0);
        save("com.example.done", 3, "http://ads.example/3.apk", 10, 0);
        save("com.example.wifi", 1, "http://ads.example/4.apk", 10, 1);

        assertEquals(new JSONArray("['com.example.running','com.example.failed']").toString(),
                DLPrefsHelper.getNotCompletePkg(app).toString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(new JSONArray("['com.example.running','com.example.failed','com.example.wifi']").toString(),
                DLPrefsHelper.getNotCompletePkg(app).toString());
    }

    @Test
    public void unfinishedUrlsSkipAnEntryWithoutUrl() throws Exception {
        save("com.example.nourl", 1, null, 10, 0);
        save("com.example.running", 1, "http://ads.example/1.apk", 10, 0);

        JSONArray unfinished = DLPrefsHelper.getNotCompleteUrl(app);
        assertEquals(1, unfinished.length());
        assertEquals("com.example.running", unfinished.getJSONObject(0).getString("pkg"));
        assertEquals("http://ads.example/1.apk", unfinished.getJSONObject(0).getString("url"));
    }

    @Test
    public void akeysAreStoredForANewAndAnExistingPackage() throws Exception {
        DLPrefsHelper.saveAkey(app, "com.example.new", akey("qk", "new"));
        save("com.example.old", 1, "http://ads.example/old.apk", 10, 0);
        DLPrefsHelper.saveAkey(app, "com.example.old", akey("qk", "old"));

        assertEquals("new", DLPrefsHelper.getDownloadPrefs(app, "com.example.new").getString("qk"));
        JSONObject old = DLPrefsHelper.getDownloadPrefs(app, "com.example.old");
        assertEquals("old", old.getString("qk"));
        assertEquals(1, old.getInt("dl"));
    }

    @Test
    public void aSavedAdListComesBackByPackageElseEmpty() throws Exception {
        AdListPrefHelper.saveJson(app, "com.example.app", "{\"id\":7,\"title\":\"An app\"}");
        AdListPrefHelper.saveJson(app, "com.example.broken", "{not json");

        assertEquals("An app", AdListPrefHelper.getAdFromPkg(app, "com.example.app").getString("title"));
        assertEquals(0, AdListPrefHelper.getAdFromPkg(app, "com.example.none").length());
        assertEquals(0, AdListPrefHelper.getAdFromPkg(app, "com.example.broken").length());
    }

    @Test
    public void aCopyOfADownloadKeepsEveryField() {
        DLObject download = new DLObject();
        download.setPkg("com.example.app");
        download.setQk("qk-1");
        download.setContentLength(500);

        DLObject copy = new DLObject(download);

        assertEquals("qk-1", copy.getQk());
        assertEquals("com.example.app", copy.getPkg());
        assertEquals(500, copy.getContentLength());
        assertFalse(copy == download);
    }

    private void save(String pkg, int dl, String url, long contentLength, int dlWay) {
        DLPrefsHelper.saveDownloadStatus(app, pkg, dl, 42, url, "app.apk", "An app", contentLength, true, true,
                dlWay, 0, false, 0, 0);
    }

    private static HashMap<String, String> akey(String key, String value) {
        HashMap<String, String> akey = new HashMap<String, String>();
        akey.put(key, value);
        return akey;
    }
}
