/*
 * Drives the seat heating level from a knob fragment: a selected gear updates the on-screen label
 * and the shared toilet state, then goes to the device through FunctionCommandCtl. An automatic
 * temperature mode, saved under "auto_temp", locks the knob and turns knob clicks and reset into a
 * warning dialog. onResume offers that mode only when the current function reports auto-seat
 * support, and otherwise forces it off in memory. The "is_three_gear" intent extra switches the
 * knob to its three-gear type and caps the starting gear at 3.
 */
package com.elvenia.controller.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;

import dialog.ConfirmDialog;

public class SeatTempActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SeatTempActivity.class.getSimpleName();

    private MyApplication app;

    private FragmentManager fragmentManager = getFragmentManager();
    private KnobOperateNewFragment knobFragment;

    private TextView temperatureText;


    private ImageView seatIcon;
    private LinearLayout nextLayout;
    private LinearLayout homeButton;
    private LinearLayout resetButton;

    /**
     * Loaded from preferences in onCreate, set by the two mode buttons, and forced false in
     * onResume when auto seat is unsupported; it decides whether knob clicks and reset apply a
     * gear or show the warning.
     */
    private boolean autoTempEnabled = false;
    private LinearLayout autoTempOffButton;
    private LinearLayout autoTempOnButton;

    private ImageView autoTempOffIcon;
    private TextView autoTempOffLabel;
    private ImageView autoTempOnIcon;
    private TextView autoTempOnLabel;


    /**
     * Created on first use and reused, so repeated blocked taps show at most one dialog at a time.
     */
    private ConfirmDialog autoTempDialog = null;

    private ConstraintLayout autoSeatLayout;
    private LinearLayout manualLayout;

    private boolean threeGearMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = MyApplication.getInstance();

        setContentView(R.layout.activity_seat_temp);

        TitleBarHelper.setupTitleBar(app, this, null, true);

        // Read before the views are built because the knob callbacks check it from their first
        // event.
        autoTempEnabled = (Boolean) SharedPreferencesUtil.getInstance().get("auto_temp", false);

        threeGearMode = getIntent().getBooleanExtra("is_three_gear", false);

        initViews();
    }


    private void initViews() {
        temperatureText = findViewById(R.id.temperature_text);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();

        // With no toilet state yet the knob starts at gear 0 and the label shows off.
        int seatTemp = 0;
        if (app.toiletState != null) {
            seatTemp = app.toiletState.getSeatTemperature();
        }
        // 设备变量的当前档位，应该为knob需求范围的档位值
        if (this.threeGearMode) {
            // In three-gear mode a stored level above 3 is clamped: a state value of 5 starts the
            // knob at 3. Other modes pass the stored level through unchanged.
            bundle.putInt("gear_type", 3);
            if (seatTemp > 3) {
                seatTemp = 3;
            }
        } else {
            bundle.putInt("gear_type", 1);
        }

        // 设置传递的参数
        bundle.putInt("cur_gear", seatTemp);

        AppLogger.log(TAG, "seatTemp="+seatTemp);

        knobFragment = new KnobOperateNewFragment();
        knobFragment.setArguments(bundle);

        if (seatTemp == 0) {
            temperatureText.setText(getString(R.string.off));
            temperatureText.setTextColor(getColor(R.color.disable));
        } else {
            temperatureText.setText(String.valueOf(seatTemp) + " " + getString(R.string.gear));

            temperatureText.setTextColor(app.themeColor);
        }

        // A click on a gear is blocked in auto mode, but a change reported by the knob is always
        // applied; the lock on rotation set through setDisableRotate is what keeps the change path
        // quiet in auto mode.
        knobFragment.setGearCallback(new KnobOperateNewFragment.GearCallback() {
            @Override
            public void onGearClick(int gear) {
                if (autoTempEnabled) {
                    showWarningDialog();
                } else {
                    applySeatTemperature(gear);
                }
            }

            @Override
            public void onGearChanged(int gear) {
                AppLogger.log(getLogTag(), "gear=" + gear);
                applySeatTemperature(gear);
            }
        });

        // replace swaps out any fragment already in the knob container instead of stacking a
        // second knob.
        transaction.replace(R.id.knob_layout, knobFragment);
        transaction.commit();

        autoSeatLayout = findViewById(R.id.auto_contamination_relaction_layout);

        ImageView mainImage = findViewById(R.id.intelligent_sensor_main_image);
        mainImage.setImageResource(R.drawable.intellisense_main_image_auto);
        mainImage.setColorFilter(app.themeColor);
        TextView mainTitle = findViewById(R.id.intelligent_sensor_main_text);
        mainTitle.setText(getString(R.string.seat_temperature));

        manualLayout = findViewById(R.id.linear_manual_layout);

        autoTempOffButton = findViewById(R.id.linear_auto_temp_off);
        autoTempOffButton.setOnClickListener(this);

        autoTempOffIcon = findViewById(R.id.image_auto_temp_off);
        autoTempOffLabel = findViewById(R.id.text_auto_temp_off);


        autoTempOnButton = findViewById(R.id.linear_auto_temp_on);
        autoTempOnButton.setOnClickListener(this);

        autoTempOnIcon = findViewById(R.id.image_auto_temp_on);
        autoTempOnLabel = findViewById(R.id.text_auto_temp_on);


        seatIcon = findViewById(R.id.seat_temp_icon);
        nextLayout = findViewById(R.id.seat_temp_layout);

        homeButton = findViewById(R.id.natural_wind_home);
        homeButton.setOnClickListener(this);

        resetButton = findViewById(R.id.button_reset);
        resetButton.setOnClickListener(this);


    }

    /**
     * Gear 0 means off and shows the label grey. The label, the shared state and the device
     * command all get the same gear, and the "seat_temp_adjust" preference is cleared on every
     * applied change.
     */
    private void applySeatTemperature(int gear) {
        if (gear == 0) {
            temperatureText.setText(getString(R.string.off));
            temperatureText.setTextColor(getColor(R.color.disable));
        } else {
            temperatureText.setText(String.valueOf(gear) + " " + getString(R.string.gear));
            temperatureText.setTextColor(app.themeColor);
        }

        if (app.toiletState != null) {
            app.toiletState.setSeatTemperature(gear);
        }

        FunctionCommandCtl.setSeatTemperature(gear);

        SharedPreferencesUtil.getInstance().put("seat_temp_adjust", false);
    }

    /**
     * Locks or frees knob rotation, sends the matching intelligent temperature command, then saves
     * the flag so the next onCreate restores it.
     */
    private void applyAutoTemp() {
        if (autoTempEnabled) {
            knobFragment.setDisableRotate(true);
            FunctionCommandCtl.setIntelligentTemp(true);
        } else {
            knobFragment.setDisableRotate(false);
            FunctionCommandCtl.setIntelligentTemp(false);
        }

        SharedPreferencesUtil.getInstance().put("auto_temp", autoTempEnabled);
    }

    public void showWarningDialog() {
        if (autoTempDialog == null) {
            autoTempDialog = new ConfirmDialog(this,
                    getString(R.string.warning),
                    getString(R.string.semi_adjust_hint));
            autoTempDialog.hideCancelButton();
        }

        if (!autoTempDialog.isShowing()) {
            autoTempDialog.show();
        }
    }


    /**
     * In auto mode the temperature label is always grey; in manual mode it is grey only when the
     * shared state reports level 0 or is missing, otherwise it uses the theme colour.
     */
    private void updateAutoTempViews() {
        if (autoTempEnabled) {

            // 手动时的图标和文字
            autoTempOffIcon.setImageResource(R.drawable.intellisense_main_image_auto);
            autoTempOffIcon.setColorFilter(getColor(R.color.disable));

            // 自动选中图标和文字
            autoTempOnIcon.setImageResource(R.drawable.auto_contamination_after);
            autoTempOnIcon.setColorFilter(app.themeColor);

            // 调整文字大小比例
            autoTempOffLabel.setTextSize(14);
            autoTempOnLabel.setTextSize(16);

            // 座圈温度为灰色
            temperatureText.setTextColor(getColor(R.color.disable));
        } else {
            // 手动选中时图标和文字颜色
            autoTempOffIcon.setImageResource(R.drawable.intellisense_main_image_auto_after);
            autoTempOffIcon.setColorFilter(app.themeColor);

            // 自动未选中图标和文字
            autoTempOnIcon.setImageResource(R.drawable.intellisense_main_image_auto_before);
            autoTempOnIcon.setColorFilter(getColor(R.color.disable));

            // 调整文字大小比例
            autoTempOffLabel.setTextSize(16);
            autoTempOnLabel.setTextSize(14);

            // 座圈温度关闭时为灰色
            int seatTemp = 0;
            if (app.toiletState != null) {
                seatTemp = app.toiletState.getSeatTemperature();
            }

            if (seatTemp == 0) {
                temperatureText.setTextColor(getColor(R.color.disable));
            } else {
                temperatureText.setTextColor(app.themeColor);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.linear_auto_temp_off) {
            // The flag is set first because both updateAutoTempViews and applyAutoTemp read it.
            autoTempEnabled = false;

            updateAutoTempViews();

            applyAutoTemp();
        } else if (viewId == R.id.linear_auto_temp_on) {
            autoTempEnabled = true;

            updateAutoTempViews();

            applyAutoTemp();
        } else if (viewId == R.id.natural_wind_home) {
            // Clear-top plus single-top returns to an existing main screen instead of stacking a
            // new one above it.
            Intent intent = new Intent(getApplicationContext(), FunctionMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除目标之上的 Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 目标位于栈顶时复用
            startActivity(intent);
        } else if (viewId == R.id.button_reset) {
            // Reset in auto mode only warns; in manual mode it moves the knob to 0 and sends the
            // off level.
            if (autoTempEnabled) {
                showWarningDialog();
            } else {
                knobFragment.setCurGear(0);

                applySeatTemperature(0);
            }
        }
    }

    public static String getLogTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so support can change while the screen is in the background.
        // Forcing the flag off here is not saved to preferences and sends no command.
        if (app.currentFunction != null && app.currentFunction.getOther() != null && app.currentFunction.getOther().isHasAutoSeat()) {
            manualLayout.setVisibility(View.GONE);
            autoSeatLayout.setVisibility(View.VISIBLE);
        } else {
            autoSeatLayout.setVisibility(View.GONE);
            manualLayout.setVisibility(View.VISIBLE);
            autoTempEnabled = false;
        }
        updateAutoTempViews();
        // Applied after the visibility decision, so the knob is unlocked whenever auto mode was
        // forced off above.
        knobFragment.setDisableRotate(autoTempEnabled);
    }
}
