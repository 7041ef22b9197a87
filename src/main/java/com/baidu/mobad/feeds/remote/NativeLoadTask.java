/*
 * Runnable that NetworkListenerForwarder posts to deliver loaded ads. The list travels in
 * Message.obj. A JSON summary goes in the bundle under p_jsonInfo, next to method = onNativeLoad,
 * and then nativeNetworkHandler.handleMessage is called.
 */
package com.baidu.mobad.feeds.remote;

import android.os.Bundle;
import android.os.Message;

import com.baidu.mobad.feeds.remote.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class NativeLoadTask
  implements Runnable
{
  final NetworkListenerForwarder listener;
  final List<NativeResponse> ads;

  NativeLoadTask(NetworkListenerForwarder listener, List<NativeResponse> ads)
  {
    this.listener = listener;
    this.ads = ads;
  }

  @Override
  public void run()
  {
    try
    {
      Message localMessage = new Message();
      Bundle localBundle = new Bundle();
      localBundle.putString("method", "onNativeLoad");
      localMessage.obj = this.ads;
      // A null or empty list sends the literal {} as p_jsonInfo and skips building the JSON.
      if ((this.ads == null) || (this.ads.size() == 0))
      {
        localBundle.putString("p_jsonInfo", "{}");
        localMessage.setData(localBundle);
        this.listener.nativeAd.nativeNetworkHandler.handleMessage(localMessage);
        return;
      }
      try
      {
        JSONObject localJSONObject = new JSONObject();
        JSONArray localJSONArray = new JSONArray();
        for (int i = 0; i < this.ads.size(); i++)
        {
          // Each ad's toJson becomes one array element under the key ad. For example, two ads give
          // an object holding ad with two elements.
          localJSONArray.put(this.ads.get(i).toJson());
        }
        localJSONObject.put("ad", localJSONArray);
        localBundle.putString("p_jsonInfo", localJSONObject.toString());
      }
      catch (Exception localException2)
      {
        // If any toJson or put call fails, p_jsonInfo is left unset. The message is still
        // delivered with the list in obj.
        LogUtil.debug(localException2);
      }
      localMessage.setData(localBundle);
      this.listener.nativeAd.nativeNetworkHandler.handleMessage(localMessage);
    }
    catch (Exception localException1)
    {
      LogUtil.debug(localException1);
    }
  }
}
