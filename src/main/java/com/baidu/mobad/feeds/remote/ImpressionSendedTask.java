/*
 * Runnable that EventListenerForwarder posts to uiHandler for the impression-sent event. It builds
 * a Message whose bundle holds method = onImpressionSended and hands it to
 * nativeEventHandler.handleMessage directly.
 */
package com.baidu.mobad.feeds.remote;

import android.os.Bundle;
import android.os.Message;

import com.baidu.mobad.feeds.remote.util.LogUtil;

class ImpressionSendedTask
  implements Runnable
{
  final EventListenerForwarder listener;

  ImpressionSendedTask(EventListenerForwarder listener)
  {
    this.listener = listener;
  }

  @Override
  public void run()
  {
    try
    {
      Message localMessage = new Message();
      Bundle localBundle = new Bundle();
      localBundle.putString("method", "onImpressionSended");
      localMessage.setData(localBundle);
      // If nativeEventHandler was cleared after posting, the resulting exception is caught and
      // only logged.
      this.listener.nativeAd.nativeEventHandler.handleMessage(localMessage);
      return;
    }
    catch (Exception localException)
    {
      LogUtil.debug(localException);
    }
  }
}
