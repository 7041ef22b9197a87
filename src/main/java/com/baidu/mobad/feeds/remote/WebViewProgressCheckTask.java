package com.baidu.mobad.feeds.remote;

import com.baidu.mobad.feeds.remote.download.DownloaderManager;
import com.baidu.mobad.feeds.remote.util.LogUtil;

/**
 * One-shot check of the download page. It fails the task only on tunnel 3, and only if the package
 * is not already downloading.
 */
class WebViewProgressCheckTask
  implements Runnable
{
  final DownloaderTask downloaderTask;

  WebViewProgressCheckTask(DownloaderTask downloaderTask)
  {
    this.downloaderTask = downloaderTask;
  }

  @Override
  public void run()
  {
    try
    {
      int progress = this.downloaderTask.webView.getProgress();
      LogUtil.debug("DownloaderTask", this.downloaderTask.packageName + " dlTunnel=" + this.downloaderTask.downloadTunnel + " web view load progress = " + progress);
      // The page has not finished loading and no download was started from it
      if ((progress < 100) && (this.downloaderTask.downloadTunnel == 3) && (!DownloaderManager.isDownloading(this.downloaderTask.packageName)))
      {
        // Uses the same DOWNLOAD_ERROR mark as onReceivedError, then stops the page load.
        this.downloaderTask.downloadCount = DownloaderTask.DOWNLOAD_ERROR;
        this.downloaderTask.toastFailMessage("下载失败");
        this.downloaderTask.webView.stopLoading();
      }
      return;
    }
    catch (Exception localException)
    {
      LogUtil.debug("DownloaderTask", localException);
    }
  }
}
