package com.gartetro.common.data;

/**
 * The "data" object of the app version reply (meta/appVersionInfo): the newest version's number
 * (compared with the installed versionCode), its name, where to download it and its release
 * notes in Chinese (content) and in other languages (contentEn).
 */
public class CheckUpdateBean {
    private String versionNo;
    private String versionName;
    private String downloadUrl;
    private String content;
    private String contentEn;

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentEn() {
        return contentEn;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }
}
