package com.baidu.mobad.feeds.remote;

import android.view.View;

import java.util.Map;

import org.json.JSONObject;

/**
 * 原生广告数据
 */
public interface NativeResponse {
	/**
	 * 下载App类广告的App包名
	 */
	public String getAppPackage();

	/**
	 * 广告标题
	 */
	public String getTitle();

	/**
	 * 广告描述
	 */
	public String getDesc();

	/**
	 * 广告图标的url
	 */
	public String getIconUrl();

	/**
	 * 返回广告主图url地址
	 */
	public String getImageUrl();

	/**
	 * 多图广告的图片url字符串
	 */
	public String getMultiPics();

	/**
	 * 以JSON对象返回广告数据
	 */
	public JSONObject toJson();

	/**
	 * 获取额外参数
	 */
	public Map<String, String> getExtras();

	/**
	 * 对广告进行点击操作
	 */
	public void handleClick(View view);

	/**
	 * 该下载类实体的大小
	 */
	public long getAppSize();

	/**
	 * 这次请求的广告是否是下载类广告
	 */
	public boolean isDownloadApp();
	
	/**
	 * 记录广告曝光
	 */
	public void recordImpression(View view);

}
