/*
 * Launches apps that DownloaderTask registered, as soon as the system reports they have been
 * installed. The first getInstance call creates the single receiver and registers it on the
 * application context for ACTION_PACKAGE_ADDED with the "package" data scheme. addPackMap stores a
 * package name in the static regSet. onReceive takes the name from the broadcast, launches it only
 * if it is registered, and then removes it. The set is read and changed only inside methods
 * synchronized on the single instance.
 */
package com.baidu.mobad.feeds.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.mobad.feeds.remote.util.LogUtil;
import com.baidu.mobad.feeds.remote.download.DownloaderManager;

import java.util.HashSet;
import java.util.Set;

/*
 * 安装广播接收器，安装完成后打开已登记的应用
 */
public class InstallReceiver extends BroadcastReceiver {

    public static InstallReceiver installReceiver = null;
    public static Set<String> regSet = new HashSet<String>();

    private static Context appContext = null;

    private static void registerReceiver() {
        LogUtil.log("InstallReceiver", "registerReceiver");

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);// 安装广播
        filter.addDataScheme("package");
        appContext.registerReceiver(installReceiver, filter);
    }

    /**
     * Only the first caller's context is used; later calls return the existing receiver and ignore
     * ctx.
     */
    public static InstallReceiver getInstance(Context ctx) {
        if (installReceiver == null) {
            installReceiver = new InstallReceiver();
            appContext = ctx.getApplicationContext();
            registerReceiver();
        }
        return installReceiver;
    }

    public synchronized boolean addPackMap(String packName) {
        LogUtil.log("InstallReceiver", "addPackMap:packName is:", packName);
        regSet.add(packName);
        return true;
    }

    protected synchronized boolean inPackMap(String packName) {
        return regSet.contains(packName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String packageName = "";
            String dataString = intent.getDataString();
            LogUtil.log("InstallReceiver", "---------------" + dataString);
            // A data string "package:com.example.app" becomes "com.example.app".
            packageName = dataString.replace("package:", "");
            if (inPackMap(packageName)) {
                try {
                    // Waits 500 ms on the receiving thread before asking for the launch intent.
                    Thread.sleep(500);
                    // starting
                    // application
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                            packageName);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                    DownloaderManager.removeNotifDone(packageName);
                } catch (Exception e) {
                    LogUtil.log("InstallReceiver", e);
                }
                // Removed whether or not the launch succeeded, so each registration triggers at
                // most one launch attempt.
                removePackMap(packageName);
            } else {
                LogUtil.log("InstallReceiver", "Not Registed");
            }
        }
    }

    protected synchronized boolean removePackMap(String packName) {
        LogUtil.log("InstallReceiver", "removePackMap:packName is:", packName);
        regSet.remove(packName);
        return true;
    }
}
