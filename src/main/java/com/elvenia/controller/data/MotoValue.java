/*
 * Carries one adjustable value for a list row: a title, a lookup key, the current int and the
 * listener that reacts when the AmountView amount changes.
 */
package com.elvenia.controller.data;

import com.elvenia.controller.view.AmountView;

/**
 * 每个值相关信息的 Bean，包含标题、键、值和监听器
 */
public class MotoValue {

    private String title;
    private String key;
    private int value;
    /**
     * The listener is public and also has accessors, so callers may assign it directly; both
     * routes write the same field.
     */
    public AmountView.OnAmountChangeListener listener;

    public String getKey() {
        return key;
    }

    public AmountView.OnAmountChangeListener getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public int getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListener(AmountView.OnAmountChangeListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
