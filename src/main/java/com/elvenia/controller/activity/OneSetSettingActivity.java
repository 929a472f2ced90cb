/*
 * Settings panel of circular seek bars and image buttons that send commands to the device through
 * MyApplication. onCreate chooses one of two layouts from app.isSpecialMode(); only the special
 * one also gets the eco button and a fourth seek bar. Each seek-bar change sends
 * buildCommand(code, progress), with the code chosen by the bar's view id. The bottom buttons
 * either toggle bits of selectedState and send it with code 0x15, or send a 0x00/0x00 command and
 * close the screen. Setup reads app.deviceConfig and app.deviceState.getConfig(), so both must be
 * available before this screen opens.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LayoutUtil;
import com.elvenia.controller.view.CircleIndexSeekBar;
import com.elvenia.controller.view.CustomImageButton;
import app.dialog.TitleBarHelper;

public class OneSetSettingActivity extends Activity {
    private Context context;
    private MyApplication app = null;
    private boolean isSpecialMode;
    CustomImageButton firstButton, secondButton, thirdButton;
    private CircleIndexSeekBar seekBarFirst, seekBarThird, seekBarSecond, seekBarFourth;

    /**
     * Returns LayoutUtil.scaleHeight of 750 design units, using the context field. That field is
     * assigned in onCreate before any init method runs.
     */
    private int computeBarHeight(Context context) {
        return LayoutUtil.scaleHeight(this.context, 750);
    }


    private void initTopButtons() {
        CustomImageButton warmthButton = (CustomImageButton) findViewById(R.id.btn_buttonTop2);
        warmthButton.setText(R.string.warmIndex);
        warmthButton.setImageResource(R.drawable.farfashion);
        warmthButton.setImageSize(this, 55, 55);
        warmthButton.setTextColor(getResources().getColor(R.color.grey_color_dark));
        CustomImageButton temperatureButton = (CustomImageButton) findViewById(R.id.btn_buttonTop1);
        temperatureButton.setImageResource(R.drawable.temperature_icon);
        temperatureButton.setImageSize(this, 55, 55);
        temperatureButton.setText(R.string.temperature);
        temperatureButton.setTextColor(getResources().getColor(R.color.grey_color_dark));
        CustomImageButton dryingButton = (CustomImageButton) findViewById(R.id.btn_Dryingpterature);
        dryingButton.setText(R.string.drying);
        dryingButton.setImageResource(R.drawable.drying_icon);
        dryingButton.setImageSize(this, 55, 55);
        dryingButton.setTextColor(getResources().getColor(R.color.grey_color_dark));
    }

    /**
     * Every seek bar gets the same scaled size, 88 design units wide and computeBarHeight tall.
     * The view must already have layout params from inflation.
     */
    private void sizeSeekBar(CircleIndexSeekBar seekBar) {
        ViewGroup.LayoutParams layoutParams = seekBar.getLayoutParams();
        layoutParams.width = LayoutUtil.scaleWidth(context, 88);
        layoutParams.height = computeBarHeight(context);
        seekBar.setLayoutParams(layoutParams);
    }

    /**
     * Progress is restored from deviceConfig: wash flow on sb_farfashionValue, wash position on
     * sb_sprayValue and wash temperature on sb_temperatureValue.
     */
    private void initSeekBars() {
        seekBarFirst = (CircleIndexSeekBar) findViewById(R.id.sb_farfashionValue);
        seekBarSecond = (CircleIndexSeekBar) findViewById(R.id.sb_sprayValue);
        seekBarThird = (CircleIndexSeekBar) findViewById(R.id.sb_temperatureValue);
        seekBarFirst.setOnSeekBarChangeListener(seekBarListener);
        seekBarSecond.setOnSeekBarChangeListener(seekBarListener);
        seekBarThird.setOnSeekBarChangeListener(seekBarListener);
        sizeSeekBar(seekBarFirst);
        sizeSeekBar(seekBarSecond);
        sizeSeekBar(seekBarThird);
        // The first two bars range 0 to 4 and the third 0 to 5. Progress is sent as a single byte,
        // so these ranges fit.
        seekBarFirst.setMax(4);
        seekBarSecond.setMax(4);
        seekBarThird.setMax(5);
        seekBarFirst.setProgress(app.deviceConfig.getWashFlow());
        seekBarSecond.setProgress(app.deviceConfig.getWashPosition());
        seekBarThird.setProgress(app.deviceConfig.getWashTemperature());

    }

    /**
     * Runs only for the special layout, so seekBarFourth stays null otherwise.
     */
    private void initFourthSeekBar() {
        seekBarFourth = (CircleIndexSeekBar) findViewById(R.id.sb_Smartpterature);
        sizeSeekBar(seekBarFourth);
        seekBarFourth.setMax(5);
        seekBarFourth.setProgress(app.deviceConfig.getSeatTemperature());
        seekBarFourth.setOnSeekBarChangeListener(seekBarListener);
    }

    private void initSingleButton() {
        CustomImageButton ecoButton = (CustomImageButton) findViewById(R.id.btn_otherButton);
        ecoButton.setText(R.string.flag);
        ecoButton.setImageResource(R.drawable.eco);
        ecoButton.setImageSize(this, 55, 55);
        ecoButton.setTextColor(getResources().getColor(R.color.grey_color_dark));

    }

    private void initBottomButtons() {
        firstButton = (CustomImageButton) findViewById(R.id.btn_LeftBottomButton);
        secondButton = (CustomImageButton) findViewById(R.id.btn_MiddleBottomButton);
        thirdButton = (CustomImageButton) findViewById(R.id.btn_rightBottomButton);

        firstButton.setText(R.string.farFashion);
        firstButton.setImageResource(R.drawable.far_fashion_button);
        firstButton.setImageSize(this, 128, 128);
        firstButton.setTextColor(getResources().getColor(R.color.grey_color_dark));
        LayoutUtil.setViewSize((Activity) context, firstButton, 239, 190);
        secondButton.setText(R.string.environ);
        secondButton.setImageResource(R.drawable.environment_button);
        secondButton.setImageSize(this, 128, 128);
        secondButton.setTextColor(getResources().getColor(R.color.grey_color_dark));
        LayoutUtil.setViewSize((Activity) context, secondButton, 239, 190);
        thirdButton.setText(R.string.closeAll);
        thirdButton.setImageResource(R.drawable.eco_select);
        thirdButton.setImageSize(this, 128, 128);
        thirdButton.setTextColor(getResources().getColor(R.color.grey_color_dark));
        LayoutUtil.setViewSize((Activity) context, thirdButton, 239, 190);
        // deviceState must be non-null here. Without toggle support, the left and right buttons
        // are blanked and the middle one becomes the close-all button, which matches the early
        // branch in onButtonClick.
        if (!app.deviceState.getConfig().supportsToggle()) {
            firstButton.setImageResource(0);
            secondButton.setImageResource(R.drawable.eco_select);
            secondButton.setText(R.string.closeAll);
            thirdButton.setImageResource(0);
            firstButton.setText("");
            thirdButton.setText("");
        }
    }

    /**
     * Holds values 0 to 3; bit 0 belongs to the left button and bit 1 to the middle button. The
     * same value is sent with code 0x15 and stored with setMassageMode.
     */
    private int selectedState = 0; /*bit0：左按钮，bit1：中按钮*/

    public void onButtonClick(View v) {
        switch (((CustomImageButton) v).getId()) {
            case R.id.btn_LeftBottomButton:
                // Example: starting from 0, a left tap gives 1 and the select image; a middle tap
                // then gives 3; another left tap gives 2 and the normal image.
                selectedState ^= 0x01;
                if (selectedState == 0 || selectedState == 2)
                    firstButton.setImageResource(R.drawable.far_fashion_button_normal);
                else
                    firstButton.setImageResource(R.drawable.far_fashion_button_select);
                byte[] bs = app.buildCommand((byte) 0x15, (byte) selectedState);
                app.sendBytes(bs);
                app.deviceConfig.setMassageMode(selectedState);
                break;

            case R.id.btn_MiddleBottomButton:
                // Without toggle support, the middle button acts as close-all. It sends 0x00/0x00
                // and closes the screen, leaving selectedState and deviceConfig untouched.
                if (!app.deviceState.getConfig().supportsToggle()) {
                    bs = app.buildCommand((byte) 0x00, (byte) 0x00);
                    app.sendBytes(bs);
                    finish();
                    return;
                }
                selectedState ^= 0x02;
                // States 0 and 1 mean bit 1 is clear and get the s1 image; states 2 and 3 get the
                // s0 image.
                if (selectedState == 0 || selectedState == 1)
                    secondButton.setImageResource(R.drawable.ic_script_trans_h32_s1_flag);
                else
                    secondButton.setImageResource(R.drawable.ic_script_trans_h32_s0_flag);
                bs = app.buildCommand((byte) 0x15, (byte) selectedState);
                app.sendBytes(bs);
                app.deviceConfig.setMassageMode(selectedState);
                break;
            case R.id.btn_rightBottomButton:
                // Clears both bits and stores 0 before closing, so deviceConfig shows no mode
                // active.
                selectedState = 0;/*关闭全部开关*/
                bs = app.buildCommand((byte) 0x00, (byte) 0x00);
                app.sendBytes(bs);
                app.deviceConfig.setMassageMode(selectedState);
                finish();/*退出设置*/
                break;
            default:
                break;
        }
    }

    private CircleIndexSeekBar.OnProgressChangeListener seekBarListener = new CircleIndexSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(CircleIndexSeekBar seekBar, int progress) {
            byte masterCode = 0;
            Log.e("xx", "onProgressChange");

            // The command code comes from the bar's view id, and a bar with an unknown id sends
            // nothing. Example: sb_temperatureValue moved to 3 sends buildCommand(0x16, 3).
            switch (seekBar.getId()) {
                case R.id.sb_temperatureValue:
                    masterCode = (byte) 0x16;
                    break;
                case R.id.sb_sprayValue:
                    masterCode = (byte) 0x36;
                    break;
                case R.id.sb_farfashionValue:
                    masterCode = (byte) 0x46;
                    break;
                case R.id.sb_Smartpterature:
                    masterCode = (byte) 0x06;
                    break;
                default:
                    return;
            }
            byte[] bs;
            bs = app.buildCommand(masterCode, (byte) progress);
            app.sendBytes(bs);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        app = (MyApplication) getApplication();

        // Read once at creation. The layout does not change if the connection state changes while
        // this screen is open.
        isSpecialMode = app.isSpecialMode();
        if (!isSpecialMode) {
            setContentView(R.layout.layout_oneset_setting);
        } else {
            // Only this path initializes the eco button and the fourth seek bar, so it must run
            // after setContentView has inflated the special layout.
            setContentView(R.layout.layout_special_oneset_setting);
            initSingleButton();
            initFourthSeekBar();
        }
        TitleBarHelper.setTitleRes(app, this, R.string.setting, true);
        // Runs for both layouts, so each layout must contain the top buttons, the three seek bars
        // and the three bottom buttons looked up by id.
        initTopButtons();
        initSeekBars();

        initBottomButtons();
    }

}
