/*
 * Runnable that EventListenerForwarder posts to the ad's uiHandler. It wraps the click event in a
 * Message whose bundle holds method = onClicked and hands it to nativeEventHandler.
 */
package com.baidu.mobad.feeds.remote;

import android.os.Bundle;
import android.os.Message;

import com.baidu.mobad.feeds.remote.util.LogUtil;

class ClickedTask
  implements Runnable
{
  final EventListenerForwarder listener;

  ClickedTask(EventListenerForwarder listener)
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
      localBundle.putString("method", "onClicked");
      localMessage.setData(localBundle);
      // handleMessage is called directly, not sent through a queue, so it runs on whatever thread
      // runs this task. Any failure is only logged.
      this.listener.nativeAd.nativeEventHandler.handleMessage(localMessage);
      return;
    }
    catch (Exception localException)
    {
      LogUtil.debug(localException);
    }
  }
}
