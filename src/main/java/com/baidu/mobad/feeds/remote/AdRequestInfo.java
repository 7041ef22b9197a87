/*
 * Holds the settings for one ad request in mutable fields that start with defaults, and sends the
 * request. requestAd passes this object and a fixed endpoint to AdManager.createAdReqURL. It then
 * fetches the resulting URL through HashUtil.requestUrl and returns that call's String result.
 */
package com.baidu.mobad.feeds.remote;

import android.content.Context;

import com.baidu.mobad.feeds.remote.util.HashUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class AdRequestInfo
{
  /**
   * appName, keyword, pageUrl, clickUrl, title and sessionId start as empty strings, not null.
   * clickUrl and title have getters but no setters here, so they stay empty.
   */
  private String appName = "";
  private int sourceType = 2;
  /**
   * adCount, adType, width, height and timeout stay 0 until their setters run.
   */
  private int adCount;
  private int adType;
  private String deliveryTypes = "LP,DL";
  /**
   * setExtras replaces this map, so passing null makes getExtras return null. getExtras returns
   * the field itself, so changes a caller makes to it affect this request.
   */
  private Map<String, String> extras = new HashMap();
  private String keyword = "";
  private String pageUrl = "";
  private String clickUrl = "";
  private String title = "";
  /**
   * Set once when the object is built, not when requestAd runs, and it has no setter.
   */
  private long createTime = System.currentTimeMillis();
  private int width;
  private int height;
  /**
   * testMode has no getter or setter in this class.
   */
  private boolean testMode = false;
  private String sessionId = "";
  private int timeout;
  private int pageSize = 15;

  public int getAdType()
  {
    return this.adType;
  }

  protected String requestAd(Context context)
    throws IOException
  {
    // The URL is built at call time, so every setter must run before requestAd. A failed request
    // throws IOException to the caller.
    return HashUtil.requestUrl(context, AdManager.createAdReqURL(context, "https://mobads.baidu.com/cpro/ui/mads.php", this));
  }

  public void setAdType(int adType)
  {
    this.adType = adType;
  }

  public void setDeliveryTypes(String deliveryTypes)
  {
    this.deliveryTypes = deliveryTypes;
  }

  public void setExtras(Map<String, String> extras)
  {
    this.extras = extras;
  }

  public int getAdCount()
  {
    return this.adCount;
  }

  public void setAdCount(int adCount)
  {
    this.adCount = adCount;
  }

  public void setKeyword(String keyword)
  {
    this.keyword = keyword;
  }

  public String getDeliveryTypes()
  {
    return this.deliveryTypes;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public void setPageUrl(String pageUrl)
  {
    this.pageUrl = pageUrl;
  }

  public String getKeyword()
  {
    return this.keyword;
  }

  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  public void setAppName(String appName)
  {
    this.appName = appName;
  }

  public int getWidth()
  {
    return this.width;
  }

  public void setHeight(int height)
  {
    this.height = height;
  }

  public void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }

  public int getTimeout()
  {
    return this.timeout;
  }

  public void setSourceType(int sourceType)
  {
    this.sourceType = sourceType;
  }

  public String getPageUrl()
  {
    return this.pageUrl;
  }

  public void setPageSize(int pageSize)
  {
    this.pageSize = pageSize;
  }

  public String getClickUrl()
  {
    return this.clickUrl;
  }

  public String getTitle()
  {
    return this.title;
  }

  public long getCreateTime()
  {
    return this.createTime;
  }

  public int getHeight()
  {
    return this.height;
  }

  public String getAppName()
  {
    return this.appName;
  }

  public int getSourceType()
  {
    return this.sourceType;
  }

  public String getSessionId()
  {
    return this.sessionId;
  }

  public int getPageSize()
  {
    return this.pageSize;
  }

  public Map<String, String> getExtras()
  {
    return this.extras;
  }
}
