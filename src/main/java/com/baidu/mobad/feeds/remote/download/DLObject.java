/*
 * Mutable record of one ad download's metadata and progress, with plain getters and setters and a
 * copy constructor. Every field starts at a non-null default: strings are empty, groupId, adid and
 * contentLength are -1, and the other numbers are 0.
 */
package com.baidu.mobad.feeds.remote.download;

public class DLObject {
    /**
     * -1 is the value groupId, adid and contentLength hold before any setter runs; contentLength
     * -1 matches the default DLPrefsHelper.getNotCompleteUrl reports when no length was stored.
     */
    private int groupId = -1;
    private String pkg = "";
    private String iconPath = "";
    private String status = "";
    private int progress = 0;
    private String url = "";
    private long contentLength = -1;
    private String title = "";
    private String name = "";
    private String description = "";
    private int adid = -1;
    /**
     * When stored in a download entry, a dlWay of 1 is what DLPrefsHelper.getNotCompletePkg holds
     * back off wifi.
     */
    private int dlWay = 0;
    private int dlCnt = 0;
    private String qk = "";

    public int getAdid() {
        return adid;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getDescription() {
        return description;
    }

    public int getDlCnt() {
        return dlCnt;
    }

    public int getDlWay() {
        return dlWay;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getName() {
        return name;
    }

    public String getPkg() {
        return pkg;
    }

    public int getProgress() {
        return progress;
    }

    public String getQk() {
        return qk;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAdid(int adid) {
        this.adid = adid;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDlCnt(int dlcnt) {
        this.dlCnt = dlcnt;
    }

    public void setDlWay(int dlWay) {
        this.dlWay = dlWay;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Setters store the argument unchecked, so a null passed here replaces the empty-string
     * default and getPkg then returns null.
     */
    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setQk(String qk) {
        this.qk = qk;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Copies every field one by one. Strings are shared, which is harmless because String is
     * immutable. A null obj leaves every declared default in place.
     */
    public DLObject(DLObject obj) {
        if (obj == null) {
            return;
        }
        this.groupId = obj.groupId;
        this.pkg = obj.pkg;
        this.iconPath = obj.iconPath;
        this.status = obj.status;
        this.progress = obj.progress;
        this.url = obj.url;
        this.contentLength = obj.contentLength;
        this.title = obj.title;
        this.name = obj.name;
        this.description = obj.description;
        this.adid = obj.adid;
        this.dlWay = obj.dlWay;
        this.dlCnt = obj.dlCnt;
        this.qk = obj.qk;
    }

    /**
     * Leaves every field at its declared default, the same state the copy constructor gives for a
     * null argument.
     */
    public DLObject() {

    }
}
