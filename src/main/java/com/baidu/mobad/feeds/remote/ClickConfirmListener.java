package com.baidu.mobad.feeds.remote;

import android.content.DialogInterface;
import android.view.View;

import com.baidu.mobad.feeds.remote.util.LogUtil;

/**
 * The confirm button of the click dialog. It dismisses first, so the dialog closes even if
 * handling the click throws.
 */
class ClickConfirmListener
  implements DialogInterface.OnClickListener
{
  final NativeResponseImpl nativeResponse;
  final View view;

  ClickConfirmListener(NativeResponseImpl paramNativeResponseImpl, View paramView)
  {
    this.nativeResponse = paramNativeResponseImpl;
    this.view = paramView;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    try
    {
      LogUtil.debug("click confirmed!");
      // The application context is passed on, rather than the view's own context.
      NativeResponseImpl.followClick(this.nativeResponse, this.view.getContext().getApplicationContext());
      this.nativeResponse.onClickConfirmed();
      return;
    }
    catch (Exception localException)
    {
      LogUtil.error(localException);
    }
  }
}
