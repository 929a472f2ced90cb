/*
 * Mutable bean with one field, getter and setter per row property. A new instance has a null key,
 * title and summary, state false and type 0.
 */
package com.elvenia.controller.data;

/**
 * One settings row: its key, title, switch state, summary text and row type (the row kinds of
 * SettingsAdapter, 0..4).
 */
public class FunctionSettingInfo {
    private String key;
    private String title;
    private boolean state;
    private String summary;
    private int type;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getType() {
        return type;
    }

    /**
     * The value is stored as given; nothing here holds it to the 0..4 range.
     */
    public void setType(int type) {
        this.type = type;
    }
}
