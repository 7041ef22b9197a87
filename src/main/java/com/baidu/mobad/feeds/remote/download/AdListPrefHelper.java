/*
 * Stores ad JSON strings in the private SharedPreferences file "__sdk_remote_adlist", one string
 * per key, and reads them back as JSONObject values; getAdFromPkg looks up the key it is given, so
 * it finds what saveJson stored under the same key.
 */
package com.baidu.mobad.feeds.remote.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mobad.feeds.remote.util.LogUtil;

import org.json.JSONObject;

public class AdListPrefHelper {

    public static void saveJson(Context context, String key, String adJson) {

        try {
            // A null or empty key writes nothing, and any other failure is logged rather than
            // thrown.
            if (key == null || "".equals(key)) {
                return;
            }
            LogUtil.log("AdListPrefHelper.getAdList:保存：" + key + ":adJson" + adJson);
            SharedPreferences prefs = context.getSharedPreferences("__sdk_remote_adlist", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, adJson);
            editor.commit();
        } catch (Exception e) {
            LogUtil.log("PrefsHelper", e.toString());
        }
    }

    public static JSONObject getAdFromPkg(Context context, String pkg) {
        SharedPreferences prefs = context.getSharedPreferences("__sdk_remote_adlist", Context.MODE_PRIVATE);
        JSONObject result = null;
        // A missing key yields "{}", and unparsable text also falls back to an empty object, so
        // callers never get null.
        String adJson = prefs.getString(pkg, "{}");
        try {
            result = new JSONObject(adJson);
        } catch (Exception e) {
            result = new JSONObject();
        }

        return result;
    }
}
