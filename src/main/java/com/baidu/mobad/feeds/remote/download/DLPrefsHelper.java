/*
 * Keeps per-key download records inside one JSON object stored under "pkgs" in the private
 * preferences file "__sdk_remote_dl". Each write parses that whole object, changes or creates the
 * entry for one key, and commits the full string back. Each read parses it afresh, so returned
 * objects are detached and changing them persists nothing. getNotCompletePkg and getNotCompleteUrl
 * list the entries whose "dl" is not 2, 3 or 5.
 */
package com.baidu.mobad.feeds.remote.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mobad.feeds.remote.AdManager;
import com.baidu.mobad.feeds.remote.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DLPrefsHelper {

	int counter = 0;
	
	
	public static void saveDownloadStatus(Context context, String key, int dl, int adid, String url, 
			String oriName, String title, long contentLength, boolean autoOpen, boolean popNotif, int dlWay, int dlCnt,
			boolean bdl, int cancelState, int canDelete) {
		
		try {
			if (key == null || "".equals(key)) {
				return;
			}
			
			SharedPreferences prefs = context.getSharedPreferences("__sdk_remote_dl", Context.MODE_PRIVATE);
			JSONObject pageJson = new JSONObject(prefs.getString("pkgs", "{}"));
			
			JSONObject savePage;
			// An existing entry is updated in place, so fields this call does not set, such as
			// those written by saveAkey, survive.
			if(pageJson.has(key)) {
				savePage = pageJson.getJSONObject(key);
			} else {
				savePage = new JSONObject();
			}
			
			savePage.put("dl", dl);
			savePage.put("is", 0);
			savePage.put("adid", adid);
			savePage.put("url", url);
			savePage.put("name", oriName);
			savePage.put("title", title);
			savePage.put("dlTunnel", 3);
			savePage.put("autoOpen", autoOpen);
			savePage.put("popNotif", popNotif);
			savePage.put("dlWay", dlWay);
			// ts is set on the first save for a key and kept afterwards, so dlTime is the time
			// since that first save: the first call stores ts = now and dlTime about 0, and a call
			// 5000 ms later keeps ts and stores dlTime about 5000.
			long ts = savePage.optLong("ts", System.currentTimeMillis());
			savePage.put("ts", ts);
			savePage.put("dlCnt", dlCnt);
			savePage.put("dlTime", System.currentTimeMillis() - ts);
			// A non-positive length is not written, so a length stored earlier stays when a later
			// call passes -1 or 0.
			if (contentLength > 0) {
				savePage.put("contentLength", contentLength);	
			}
			savePage.put("bdl", bdl);
			savePage.put("cancelState", cancelState);
			savePage.put("canDelete", canDelete);
			
			
			pageJson.put(key, savePage);
			
			LogUtil.log("DLPrefsHelper.saveDownloadStatus savePage:" + savePage, 
					"contentLength:" + contentLength);
						
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pkgs", pageJson.toString());
			editor.commit();
			
		} catch (Exception e) {
			LogUtil.log("PrefsHelper", e.toString());
		}
	}
	
	/**
	 * Returns the stored entry for key, or an empty object when the key is absent, maps to a
	 * non-object, or the stored text fails to parse.
	 */
	public static JSONObject getDownloadPrefs(Context context, String key) {
		
		SharedPreferences prefs = context.getSharedPreferences("__sdk_remote_dl",
				Context.MODE_PRIVATE);
		
		JSONObject result = new JSONObject();
		JSONObject pkgJson = null;
		
		try {			
			pkgJson = new JSONObject(prefs.getString("pkgs", "{}"));
			JSONObject savePage = pkgJson.optJSONObject(key);
			
			if (savePage != null) {
				result = savePage;
			}
			
		} catch (Exception e) {
			LogUtil.log("PrefsHelper ", e.getMessage());
		}

		return result;
	}

	
	public static JSONObject getAllPkgPref(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences("__sdk_remote_dl",
				Context.MODE_PRIVATE);
		
		JSONObject result = new JSONObject();
		JSONObject pkgJson = null;
		
		try {
			String strPref = prefs.getString("pkgs", "{}");
			pkgJson = new JSONObject(strPref);
			result = pkgJson;
		} catch (Exception e) {
			LogUtil.log("PrefsHelper", e.getMessage());
		}
		return result;
	}
	
	public static JSONArray getNotCompletePkg(Context context) {
		
		JSONArray result = new JSONArray();
	
		SharedPreferences prefs = context.getSharedPreferences("__sdk_remote_dl",
				Context.MODE_PRIVATE);
		
		try {
			JSONObject pkgJson = new JSONObject(prefs.getString("pkgs", "{}"));
			
			Iterator<String> pkgs = pkgJson.keys();
			while (pkgs.hasNext()) {
				// Each entry has its own try, so an entry that is not an object or lacks an int
				// "dl" is logged and left out while the rest are still checked.
				try {
					String pkg = pkgs.next();
					JSONObject page = (JSONObject) pkgJson.get(pkg);
					int nDL = page.getInt("dl");
					int dlway = page.optInt("dlWay", 0);
					// An entry is left out when dl is 2, 3 or 5, or when dlWay is 1 and
					// AdManager.getActiveType does not report "wifi"; for example, dl 1 with dlWay
					// 1 off wifi is skipped, while dl 1 with dlWay 0 is listed.
					if ((dlway == 1 && !AdManager.getActiveType(context).equals("wifi")) ||
							(nDL == 3) || (nDL == 5) || (nDL == 2)) {
						// do nothing
					} else {
						result.put(pkg);
					}
				} catch (Exception e) {
					LogUtil.log("PrefsHelper", e.getMessage());
				}
			}
		} catch (Exception e) {
			LogUtil.log("PrefsHelper.getNotCompletePkg", e.getMessage());
		}
		LogUtil.log("PrefsHelper.getNotCompletePkg:" + result);
		return result;
	}
	
	public static JSONArray getNotCompleteUrl(Context context) {
		
		JSONArray result = new JSONArray();
				
		SharedPreferences prefs = context.getSharedPreferences("__sdk_remote_dl",
				Context.MODE_PRIVATE);

		try {
			JSONObject pkgJson = new JSONObject(prefs.getString("pkgs", "{}"));

			Iterator<String> pkgs = pkgJson.keys();
			while (pkgs.hasNext()) {
				try {
					String pkg = pkgs.next();
					
					JSONObject page = (JSONObject) pkgJson.get(pkg);
					
					int nDL = page.getInt("dl");
					// Same dl filter as getNotCompletePkg but without the wifi check, so dlWay 1
					// entries are returned on any connection.
					if ((nDL == 3) || (nDL == 5) || (nDL == 2)) {

					} else {

						JSONObject jobj = new JSONObject();
						// get throws when adid, url, name or title is missing, which drops that
						// entry through the catch below; the later fields fall back to defaults,
						// with contentLength -1 when none was saved.
						jobj.put("adid", page.get("adid"));
						jobj.put("url", page.get("url"));
						jobj.put("name", page.get("name"));
						jobj.put("title", page.get("title"));
						jobj.put("pkg", pkg);
						jobj.put("autoOpen", page.optBoolean("autoOpen", false));
						jobj.put("popNotif", page.optBoolean("popNotif", false));
						jobj.put("dlWay", page.optInt("dlWay", 0));
						jobj.put("dlCnt", page.optInt("dlCnt", 0));
						jobj.put("bdl", page.optBoolean("bdl", false));
						jobj.put("contentLength", page.optLong("contentLength", -1));
						jobj.put("cancelState", page.optInt("cancelState", 0));
						jobj.put("canDelete", page.optInt("canDelete", 0));
						
						result.put(jobj);
					}
				} catch (Exception e) {
					LogUtil.log("PrefsHelper", e.getMessage());
				}
			}
		} catch (Exception e) {
			LogUtil.log("PrefsHelper", e.getMessage());
		}
		
		LogUtil.log("PrefsHelper.getNotCompleteUrl:" + result);
		
		return result;
	} 
	
	/**
	 * Merges the pairs of akey into the entry for key, creating the entry if absent; values are
	 * stored as strings even for fields saveDownloadStatus writes as numbers or booleans.
	 */
	public static void saveAkey(Context context, String key, HashMap<String, String> akey) {
		
		try {
			if (key == null || "".equals(key) || akey == null) {
				return;
			}
			
			SharedPreferences prefs = context.getSharedPreferences("__sdk_remote_dl", Context.MODE_PRIVATE);	
			JSONObject pageJson = new JSONObject(prefs.getString("pkgs", "{}"));
			
			JSONObject savePage;
			if(pageJson.has(key)) {
				savePage = pageJson.getJSONObject(key);
			} else {
				savePage = new JSONObject();
			}
			
			Set<String> keys = akey.keySet();
			Iterator<String> it = keys.iterator();
			// copy the given values into the stored entry of this key
			String tmpStr;
			String akVal;
			while (it.hasNext()) {
				tmpStr = it.next();
				akVal = akey.get(tmpStr);
				if (!savePage.optString(tmpStr, "not_exist").equals("not_exsit")) {
					savePage.put(tmpStr, akVal);
				}
			}
			pageJson.put(key, savePage);
						
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pkgs", pageJson.toString());
			editor.commit();

		} catch (Exception e) {
			LogUtil.log(e);
		}
	}

}
