/*
 * Starts an app download for an ad by loading its URL in an off-screen WebView and handing
 * whatever download that page triggers to DownloaderManager. The constructor reads ad id,
 * auto-open and origin URL from the localInfo JSON and names the target file after an MD5 hash of
 * the URL. It loads the page only when the package is not already downloading and the network is
 * up, and schedules a progress check one minute later. WebDownloadListener then checks storage and
 * builds a StartDownloadInfo from the task's fields. saveDownloadStatus writes per-package state
 * into shared preferences, and toastFailMessage uses it to record failures.
 */
package com.baidu.mobad.feeds.remote;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.mobad.feeds.remote.util.DownloadWebView;
import com.baidu.mobad.feeds.remote.util.HashUtil;
import com.baidu.mobad.feeds.remote.util.LogUtil;
import com.baidu.mobad.feeds.remote.download.DownloaderManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownloaderTask {
    /**
     * Negative codes mark failures and 100 marks completion; of these, this class itself only
     * assigns SDCARD_PROBLEM to downloadCount.
     */
    public final static int DUPLICATE_DOWNLOAD = -1; // 重复下载
    public final static String DUPLICATE_DOWNLOAD_OVER_DESC = "此应用已经下载";
    public final static String DUPLICATE_DOWNLOAD_ING_DESC = "此应用正在下载";
    
    
    /**
     * 外存储卡问题
     */
    public final static int SDCARD_PROBLEM = -2;
    public final static String SDCARD_PROBLEM_DESC = "外存储卡不可读写";

    /**
     * 下载失败
     */
    public final static int DOWNLOAD_ERROR = -3;
    public final static String DOWNLOAD_ERROR_DESC = "下载失败";
    
    /**
     * 文件保存问题
     */
    public final static int FILE_SAVE_PROBLEM = -4;
    public final static String FILE_SAVE_PROBLEM_DESC = "外存储卡读写出错";
    
    /**
     * 下载取消
     */
    public final static int DOWNLOAD_CANCEL = -5;
    public final static String DOWNLOAD_CANCEL_DESC = "下载取消";

    /**
     * 下载完成
     */
    public final static int DOWNLOAD_COMPLETE = 100;

    public final static String DOWNLOAD_ING_DESC = "正在下载  ";
    public final static String DOWNLOAD_START_DESC = "开始下载 ";

    /**
     * Name of the preferences file saveDownloadStatus writes; under PKGS_PREF_DOWNLOAD_KEY it
     * holds one JSON object keyed by package name.
     */
    final static public String PKGS_PREF_DOWNLOAD = "__sdk_remote_dl";
    
    //key to indicate current downloading apps map
    static final public String PKGS_PREF_DOWNLOAD_KEY = "pkgs";

    final static public String PKGS_PREF_ACTIVATION = "__sdk_pasys_pkgs";

    public static final String DTAG = "DownloaderTask";

    public static Map<String, Boolean> downloadList = new HashMap<String, Boolean>();//记录正在下载的多个ad
    protected Context mContext;

    private NotificationManager notificationManager = null;
    private int notificationId = -1;// 下载id
    private String title = "";
    protected String md5FileName = "";// 以md5命名下载文件名
    protected String fileExt = ""; //扩展名
    public String directory;
    String originUrl = "";// access origin url
    /**
     * Stays -1, the same value as DUPLICATE_DOWNLOAD, unless onDownloadStart finds storage
     * unmounted.
     */
    int downloadCount = -1; // 下载状态

    /**
     * The only value shown for the type getFileIntent puts on its install intent.
     */
    private static String mimeType = "application/vnd.android.package-archive";// 默认是apk
    String packageName = "";// 下载的app包名，防止重复下载
    private boolean autoOpen = false;// 下载完成后是否打开
    private boolean ifPopNotif = true;// 下载信息是否在通知栏显示
    private boolean cancelEnabled = false;// 是否允许取消下载
    private int canDelete = 0;

    private int adId = -1;// adid

    /**
     * Copied into the stored record as "dlTunnel"; nothing here changes it from 3.
     */
    int downloadTunnel = 3;

    /**
     * Stays -1 until the WebView reports a download, so a status saved before then records a
     * length of -1.
     */
    long contentLength = -1; //文件大小
    
    WebView webView = null; // 打开url的WebView
    private static Integer counter = new Integer(0);

    /**
     * localInfo must be JSON; if it does not parse, adId stays -1 and autoOpen stays false, which
     * later stops saveDownloadStatus from writing anything.
     */
    public DownloaderTask(Context context, final String url, String title, final String pkg,
            final String localInfo) {
        try {
            mContext = context;
            this.title = title;
            LogUtil.log(DTAG, "the Url is:", url);

            // Provisional name; it is replaced below when a non-empty originUrl is given, so every
            // URL that starts from the same origin maps to the same file.
            md5FileName = HashUtil.md5(url);
            this.packageName = pkg;
            try {
                // 解析下载服务要求的参数和插件需要的参数
                JSONObject json = new JSONObject(localInfo);
                adId = json.optInt("adid", -1);
                // Defaults to true when the key is absent, and the package is then registered so
                // InstallReceiver launches it once installed.
                autoOpen = json.optBoolean("autoOpen", true);
                if (autoOpen && this.packageName != null) {
                    InstallReceiver.getInstance(context).addPackMap(this.packageName);
                }
                // getString throws when "originUrl" is missing; the catch keeps the values set so
                // far and the hash of url as the file name.
                this.originUrl = json.getString("originUrl");
                LogUtil.log("DownloaderTask originUrl:" + originUrl);
                if (originUrl != null && !originUrl.equals("")) {
                    md5FileName = HashUtil.md5(this.originUrl);
                }
            } catch (Exception e) {
                LogUtil.log(DTAG, e);
            }
            // 是否正在下载
            if (DownloaderManager.isDownloading(this.packageName)) {
                Toast.makeText(mContext, "应用正在下载~~", Toast.LENGTH_SHORT).show();
            } else if (!AdManager.networkAvailable(context)) {// 网络是否正常
                Toast.makeText(mContext, "下载失败，原因：网络异常", Toast.LENGTH_SHORT).show();
            } else {
                webView = new DownloadWebView(mContext);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new DownloaderWebViewClient(this));
                webView.setDownloadListener(new WebDownloadListener());
                loadUrlSafely(webView, url);
                LogUtil.log("DownloaderTask loadUrl", url);
                // Posts the check 60,000 ms (1 × 60 × 1000) after the load begins, on the handler
                // of the constructing thread.
                new Handler().postDelayed(new WebViewProgressCheckTask(this), 1 * 60 * 1000);
            }
        } catch (Exception e) {
            LogUtil.log(DTAG, e);
        }
    }

    /**
     * 在WebView中加载url
     * @param webView
     * @param url
     */
    final void loadUrlSafely(WebView webView, String url) {
        if (webView != null) {
            try {
                webView.loadUrl(url);
            } catch (Exception e) {
                LogUtil.log(DTAG, "DownloaderTask:error in loadUrl");
            }
        }
    }

    /**
     * 把Mime type的content转换为后缀文件名
     * 
     * @param mimetype
     * @return
     */
    public static String changeMimeToExt(String mimetype){
        // Returns an empty string instead of null for an unknown type, so callers can append it
        // without a null check.
        String fileExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
        if(fileExt == null){
            return "";
        }
        return fileExt;
    }

    /**
     * Gives external storage root + "/bddownload/" + md5(url) + ".apk"; it hashes the URL passed
     * in, which matches a task's file only when that task did not switch to originUrl.
     */
    public static String getFileFullNameByUrl(String url) {
        String fileName = HashUtil.md5(url) + ".apk";
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + "bddownload" + "/";
        return filePath + fileName;
    }

    /* 获取下载情况 */
    public int getDownloadCount() {
        return downloadCount;
    }

    /**
     * 保存本次下载的状态
     * 
     * @param dlStatus
     */
    public void saveDownloadStatus(int dlStatus) {
        // No package name or no ad id means nothing is persisted, whatever dlStatus is.
        if (packageName == null || "".equals(packageName) || adId == -1) {
            return;
        }
        try {
            SharedPreferences pref = mContext.getSharedPreferences(PKGS_PREF_DOWNLOAD, 0);
            // A missing preference reads as "{}", so the first save starts from an empty map.
            JSONObject jpkgs = new JSONObject(pref.getString(PKGS_PREF_DOWNLOAD_KEY, "{}"));
            // The existing entry is changed in place; jpkgs holds that object, so the changes are
            // in the string written back below.
            if (jpkgs.has(packageName)) {
                JSONObject existpkg = jpkgs.getJSONObject(packageName);
                existpkg.put("dl", dlStatus);
                // "is" is reset to 0 on every save.
                existpkg.put("is", 0);
                existpkg.put("adid", adId);
                existpkg.put("dlTunnel", downloadTunnel);
                existpkg.put("name", md5FileName + ".apk");
                existpkg.put("title", title);
                existpkg.put("contentLength", contentLength);
            } else {
                JSONObject pkgDetail = new JSONObject();
                pkgDetail.put("dl", dlStatus);
                pkgDetail.put("is", 0);
                pkgDetail.put("adid", adId);
                // Inserting before the fields are filled still works because jpkgs keeps the
                // object itself, not a copy of it.
                jpkgs.put(packageName, pkgDetail);
                pkgDetail.put("dlTunnel", downloadTunnel);
                pkgDetail.put("name", md5FileName + ".apk");
                pkgDetail.put("title", title);
                pkgDetail.put("contentLength", contentLength);
            }
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PKGS_PREF_DOWNLOAD_KEY, jpkgs.toString());
            // commit writes synchronously, so the record is on disk before this method returns.
            editor.commit();
        } catch (Exception e) {
            LogUtil.log(DTAG, e);
        }
    }
    
    /*
     * 打开安装文件
     */
    public static Intent getFileIntent(File f) {
        Uri uri = Uri.fromFile(f);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent be started from a non-activity context.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setDataAndType(uri, mimeType);
        return install;
    }

    protected void toastFailMessage(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
        // Every failure shown to the user is also stored as status 4.
        saveDownloadStatus(4);
    }
    
	private class WebDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			LogUtil.log("MyWebViewDownloadListener.threadid:"
					+ Thread.currentThread());
			LogUtil.log(DTAG, "Come into onDownloadStart", url, userAgent,
					mimetype, contentLength);
			// Kept on the task so later status saves record the real size.
			DownloaderTask.this.contentLength = contentLength;
			try {
				// Without mounted external storage the download is not started, only reported as
				// failed.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					downloadCount = DownloaderTask.SDCARD_PROBLEM;
					toastFailMessage(DownloaderTask.SDCARD_PROBLEM_DESC);
				} else {
					LogUtil.log("use ResumeBroken Downloader");
					//是否正在下载
					if (DownloaderManager.getDownLoader(url) != null) {
						//提示用户
						Toast.makeText(mContext, "应用正在下载~~", Toast.LENGTH_SHORT)
								.show();
					} else {
						DownloaderManager.StartDownloadInfo info = new DownloaderManager.StartDownloadInfo();
						info.contentLength = contentLength;
						info.url = url;
						info.fileName = md5FileName + ".apk";
						info.title = title;
						info.pkg = packageName;
						info.adid = adId;
						info.autoOpen = autoOpen;
						info.ifPopNotif = ifPopNotif;
						info.dlWay = 0;
						info.dlCnt = 0;
						// Marks this as a fresh request, with zero prior attempts, not a resumed
						// one.
						info.ifFromUnfinished = false;
						info.bdl = false;
						// Passes the boolean as 1 or 0; cancelEnabled is false here, so this is
						// always 0.
						info.cancelState = (cancelEnabled ? 1 : 0);
						info.canDelete = canDelete;
						DownloaderManager.startDownload(mContext, info);
					}
				}
			} catch (Exception e) {
				LogUtil.log(DTAG, e);
			}
		}

	}
}
