/*
 * Relays BaiduNative event callbacks to the ad's nativeEventHandler. It posts ClickedTask or
 * ImpressionSendedTask to uiHandler, so the handler runs on that handler's thread.
 */
package com.baidu.mobad.feeds.remote;

class EventListenerForwarder
  implements BaiduNative.BaiduNativeEventListener
{
  final BaiduNative nativeAd;

  EventListenerForwarder(BaiduNative nativeAd)
  {
    this.nativeAd = nativeAd;
  }

  @Override
  public void onClicked()
  {
    // If no nativeEventHandler is set, the event is dropped silently.
    if (this.nativeAd.nativeEventHandler != null)
      this.nativeAd.uiHandler.post(new ClickedTask(this));
  }

  @Override
  public void onImpressionSended()
  {
    if (this.nativeAd.nativeEventHandler != null)
      this.nativeAd.uiHandler.post(new ImpressionSendedTask(this));
  }
}
