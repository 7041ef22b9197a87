/*
 * Handles the confirm button of a click-confirm dialog. It dismisses the dialog, runs the ad's
 * click through NativeResponseImpl.followClick with the view's application context, and then
 * notifies the response.
 */
package com.baidu.mobad.feeds.remote;

import android.content.DialogInterface;
import android.view.View;

import com.baidu.mobad.feeds.remote.util.LogUtil;

class ClickConfirmListener
  implements DialogInterface.OnClickListener
{
  final NativeResponseImpl nativeResponse;
  final View view;

  ClickConfirmListener(NativeResponseImpl nativeResponse, View view)
  {
    this.nativeResponse = nativeResponse;
    this.view = view;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    try
    {
      LogUtil.debug("click confirmed!");
      NativeResponseImpl.followClick(this.nativeResponse, this.view.getContext().getApplicationContext());
      // This runs only if followClick returns normally. If followClick throws, the error is logged
      // and onClickConfirmed is skipped.
      this.nativeResponse.onClickConfirmed();
      return;
    }
    catch (Exception localException)
    {
      LogUtil.error(localException);
    }
  }
}
