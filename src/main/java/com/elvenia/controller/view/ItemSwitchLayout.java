/*
 * Inflates a title-and-switch row into itself, takes the title text and divider visibility from
 * XML attributes, and forwards switch changes to a StateListener. settingChecked is raised only
 * around the setChecked call in setSwitchChecked, so the change callback that call triggers is
 * dropped, while flips by the user reach the listener.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.elvenia.controller.R;

/**
 * 列表项: [title ... switch] (layout item_switch). Only a user's flip of the switch reaches the
 * listener; setSwitchChecked does not.
 */
public class ItemSwitchLayout extends RelativeLayout {
    public interface StateListener {
        void onStateChanged(boolean state);
    }

    public TextView titleText;
    public SwitchCompat switchView;
    public StateListener listener;
    /**
     * True only inside setSwitchChecked; the change callback reads it.
     */
    public boolean settingChecked = false;

    public ItemSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_switch, this);
        titleText = findViewById(R.id.item_switch_text);
        switchView = findViewById(R.id.item_switch);
        View divider = findViewById(R.id.item_divide);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemSwitchLayout);
        titleText.setText(typedArray.getString(R.styleable.ItemSwitchLayout_item_switch_text));
        // The divider stays hidden unless show_item_divide is set to true.
        divider.setVisibility(typedArray.getBoolean(R.styleable.ItemSwitchLayout_show_item_divide, false) ? View.VISIBLE : View.GONE);
        typedArray.recycle();
        switchView.setOnCheckedChangeListener((button, checked) -> {
            // A change made before any listener is set is not reported later.
            if (!settingChecked && listener != null) {
                listener.onStateChanged(checked);
            }
        });
    }

    public void setSwitchChecked(boolean checked) {
        settingChecked = true;
        // setChecked fires the change callback synchronously when the state differs, so the flag
        // must be set before this call and cleared after it; setting the value the switch already
        // has fires nothing.
        switchView.setChecked(checked);
        settingChecked = false;
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }
}
