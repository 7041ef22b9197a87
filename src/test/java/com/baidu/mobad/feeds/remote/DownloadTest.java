/*
 * Robolectric tests of the download path from DownloaderTask into DownloaderManager, driven by
 * calling the task's WebView listeners by hand. The first test expects a ?size=N URL to yield N
 * bytes where byte i is (byte) i. Outcomes are read from the dl value saved through DLPrefsHelper:
 * 3 after success and 4 after failure. Notifications are looked up by package tag and id 1.
 * Background downloads are awaited by polling DownloaderManager.isDownloading.
 */
package com.baidu.mobad.feeds.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.baidu.mobad.feeds.remote.download.DLPrefsHelper;
import com.baidu.mobad.feeds.remote.download.DownloaderManager;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The MIME type the WebView reports and the type the install Intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";

    private final Application app = RuntimeEnvironment.getApplication();

    @ClassRule
    public static final ExternalResource adServer = TestHost.adServer();

    @Before
    public void mountStorage() {
        // Each test starts with no registered package and external storage mounted; one case
        // unmounts it.
        InstallReceiver.installReceiver = null;
        InstallReceiver.regSet.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void theAppOfAnAdIsDownloadedAndOffered() throws Exception {
        String url = "http://ads.example/download/7.apk?size=3000";

        download(url, "com.example.seven", 3000);

        // The test expects the file at the path getFileFullNameByUrl gives for the URL.
        File file = new File(DownloaderTask.getFileFullNameByUrl(url));
        byte[] expected = new byte[3000];
        // Byte i is (byte) i, so the values run 0 to 255 and wrap around across the 3000 bytes.
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) i;
        }
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        // 3 is DL_DONE.
        assertEquals(3, dl("com.example.seven"));
        // autoOpen is true in task(), so the install Intent is the next started activity.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals(APK, install.getType());
        // The notification tagged with the package and id 1, NOTIFICATION_ID.
        assertNotNull(shadowOf(notifications()).getNotification("com.example.seven", 1));
    }

    @Test
    public void theInstalledAppOfARegisteredPackageIsOpened() throws Exception {
        download("http://ads.example/download/8.apk?size=10", "com.example.eight", 10);
        // Drops the install Intent from autoOpen, so the later checks see only launches caused by
        // the broadcasts.
        shadowOf(app).clearNextStartedActivities();
        installLaunchable("com.example.eight");
        installLaunchable("com.example.other");

        // Installing a package that was never registered starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.eight")));
        shadowOf(Looper.getMainLooper()).idle();
        // The registered package is launched through its launcher activity with NEW_TASK, and its
        // download notification is removed.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.eight", launch.getComponent().getPackageName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(notifications()).getNotification("com.example.eight", 1));
    }

    @Test
    public void noNetworkNoStorageOrAFailedOrStalledPageFailsTheDownload() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the constructor fails at once: it makes no WebView and shows a
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(task("http://ads.example/download/1.apk?size=1", "com.example.offline").webView);
        assertEquals("下载失败，原因：网络异常", ShadowToast.getTextOfLatestToast());
        // Restores the network for the remaining cases.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        DownloaderTask failing = task("http://ads.example/download/2.apk?size=1", "com.example.failing");
        // A page error from the WebViewClient fails the download: the task's count becomes
        // DOWNLOAD_ERROR and dl becomes 4.
        shadowOf(failing.webView).getWebViewClient().onReceivedError(failing.webView, -2, "unreachable", "http://ads.example/");
        assertEquals(DownloaderTask.DOWNLOAD_ERROR, failing.getDownloadCount());
        assertEquals(4, dl("com.example.failing"));

        DownloaderTask stalled = task("http://ads.example/download/3.apk?size=1", "com.example.stalled");
        // A page that never answers also fails once the main looper has advanced by one minute.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(DownloaderTask.DOWNLOAD_ERROR, stalled.getDownloadCount());
        assertEquals(4, dl("com.example.stalled"));

        // With storage removed, the WebView still finds the file, but the task fails with
        // SDCARD_PROBLEM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        String url = "http://ads.example/download/4.apk?size=1";
        DownloaderTask unmounted = task(url, "com.example.unmounted");
        // The arguments are the URL, user agent, content disposition, MIME type and length.
        shadowOf(unmounted.webView).getDownloadListener().onDownloadStart(url, "agent", "", APK, 1);
        assertEquals(DownloaderTask.SDCARD_PROBLEM, unmounted.getDownloadCount());
        assertEquals(4, dl("com.example.unmounted"));
    }

    @Test
    public void aRunningDownloadIsNotStartedTwiceAndFailsWhenCutOff() throws Exception {
        final CountDownLatch cut = new CountDownLatch(1);
        // A hand-made server on a free port answers 200 with Content-Length 100, sends 10 bytes,
        // then holds the socket until cut is released.
        try (final ServerSocket server = new ServerSocket(0)) {
            Thread halfAnswer = new Thread(() -> {
                try (Socket client = server.accept()) {
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes("US-ASCII"));
                    out.flush();
                    cut.await();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            halfAnswer.start();
            String url = "http://localhost:" + server.getLocalPort() + "/download/5.apk";
            DownloaderTask task = task(url, "com.example.cut");
            // Announces 100 bytes, so the download fails when only 10 arrive, either during the
            // read or at the length check.
            shadowOf(task.webView).getDownloadListener().onDownloadStart(url, "agent", "", APK, 100);

            // While the first download runs, a second task for the same package makes no WebView
            // and shows a toast.
            assertNull(task(url, "com.example.cut").webView);
            assertEquals("应用正在下载~~", ShadowToast.getTextOfLatestToast());

            // Releasing the latch closes the socket after 10 of the 100 bytes.
            cut.countDown();
            halfAnswer.join();
        }
        // Polls until the thread has removed its entry; download saves dl 4 before its finally
        // block does that.
        TestHost.waitFor("the failed download", () -> !DownloaderManager.isDownloading("com.example.cut"));
        assertEquals(4, dl("com.example.cut"));
    }

    private DownloaderTask task(String url, String pkg) {
        // Local info in the form followClick builds: adid, autoOpen and originUrl.
        return new DownloaderTask(app, url, "An app", pkg,
                "{\"adid\":42,\"autoOpen\":true,\"originUrl\":\"" + url + "\"}");
    }

    /**
     * A DownloaderTask whose WebView finds a file of size bytes at url, downloaded to the end.
     */
    private void download(String url, final String pkg, long size) throws InterruptedException {
        DownloaderTask task = task(url, pkg);
        shadowOf(task.webView).getDownloadListener().onDownloadStart(url, "agent", "", APK, size);
        // Waits for the download thread, which leaves running only after saving its final status.
        TestHost.waitFor("the download", () -> !DownloaderManager.isDownloading(pkg));
    }

    private int dl(String pkg) throws Exception {
        // Reads the dl field that DownloaderManager saved through DLPrefsHelper.
        return DLPrefsHelper.getDownloadPrefs(app, pkg).getInt("dl");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void installLaunchable(String pkg) {
        // Registers a launcher activity, so the package has something to launch once installed.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}
