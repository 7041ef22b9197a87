/*
 * Relays BaiduNative network callbacks to the ad's nativeNetworkHandler. It posts NativeFailTask
 * or NativeLoadTask to uiHandler, so load results reach the handler on that handler's thread.
 */
package com.baidu.mobad.feeds.remote;

import java.util.List;

class NetworkListenerForwarder
  implements BaiduNative.BaiduNativeNetworkListener
{
  final BaiduNative nativeAd;

  NetworkListenerForwarder(BaiduNative nativeAd)
  {
    this.nativeAd = nativeAd;
  }

  @Override
  public void onNativeFail(NativeErrorCode errorCode)
  {
    // If no nativeNetworkHandler is set, both success and failure results are dropped silently.
    if (this.nativeAd.nativeNetworkHandler != null)
      this.nativeAd.uiHandler.post(new NativeFailTask(this, errorCode));
  }

  @Override
  public void onNativeLoad(List<NativeResponse> ads)
  {
    if (this.nativeAd.nativeNetworkHandler != null)
      this.nativeAd.uiHandler.post(new NativeLoadTask(this, ads));
  }
}
