/*
 * Runs the file download for an app ad once DownloaderTask has found the file. startDownload
 * stores the StartDownloadInfo in running under its URL, saves dl 1, shows a notification and
 * starts a thread running download. That thread streams the body to bddownload/fileName and checks
 * the length. It then saves 3 and shows an install notification, or saves 4 on any failure, and in
 * both cases removes the entry from running. State is static: running is read from other threads
 * by isDownloading, and appContext is set on every startDownload and used by all later steps.
 */
package com.baidu.mobad.feeds.remote.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.mobad.feeds.remote.DownloaderTask;
import com.baidu.mobad.feeds.remote.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the apps of download ads into bddownload/ on external storage, each on a thread of
 * its own, and records each download in DLPrefsHelper under its package.
 */
public class DownloaderManager {

    /**
     * The dl values recorded here; DLPrefsHelper takes 2, 3 and 5 as finished.
     */
    static final int DL_DOWNLOADING = 1;
    static final int DL_DONE = 3;
    static final int DL_FAILED = 4;

    /**
     * One id serves every download, and the package name is the tag. Each package therefore keeps
     * its own notification, which later notices replace.
     */
    static final int NOTIFICATION_ID = 1;
    /**
     * notify creates this channel every time; creating an existing channel again leaves its
     * importance unchanged.
     */
    static final String NOTIFICATION_CHANNEL = "downloads";

    /**
     * What DownloaderTask hands on when its page turns out to be a file.
     */
    public static class StartDownloadInfo {
        /**
         * The size the page announced. A value of 0 or less skips the length check after the
         * download.
         */
        public long contentLength;
        public String url;
        /**
         * Used as given under bddownload/, so it alone decides the stored path.
         */
        public String fileName;
        public String title;
        public String pkg;
        public int adid;
        /**
         * Of these flags, the code here reads only autoOpen and ifPopNotif; the rest are only
         * stored through save.
         */
        public boolean autoOpen;
        public boolean ifPopNotif;
        public int dlWay;
        public int dlCnt;
        public boolean ifFromUnfinished;
        public boolean bdl;
        public int cancelState;
        public int canDelete;
    }

    /**
     * The running downloads, by URL.
     */
    private static final Map<String, StartDownloadInfo> running = new ConcurrentHashMap<String, StartDownloadInfo>();
    /**
     * Holds the application context, not an Activity. It stays null until the first startDownload,
     * which is why removeNotifDone checks it.
     */
    private static Context appContext = null;

    /**
     * A linear scan, because running is keyed by URL, not package; two URLs for one package both
     * count. TextUtils.equals treats two nulls as equal.
     */
    public static boolean isDownloading(String pkg) {
        for (StartDownloadInfo info : running.values()) {
            if (TextUtils.equals(info.pkg, pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null once the download has finished or failed, because download removes the entry.
     */
    public static StartDownloadInfo getDownLoader(String url) {
        return running.get(url);
    }

    public static void startDownload(Context context, final StartDownloadInfo info) {
        appContext = context.getApplicationContext();
        // Stored before the thread starts, so isDownloading is true as soon as this returns. A
        // second call with the same URL replaces the earlier info.
        running.put(info.url, info);
        save(info, DL_DOWNLOADING);
        notify(info, DownloaderTask.DOWNLOAD_ING_DESC, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        }).start();
    }

    /**
     * Removes the notification of the package's download.
     */
    public static void removeNotifDone(String pkg) {
        if (appContext != null) {
            // Cancels with the same tag and id that notify uses.
            notificationManager().cancel(pkg, NOTIFICATION_ID);
        }
    }

    private static void download(StartDownloadInfo info) {
        // The path is the external storage root, then bddownload/, then fileName, for example
        // bddownload/7.apk. An existing file at that path is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), "bddownload/" + info.fileName);
        try {
            // The result of mkdirs is not checked. A directory that could not be made shows up as
            // FileOutputStream's exception, and so as a failure.
            file.getParentFile().mkdirs();
            long length = 0;
            HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
            // getInputStream throws for a status of 400 or more, which leads to the failure path.
            // The streams close before disconnect runs.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // length counts every byte written. With full reads, an 18000-byte body comes in
                // as 8192 + 8192 + 1616.
                for (int n; (n = in.read(buffer)) != -1; length += n) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // A body that ends early, such as 10 of 100 announced bytes, fails here instead of
            // being offered for install.
            if (info.contentLength > 0 && length != info.contentLength) {
                throw new IOException("got " + length + " of " + info.contentLength + " bytes");
            }
            // If building the install Intent throws, no status 3 is saved and the catch records 4.
            Intent install = DownloaderTask.getFileIntent(file);
            save(info, DL_DONE);
            notify(info, DownloaderTask.DUPLICATE_DOWNLOAD_OVER_DESC, install);
            if (info.autoOpen) {
                // Without autoOpen, the install is offered only by the notification, and only when
                // ifPopNotif is set.
                appContext.startActivity(install);
            }
        } catch (Exception e) {
            LogUtil.error(DownloaderTask.DTAG, info.url, e);
            save(info, DL_FAILED);
            notify(info, DownloaderTask.DOWNLOAD_ERROR_DESC, null);
        } finally {
            // Runs on success and failure alike, after the final status is saved. A caller who
            // sees isDownloading turn false can therefore read that status.
            running.remove(info.url);
        }
    }

    /**
     * The whole record is written each time; between the calls for one download only dl differs.
     */
    private static void save(StartDownloadInfo info, int dl) {
        DLPrefsHelper.saveDownloadStatus(appContext, info.pkg, dl, info.adid, info.url, info.fileName, info.title,
                info.contentLength, info.autoOpen, info.ifPopNotif, info.dlWay, info.dlCnt, info.bdl,
                info.cancelState, info.canDelete);
    }

    /**
     * Shows the package's download notification with text; install, once the file is there, is
     * what tapping it opens.
     */
    private static void notify(StartDownloadInfo info, String text, Intent install) {
        // When ifPopNotif is false, no channel or notification is made, including the final
        // notices.
        if (!info.ifPopNotif) {
            return;
        }
        NotificationManager manager = notificationManager();
        manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "下载",
                NotificationManager.IMPORTANCE_LOW));
        Notification.Builder notification = new Notification.Builder(appContext, NOTIFICATION_CHANNEL)
                .setSmallIcon(install == null ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(info.title)
                .setContentText(text);
        if (install != null) {
            // Only the finished notice can be tapped, and tapping it opens the install Intent.
            notification.setContentIntent(PendingIntent.getActivity(appContext, 0, install, PendingIntent.FLAG_IMMUTABLE));
        }
        // The tag pkg with NOTIFICATION_ID means the final notice replaces the downloading one for
        // that package.
        manager.notify(info.pkg, NOTIFICATION_ID, notification.build());
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
