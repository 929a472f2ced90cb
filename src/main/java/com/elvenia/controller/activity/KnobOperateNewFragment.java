/*
 * Wraps a KnobView that picks a gear for one washing or drying setting and sends each new gear to
 * the device. onCreateView reads the setting type, gear type, current gear and rotate flag from
 * the arguments and clamps them in adjustGearRange. initKnob then styles the knob for the theme
 * and hands it the range. When the knob reports a change or a click, curGear is updated,
 * applyGearValue sends the matching FunctionCommandCtl command and mirrors it into
 * app.toiletState, and an optional GearCallback is told. setCurGear and setDisableRotate use
 * knobView, so they work only after onCreateView.
 */
package com.elvenia.controller.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.view.KnobView;

import theme.ThemeUtil;

public class KnobOperateNewFragment extends Fragment {
    private static final String TAG = KnobOperateNewFragment.class.getSimpleName();
    private MyApplication app;
    private View rootView;
    private Context context;
    private KnobView knobView;

    /**
     * Selects the command in applyGearValue; values 1 to 11 are handled, and any other value makes
     * a gear change send nothing.
     */
    private int paramSetType = 1;// 1.坐洗水流 2.坐洗距离 3.坐洗水温
    private int gearType = 1;
    /**
     * Starts at 5 and is lowered to 3 in adjustGearRange for gear types 3 and 4.
     */
    private int maxGear = 5;
    private int curGear = 2;
    private boolean disableRotate = false;
    private boolean isSpecialGear = false;

    private GearCallback gearCallback;

    public final void applyGearValue() {
        // Flow, position and wash type settings take a zero-based level, so gear 3 sends index 2.
        // Temperature settings take the gear number itself, so gear 3 sends 3.
        AppLogger.log(TAG, "handleGearChange->mCurGear: " + curGear);
        switch (paramSetType) {
            case 1:
                FunctionCommandCtl.setWaterFlow(curGear - 1);
                app.toiletState.setWashFlow(curGear - 1);
                break;
            case 2:
                FunctionCommandCtl.setPositionIndex(curGear - 1);
                app.toiletState.setWashPosition(curGear - 1);
                break;
            case 3:
                FunctionCommandCtl.setWaterTemp(curGear);
                app.toiletState.setWashTemperature(curGear);
                break;
            case 4:
                FunctionCommandCtl.setWaterFlow(curGear - 1);
                app.toiletState.setBidetFlow(curGear - 1);
                break;
            case 5:
                FunctionCommandCtl.setPositionIndex(curGear - 1);
                app.toiletState.setBidetPosition(curGear - 1);
                break;
            case 6:
                FunctionCommandCtl.setWaterTemp(curGear);
                app.toiletState.setBidetTemperature(curGear);
                break;
            case 7:
                FunctionCommandCtl.setWaterFlow(curGear - 1);
                app.toiletState.setStrongFlow(curGear - 1);
                break;
            case 8:
                FunctionCommandCtl.setPositionIndex(curGear - 1);
                app.toiletState.setStrongPosition(curGear - 1);
                break;
            case 9:
                FunctionCommandCtl.setWaterTemp(curGear);
                app.toiletState.setStrongTemperature(curGear);
                break;
            case 10:
                FunctionCommandCtl.setDryerTemperature(curGear);
                app.toiletState.setWindTemperature(curGear);
                break;
            case 11:
                // Setting 11 sends a wash type index but stores it as the drying nozzle position.
                FunctionCommandCtl.setWashTypeIndex(curGear - 1);
                app.toiletState.setDryingNozzlePosition(curGear - 1);
                break;
        }
    }

    public final void adjustGearRange() {
        // Example: gear type 4 with a saved gear of 5 ends at gear 3 with maxGear 3 and is not
        // special; gear type 1 with gear 5 stays at 5 with maxGear 5 and is marked special.
        if (curGear > 5) {
            curGear = 5;
        }

        if (curGear > 3 && (gearType == 4 || gearType == 3)) {
            curGear = 3;
        }

        if (gearType == 4 || gearType == 3) {
            maxGear = 3;
        }

        if (gearType == 3 || gearType == 1) {
            isSpecialGear = true;
        }
    }

    public final void initKnob() {
        knobView = (KnobView) rootView.findViewById(R.id.knob_view);

        // Outside dark mode, night mode and viewState 0, the knob keeps its own default drawables
        // and ring colors.
        if (ThemeUtil.isDarkMode()) {
            knobView.setKnobDrawables(R.drawable.knob_bg_small, R.drawable.knob_bg_small_1);
            knobView.setOutRingColor(context.getColor(R.color.color3));
            knobView.setOutRingSelectedColor(app.themeColor);
        } else if (ThemeUtil.isNightMode()) {
            knobView.setKnobDrawables(R.drawable.knob_bg_small_2, R.drawable.knob_bg_small_3);
            knobView.setOutRingColor(context.getColor(R.color.t2_grey_666));
            knobView.setOutRingSelectedColor(app.themeColor);
        } else if (app.viewState == 0) {
            knobView.setKnobDrawables(R.drawable.knob_bg_small_4, R.drawable.knob_bg_small_1);
            knobView.setOutRingColor(context.getColor(R.color.color3));
            knobView.setOutRingSelectedColor(context.getColor(R.color.btnColor2));
        }

        // Passes the values clamped by adjustGearRange, so that method must run before initKnob.
        knobView.initGears(this.maxGear, this.curGear, this.isSpecialGear);
        knobView.setCanRotate(!this.disableRotate);
        knobView.setOnGearChangeListener(new KnobView.OnGearChangeListener() {
            @Override
            public void onGearChanged(int gear) {
                KnobOperateNewFragment.this.curGear = gear;
                applyGearValue();
                if (gearCallback != null) {
                    gearCallback.onGearChanged(gear);
                }
            }
        });

        knobView.setOnClickListener(new KnobView.OnGearClickListener() {
            @Override
            public void onGearClick(int gear) {
                KnobOperateNewFragment.this.curGear = gear;
                applyGearValue();
                if (gearCallback != null) {
                    gearCallback.onGearClick(gear);
                }
            }
        });
    }

    public void setCurGear(int gear) {
        // Moves the knob only; this call changes neither curGear nor the device.
        knobView.setCurGear(gear);
    }

    public void setDisableRotate(boolean disableRotate) {
        this.disableRotate = disableRotate;
        knobView.setCanRotate(!disableRotate);
    }

    public void setGearCallback(GearCallback callback) {
        this.gearCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_knob_operate_new, container, false);
        this.app = MyApplication.getInstance();
        this.context = getActivity();
        Bundle args = getArguments();
        // getInt gives 0 for a missing key, and applyGearValue has no branch for 0.
        paramSetType = args.getInt("param_set_type");
        this.gearType = args.getInt("gear_type");
        this.curGear = args.getInt("cur_gear");
        AppLogger.log(TAG, "mParamSetType=" + this.paramSetType + ", mGearType=" + this.gearType + ", mCurGear=" + this.curGear);
        this.disableRotate = args.getBoolean("disable_rotate", false);
        adjustGearRange();
        initKnob();
        return rootView;
    }

    /**
     * Notified after the gear has already been sent and stored in toiletState; onGearClick follows
     * the knob's click listener and onGearChanged its change listener.
     */
    public interface GearCallback {
        void onGearClick(int gear);

        void onGearChanged(int gear);
    }
}
