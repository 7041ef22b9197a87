/*
 * Event listener for a NativeResponseImpl that only writes debug log lines for the click and
 * impression-sent callbacks. It forwards nothing to any other listener.
 */
package com.baidu.mobad.feeds.remote;

import com.baidu.mobad.feeds.remote.util.LogUtil;

class NativeEventLogListener
  implements BaiduNative.BaiduNativeEventListener
{
  final NativeResponseImpl nativeResponse;

  NativeEventLogListener(NativeResponseImpl nativeResponse)
  {
    this.nativeResponse = nativeResponse;
  }

  @Override
  public void onClicked()
  {
    LogUtil.debug("NativeResponse.bNEListener onClicked");
  }

  @Override
  public void onImpressionSended()
  {
    LogUtil.debug("NativeResponse.bNEListener onImpressionSended");
  }
}
