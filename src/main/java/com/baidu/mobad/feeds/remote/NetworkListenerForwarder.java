package com.baidu.mobad.feeds.remote;

import java.util.List;

/**
 * Moves network callbacks onto uiHandler's thread. When no nativeNetworkHandler is set, results
 * are dropped, not queued.
 */
class NetworkListenerForwarder
  implements BaiduNative.BaiduNativeNetworkListener
{
  final BaiduNative nativeAd;

  NetworkListenerForwarder(BaiduNative paramBaiduNative)
  {
    this.nativeAd = paramBaiduNative;
  }

  @Override
  public void onNativeFail(NativeErrorCode paramNativeErrorCode)
  {
    if (this.nativeAd.nativeNetworkHandler != null)
      this.nativeAd.uiHandler.post(new NativeFailTask(this, paramNativeErrorCode));
  }

  @Override
  public void onNativeLoad(List<NativeResponse> paramList)
  {
    if (this.nativeAd.nativeNetworkHandler != null)
      this.nativeAd.uiHandler.post(new NativeLoadTask(this, paramList));
  }
}
