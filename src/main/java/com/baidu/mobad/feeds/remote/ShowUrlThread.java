/*
 * Pings one impression URL through HashUtil.pingUrl on a separate thread that ImpressionSendTask
 * starts. An exception is only logged, so a failed ping is neither retried nor reported back.
 */
package com.baidu.mobad.feeds.remote;

import com.baidu.mobad.feeds.remote.util.HashUtil;
import com.baidu.mobad.feeds.remote.util.LogUtil;

class ShowUrlThread extends Thread
{
  final ImpressionSendTask sendTask;
  final String url;

  ShowUrlThread(ImpressionSendTask sendTask, String url)
  {
    this.sendTask = sendTask;
    this.url = url;
  }

  @Override
  public void run()
  {
    try
    {
      HashUtil.pingUrl(this.url);
      return;
    }
    catch (Exception localException)
    {
      LogUtil.debug("sendShow exception: ", localException);
    }
  }
}
