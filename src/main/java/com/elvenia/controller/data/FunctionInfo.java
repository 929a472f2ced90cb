package com.elvenia.controller.data;

/**
 * One tile of the main screen: its function key, icon, label and whether it shows as on.
 */
public class FunctionInfo {
    public String key;
    public int imageId;
    public int textId;
    public boolean isSelected;

    public FunctionInfo(String key, int imageId, int textId, boolean isSelected) {
        this.key = key;
        this.imageId = imageId;
        this.textId = textId;
        this.isSelected = isSelected;
    }

    public String getKey() {
        return key;
    }

    public int getTextId() {
        return textId;
    }

    public boolean getIsSelected() {
        return isSelected;
    }
}
