/*
 * Pings one monitor URL through HashUtil.pingUrl on its own thread, so the caller does not block
 * on the network. A failure is logged and not retried.
 */
package com.baidu.mobad.feeds.remote;

import com.baidu.mobad.feeds.remote.util.HashUtil;
import com.baidu.mobad.feeds.remote.util.LogUtil;

class MonitorUrlThread extends Thread
{
  final NativeResponseImpl nativeResponse;
  final String url;

  MonitorUrlThread(NativeResponseImpl nativeResponse, String url)
  {
    this.nativeResponse = nativeResponse;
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
      LogUtil.debug("sendMonUrl4bes exception: ", localException);
    }
  }
}
