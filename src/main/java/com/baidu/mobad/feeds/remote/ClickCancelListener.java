/*
 * Handles the cancel button of a click-confirm dialog. It only dismisses the dialog, and the
 * stored response is not touched.
 */
package com.baidu.mobad.feeds.remote;

import android.content.DialogInterface;

class ClickCancelListener
  implements DialogInterface.OnClickListener
{
  final NativeResponseImpl nativeResponse;

  ClickCancelListener(NativeResponseImpl nativeResponse)
  {
    this.nativeResponse = nativeResponse;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
