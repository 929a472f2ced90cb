/*
 * Carries one update-check result: a message code, an OTA type, the target parts, and the url,
 * version, change log and hash of the update.
 */
package com.elvenia.controller.data;

public class UsedData {

    /**
     * codeMsg and otaType start at 0 until set.
     */
    private int codeMsg;
    private int otaType;
    /**
     * parts starts null, unlike the strings below.
     */
    private String parts;
    /**
     * These four strings start empty rather than null, so they can be read without a null check
     * unless a setter stores null.
     */
    private String url = "";
    private String newVersion = "";
    private String updateLog = "";
    private String hash = "";

    public int getCodeMsg() {
        return codeMsg;
    }

    public String getHash() {
        return hash;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public int getOtaType() {
        return otaType;
    }

    public String getParts() {
        return parts;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getUrl() {
        return url;
    }

    public void setCodeMsg(int codeMsg) {
        this.codeMsg = codeMsg;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setOtaType(int otaType) {
        this.otaType = otaType;
    }

    public void setParts(String parts) {
        this.parts = parts;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
