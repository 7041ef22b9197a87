package com.baidu.mobad.feeds.remote;

/**
 * 原生广告处理错误时的错误码
 */
public enum NativeErrorCode {
	/**
	 * 未知错误
	 */
	UNKNOWN,
	/**
	 * 原生广告获取失败
	 */
	LOAD_AD_FAILED,
	/**
	 * 内部错误
	 */
	INTERNAL_ERROR,
	/**
	 * ad config配置错误
	 */
	CONFIG_ERROR;
}
