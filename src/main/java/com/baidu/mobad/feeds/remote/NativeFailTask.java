/*
 * Runnable that NetworkListenerForwarder posts to uiHandler to report a failed load. It packs
 * method = onNativeFail and the error code into a Message bundle and calls
 * nativeNetworkHandler.handleMessage directly.
 */
package com.baidu.mobad.feeds.remote;

import android.os.Bundle;
import android.os.Message;

import com.baidu.mobad.feeds.remote.util.LogUtil;

class NativeFailTask
  implements Runnable
{
  final NetworkListenerForwarder listener;
  final NativeErrorCode errorCode;

  NativeFailTask(NetworkListenerForwarder listener, NativeErrorCode errorCode)
  {
    this.listener = listener;
    this.errorCode = errorCode;
  }

  @Override
  public void run()
  {
    try
    {
      Message localMessage = new Message();
      Bundle localBundle = new Bundle();
      localBundle.putString("method", "onNativeFail");
      // The reason is sent as the enum's ordinal, so the receiver must map it back by declaration
      // order. Reordering the NativeErrorCode constants changes the numbers sent.
      localBundle.putInt("p_reason", this.errorCode.ordinal());
      localMessage.setData(localBundle);
      this.listener.nativeAd.nativeNetworkHandler.handleMessage(localMessage);
      return;
    }
    catch (Exception localException)
    {
      LogUtil.debug(localException);
    }
  }
}
