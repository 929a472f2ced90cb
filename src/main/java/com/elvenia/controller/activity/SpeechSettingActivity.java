/*
 * Builds a settings screen whose switch value is kept under "speech_recognition" in shared
 * preferences. Each toggle also sends that value through FunctionCommandCtl.setSeatHeaterState,
 * and two tappable rows send other FunctionCommandCtl commands. The rest of the setup draws
 * press-state circles behind two icons and tints a third, picking colors by dark or night mode.
 */
package com.elvenia.controller.activity;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import theme.ThemeUtil;
import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.view.ItemSwitchLayout;

public class SpeechSettingActivity extends BaseActivity{

    public MyApplication app;
    public ItemSwitchLayout speechSwitch;
    public LinearLayout container;
    public RelativeLayout helpLayout;
    public ImageView micIcon;

    public RelativeLayout actionLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_speech_setting);
        TitleBarHelper.setTitleRes(app, this, R.string.speech_setting, true);
        initViews();

    }

    private void initViews() {

        // Defaults to false, so the switch starts off until a value has been stored. The cast
        // matches the boolean written by the listener.
        Boolean check = (Boolean) SharedPreferencesUtil.getInstance().get("speech_recognition", false);
        speechSwitch = (ItemSwitchLayout) findViewById(R.id.speech_switch);
        // The saved state is applied before the listener is attached, so this initial set cannot
        // reach the listener and send a command.
        speechSwitch.setSwitchChecked(check);
        speechSwitch.setStateListener(new ItemSwitchLayout.StateListener() {
            @Override
            public void onStateChanged(boolean on) {
                // Each toggle writes the preference first and then sends the command, so the
                // stored value follows the switch even if the command has no effect.
                SharedPreferencesUtil.getInstance().put("speech_recognition", on);
                FunctionCommandCtl.setSeatHeaterState(on);
            }
        });
        container = (LinearLayout) findViewById(R.id.liner_are_area);
        helpLayout = (RelativeLayout) findViewById(R.id.relative_descaling_help);
        // Tapping this row calls FunctionCommandCtl.startDescalingCycle.
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FunctionCommandCtl.startDescalingCycle();
            }
        });

        ImageView helpIcon = (ImageView) findViewById(R.id.imageview_help);
        // A 30 by 30 shape with corner radius 15, half its size, is drawn as a circle. This one is
        // the pressed look.
        GradientDrawable shapeDrawable1 = new GradientDrawable();
        int colorRes = (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode())? R.color.button_action_bg_selected_color : R.color.btn_btn_default_light;
        shapeDrawable1.setColor(getColor(colorRes));
        shapeDrawable1.setCornerRadius(15);
        shapeDrawable1.setSize(30, 30);
        GradientDrawable shapeDrawable2 = new GradientDrawable();
        // The idle circle uses btn_btn_default_light in dark or night mode, and otherwise the
        // color resource given here by number.
        colorRes = (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode())? R.color.btn_btn_default_light : 2131099757;
        shapeDrawable2.setColor(getColor(colorRes));
        shapeDrawable2.setCornerRadius(15);
        shapeDrawable2.setSize(30, 30);
        StateListDrawable stateListDrawable2 = new StateListDrawable();
        // The pressed state is added first. The negated attribute matches "not pressed", so each
        // touch state has its own circle.
        stateListDrawable2.addState(new int[]{android.R.attr.state_pressed}, shapeDrawable1);
        stateListDrawable2.addState(new int[]{-android.R.attr.state_pressed}, shapeDrawable2);
        helpIcon.setImageDrawable(stateListDrawable2);


        actionLayout = (RelativeLayout) findViewById(R.id.button_dry_command);
        // Tapping this row calls FunctionCommandCtl.startSeatWarm.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionCommandCtl.startSeatWarm();
            }
        });
        ImageView actionIcon = (ImageView) findViewById(R.id.imagview_action);
        GradientDrawable shapeDrawable3 = new GradientDrawable();
        colorRes = (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode())? R.color.button_action_bg_selected_color : R.color.btn_btn_default_light;
        shapeDrawable3.setColor(getColor(colorRes));
        shapeDrawable3.setCornerRadius(15);
        shapeDrawable3.setSize(30, 30);
        GradientDrawable shapeDrawable4 = new GradientDrawable();
        // This choice tests only isDarkMode. With night mode alone it takes app.themeColor rather
        // than the default light color.
        shapeDrawable4.setColor(ThemeUtil.isDarkMode() ? getColor(R.color.btn_btn_default_light) : app.themeColor);
        shapeDrawable4.setCornerRadius(15);
        shapeDrawable4.setSize(30, 30);
        StateListDrawable stateListDrawable4 = new StateListDrawable();
        stateListDrawable4.addState(new int[]{android.R.attr.state_pressed}, shapeDrawable3);
        stateListDrawable4.addState(new int[]{-android.R.attr.state_pressed}, shapeDrawable4);
        actionIcon.setImageDrawable(stateListDrawable4);



        micIcon = (ImageView) findViewById(R.id.imageview_mic);
        colorRes = (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode())? R.color.btn_btn_default_light : 2131099757;
        // The mic tint uses the same color pair as the idle help circle.
        micIcon.setColorFilter(getColor(colorRes));

    }
}
