/*
 * Sends an ad's impression. Each impression URL that passes HashUtil.isValidUrl is pinged on its
 * own ShowUrlThread. Then the response is told the impression was sent, and a monitor report
 * follows.
 */
package com.baidu.mobad.feeds.remote;

import com.baidu.mobad.feeds.remote.util.HashUtil;
import com.baidu.mobad.feeds.remote.util.LogUtil;

class ImpressionSendTask
  implements Runnable
{
  final NativeResponseImpl nativeResponse;

  ImpressionSendTask(NativeResponseImpl nativeResponse)
  {
    this.nativeResponse = nativeResponse;
  }

  @Override
  public void run()
  {
    try
    {
      for (String str : this.nativeResponse.getImpressionUrls())
      {
        if (HashUtil.isValidUrl(str))
          new ShowUrlThread(this, str).start();
      }
      // This runs without waiting for the pings to finish. URLs that fail isValidUrl are skipped
      // without notice.
      this.nativeResponse.notifyImpressionSent();
      this.nativeResponse.sendExtraMonit(true, false);
      return;
    }
    catch (Exception localException)
    {
      LogUtil.debug("recordImpression exception", localException);
    }
  }
}
