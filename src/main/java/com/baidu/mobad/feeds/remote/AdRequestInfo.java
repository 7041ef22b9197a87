package com.baidu.mobad.feeds.remote;

import android.content.Context;

import com.baidu.mobad.feeds.remote.util.HashUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one ad request's parameters. Setters store values as given, with no checks, so null or
 * negative values are kept as they are.
 */
class AdRequestInfo
{
  private String appName = "";
  private int sourceType = 2;
  private int adCount;
  private int adType;
  /**
   * A comma-separated list of delivery types, used until setDeliveryTypes replaces it.
   */
  private String deliveryTypes = "LP,DL";
  private Map<String, String> extras = new HashMap();
  private String keyword = "";
  private String pageUrl = "";
  private String clickUrl = "";
  private String title = "";
  /**
   * Set when the object is built, not when requestAd runs, so a reused instance keeps its first
   * timestamp.
   */
  private long createTime = System.currentTimeMillis();
  private int width;
  private int height;
  private boolean testMode = false;
  private String sessionId = "";
  private int timeout;
  private int pageSize = 15;

  public int getAdType()
  {
    return this.adType;
  }

  /**
   * The URL is built from the fields as they stand at call time, so call this after all setters.
   * Network failures surface as IOException.
   */
  protected String requestAd(Context paramContext)
    throws IOException
  {
    return HashUtil.requestUrl(paramContext, AdManager.createAdReqURL(paramContext, "https://mobads.baidu.com/cpro/ui/mads.php", this));
  }

  public void setAdType(int paramInt)
  {
    this.adType = paramInt;
  }

  public void setDeliveryTypes(String paramString)
  {
    this.deliveryTypes = paramString;
  }

  public void setExtras(Map<String, String> paramMap)
  {
    // Keeps the caller's map itself, so later changes to that map show through getExtras.
    this.extras = paramMap;
  }

  public int getAdCount()
  {
    return this.adCount;
  }

  public void setAdCount(int paramInt)
  {
    this.adCount = paramInt;
  }

  public void setKeyword(String paramString)
  {
    this.keyword = paramString;
  }

  public String getDeliveryTypes()
  {
    return this.deliveryTypes;
  }

  public void setWidth(int paramInt)
  {
    this.width = paramInt;
  }

  public void setPageUrl(String paramString)
  {
    this.pageUrl = paramString;
  }

  public String getKeyword()
  {
    return this.keyword;
  }

  public void setTimeout(int paramInt)
  {
    this.timeout = paramInt;
  }

  public void setAppName(String paramString)
  {
    this.appName = paramString;
  }

  public int getWidth()
  {
    return this.width;
  }

  public void setHeight(int paramInt)
  {
    this.height = paramInt;
  }

  public void setSessionId(String paramString)
  {
    this.sessionId = paramString;
  }

  public int getTimeout()
  {
    return this.timeout;
  }

  public void setSourceType(int paramInt)
  {
    this.sourceType = paramInt;
  }

  public String getPageUrl()
  {
    return this.pageUrl;
  }

  public void setPageSize(int paramInt)
  {
    this.pageSize = paramInt;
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
