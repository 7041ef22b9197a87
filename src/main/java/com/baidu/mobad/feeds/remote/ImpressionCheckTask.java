/*
 * Timer task that the response's impressionTimer runs repeatedly to decide whether an ad view
 * counts as seen. Each run samples VisibilityChecker.getViewState and updates counters kept on
 * NativeResponseImpl: impressionChecked, checkCount, continuousShowCount and viewState. Once
 * impressionChecked is true, later runs do nothing.
 */
package com.baidu.mobad.feeds.remote;

import android.view.View;

import com.baidu.mobad.feeds.remote.util.LogUtil;

import java.util.TimerTask;

class ImpressionCheckTask extends TimerTask
{
  final NativeResponseImpl nativeResponse;
  final View view;

  ImpressionCheckTask(NativeResponseImpl nativeResponse, View view)
  {
    this.nativeResponse = nativeResponse;
    this.view = view;
  }

  @Override
  public void run()
  {
    try
    {
      if (!this.nativeResponse.impressionChecked)
      {
        // Give up after 20 checks without a confirmed impression
        if (this.nativeResponse.checkCount >= 20)
        {
          // Cancelling the timer stops future runs, and the flag makes any run already under way
          // return without work.
          this.nativeResponse.impressionTimer.cancel();
          this.nativeResponse.impressionChecked = true;
          // This timeout case reports with both flags false. The error path below passes true as
          // the second flag, and ImpressionSendTask passes true as the first.
          this.nativeResponse.sendExtraMonit(false, false);
          return;
        }
        // checkCount rises before each sample. Starting from 0, runs 1 to 20 take samples and run
        // 21 gives up.
        this.nativeResponse.checkCount++;
        this.nativeResponse.viewState = VisibilityChecker.getViewState(this.view);
        LogUtil.debug("recordImpression, in timertask. State = " + this.nativeResponse.viewState + "; checkSum= " + this.nativeResponse.checkCount + ";numOfContiniousShow lasttime=" + this.nativeResponse.continuousShowCount);
        if (this.nativeResponse.viewState == VisibilityChecker.ON_SCREEN)
        {
          // The view must be visible on two checks in a row
          this.nativeResponse.continuousShowCount++;
          if (this.nativeResponse.continuousShowCount >= 2)
          {
            this.nativeResponse.impressionTimer.cancel();
            this.nativeResponse.impressionChecked = true;
            this.nativeResponse.sendImpression();
          }
        }
        else
        {
          // Any off-screen sample resets the streak. So on, off, on gives no impression, while on,
          // on sends one.
          this.nativeResponse.continuousShowCount = 0;
        }
      }
    }
    catch (Exception localException)
    {
      // Any exception ends the checks for good and reports with the second flag true. An error
      // while doing that is only logged.
      LogUtil.debug(localException);
      try
      {
        this.nativeResponse.impressionTimer.cancel();
        this.nativeResponse.impressionChecked = true;
        this.nativeResponse.sendExtraMonit(false, true);
      }
      catch (Exception localException2)
      {
        LogUtil.debug(localException2);
      }
    }
  }
}
