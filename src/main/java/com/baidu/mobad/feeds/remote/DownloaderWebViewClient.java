package com.baidu.mobad.feeds.remote;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobad.feeds.remote.util.LogUtil;

/**
 * Watches the page that serves a download through tunnel 3. Page errors mark the task failed.
 */
class DownloaderWebViewClient extends WebViewClient
{
  final DownloaderTask downloaderTask;

  DownloaderWebViewClient(DownloaderTask paramDownloaderTask)
  {
    this.downloaderTask = paramDownloaderTask;
  }

  @Override
  public void onPageFinished(WebView paramWebView, String paramString)
  {
    LogUtil.debug(new Object[] { "DownloaderTask", "dlTunnel=3 onPageFinished,url=" + paramString });
    super.onPageFinished(paramWebView, paramString);
  }

  @Override
  public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
  {
    LogUtil.debug(new Object[] { "DownloaderTask", "dlTunnel= 3 onPageStarted,url=" + paramString });
    super.onPageStarted(paramWebView, paramString, paramBitmap);
  }

  @Override
  public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)
  {
    LogUtil.debug(new Object[] { "DownloaderTask", "dlTunnel=3 onReceivedError.failingUrl=" + paramString2 });
    // -3 marks the download as failed. WebViewProgressCheckTask sets the same value when loading
    // stalls.
    this.downloaderTask.downloadCount = -3;
    // super.onReceivedError is not called here.
    this.downloaderTask.toastFailMessage("下载失败");
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
  {
    // Every navigation goes through loadUrlSafely. Returning true stops the WebView from loading
    // the URL itself.
    this.downloaderTask.loadUrlSafely(paramWebView, paramString);
    return true;
  }
}
