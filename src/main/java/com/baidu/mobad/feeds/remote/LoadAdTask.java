/*
 * Starts an ad load for one placement id. It checks for a context and a network connection, and
 * reports CONFIG_ERROR or LOAD_AD_FAILED through networkListener when either is missing. It then
 * runs AdManager.checkPermissions and asks BaiduNative to make the request.
 */
package com.baidu.mobad.feeds.remote;

import android.content.Context;

import com.baidu.mobad.feeds.remote.util.LogUtil;

class LoadAdTask
  implements Runnable
{
  final BaiduNative nativeAd;
  final String posId;

  LoadAdTask(BaiduNative nativeAd, String posId)
  {
    this.nativeAd = nativeAd;
    this.posId = posId;
  }

  @Override
  public void run()
  {
    try
    {
      Context localContext = this.nativeAd.getContext();
      if (localContext == null)
      {
        LogUtil.error("Context cannot be null");
        this.nativeAd.networkListener.onNativeFail(NativeErrorCode.CONFIG_ERROR);
        return;
      }
      if (!AdManager.networkAvailable(localContext))
      {
        this.nativeAd.networkListener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
        return;
      }
      // Permissions are checked only after the network test. An exception here skips makeRequest
      // and is only logged, with no failure callback.
      AdManager.checkPermissions(localContext);
      this.nativeAd.makeRequest(new RequestParameters(this.posId));
      return;
    }
    catch (Exception localException)
    {
      LogUtil.error(localException);
    }
  }
}
