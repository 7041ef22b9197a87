/*
 * Watches the WebView that a DownloaderTask uses for download tunnel 3. Page start and finish are
 * only logged. A load error marks the task as failed and shows a failure toast. Every navigation
 * is routed back through DownloaderTask.loadUrlSafely.
 */
package com.baidu.mobad.feeds.remote;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobad.feeds.remote.util.LogUtil;

class DownloaderWebViewClient extends WebViewClient
{
  final DownloaderTask downloaderTask;

  DownloaderWebViewClient(DownloaderTask downloaderTask)
  {
    this.downloaderTask = downloaderTask;
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    LogUtil.debug("DownloaderTask", "dlTunnel=3 onPageFinished,url=" + url);
    super.onPageFinished(view, url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    LogUtil.debug("DownloaderTask", "dlTunnel= 3 onPageStarted,url=" + url);
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    // The error overwrites downloadCount with DOWNLOAD_ERROR whatever value it held before. The
    // superclass handler is not called.
    LogUtil.debug("DownloaderTask", "dlTunnel=3 onReceivedError.failingUrl=" + failingUrl);
    // DOWNLOAD_ERROR marks the download as failed. WebViewProgressCheckTask sets the same value
    // when loading stalls.
    this.downloaderTask.downloadCount = DownloaderTask.DOWNLOAD_ERROR;
    this.downloaderTask.toastFailMessage("下载失败");
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Returning true stops the WebView from loading the URL itself and leaves the load to
    // loadUrlSafely.
    this.downloaderTask.loadUrlSafely(view, url);
    return true;
  }
}
