/*
 * Shows a rotary knob driven by a CircularSlider, snaps each drag angle to a gear, and on release
 * sends that gear to the device through FunctionCommandCtl while mirroring it into
 * app.toiletState. onCreateView reads param_set_type, gear_type and cur_gear from the arguments,
 * clamps the gear, then initViews wires the slider and draws the starting position. Angles flow
 * from onSliderMoved into updateKnob, which rotates the pointer and picks the center icon. On
 * release, updateKnob stores mCurGear via degreeToGear and may call handleGearChange. A receiver
 * registered in onCreateView and removed in onDestroy lets type 11 switch rotation lock at
 * runtime.
 */
package com.elvenia.controller.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.view.CircularSlider;

//旋钮操作界面，可用于：冷热水、冲洗力度、喷头位置、烘干温度等...
public class KnobOperationFragment extends Fragment {
    private static final String TAG = KnobOperationFragment.class.getSimpleName();
    private MyApplication app;
    private View rootView;
    private ImageView topIcon, centerIcon, sideIcon, pointerIcon;
    private CircularSlider slider;
    private KnobListener mListener;
    /**
     * Selects which setting handleGearChange writes; values 1 to 11 have a case there, and any
     * other value writes nothing.
     */
    private int mParamSetType = 1;
    /**
     * Also picks the dead zone in updateKnob and the top icon in initViews.
     */
    private int mGearType = 1;  //1、2为五档，3、4为三档
    /**
     * Gear currently shown, where 0 means the knob rests outside every gear sector. onCreateView
     * caps it at 5, or at 3 for types 3 and 4.
     */
    private int mCurGear = 2;

    public KnobOperationFragment() {
    }

    public interface KnobListener {
    }

    /**
     * Inverse of gearToDegree: only the exact snapped angles that updateKnob produces map to a
     * gear, and any other angle, including the 230 rest value, gives 0. Types other than 1 and 2
     * use the three-gear table.
     */
    private int degreeToGear(int degree) {
        if (mGearType == 1 || mGearType == 2) {
            if (degree == 345) {
                return 5;
            } else if (degree == 40) {
                return 4;
            } else if (degree == 90) {
                return 3;
            } else if (degree == 140) {
                return 2;
            } else if (degree == 195) {
                return 1;
            } else {
                return 0;
            }
        } else {
            if (degree == 0) {
                return 3;
            } else if (degree == 90) {
                return 2;
            } else if (degree == 180) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Gives the snapped angle for a gear. Unknown gears such as 0 map to 230, which degreeToGear
     * turns back into 0, so gear 0 round-trips. Example: gear 2 on a five-gear type gives 140.
     */
    private int gearToDegree(int gear) {
        if (mGearType == 1 || mGearType == 2) {
            switch (gear) {
                case 1:
                    return 195;
                case 2:
                    return 140;
                case 3:
                    return 90;
                case 4:
                    return 40;
                case 5:
                    return 345;
                default:
                    return 230;
            }
        } else {
            switch (gear) {
                case 1:
                    return 180;
                case 2:
                    return 90;
                case 3:
                    return 0;
                default:
                    return 230;
            }
        }
    }

    /**
     * Pushes mCurGear to the device and keeps the cached toilet state in step. Flow and position
     * calls take a zero-based index, so they get mCurGear - 1, while temperature calls get the
     * gear as it is.
     */
    private void handleGearChange() {
        AppLogger.log(TAG, "handleGearChange->mCurGear: " + mCurGear);

        switch (mParamSetType) {
            case 10:
                FunctionCommandCtl.setDryerTemperature(mCurGear);
                app.toiletState.setWindTemperature(mCurGear);
                break;
            case 1:
                // For this type, gear 0 leaves water flow untouched instead of sending -1.
                if (mCurGear < 1) break;
                FunctionCommandCtl.setWaterFlow(mCurGear - 1);
                app.toiletState.setWashFlow(mCurGear - 1);
                break;
            case 2:
                FunctionCommandCtl.setPositionIndex(mCurGear - 1);
                app.toiletState.setWashPosition(mCurGear - 1);
                break;
            case 3:
                FunctionCommandCtl.setWaterTemp(mCurGear);
                app.toiletState.setWashTemperature(mCurGear);
                break;
            case 4:
                FunctionCommandCtl.setWaterFlow(mCurGear-1);
                app.toiletState.setBidetFlow(mCurGear-1);
                break;
            case 5:
                FunctionCommandCtl.setPositionIndex(mCurGear - 1);
                app.toiletState.setBidetPosition(mCurGear - 1);
                break;
            case 6:
                FunctionCommandCtl.setWaterTemp(mCurGear);
                app.toiletState.setBidetTemperature(mCurGear);
                break;

            case 7:
                FunctionCommandCtl.setWaterFlow(mCurGear-1);
                app.toiletState.setStrongFlow(mCurGear-1);
                break;
            case 8:
                FunctionCommandCtl.setPositionIndex(mCurGear - 1);
                app.toiletState.setStrongPosition(mCurGear - 1);
                break;
            case 9:
                FunctionCommandCtl.setWaterTemp(mCurGear);
                app.toiletState.setStrongTemperature(mCurGear);
                break;
            case 11:
                FunctionCommandCtl.setWashTypeIndex(mCurGear-1);
                app.toiletState.setDryingNozzlePosition(mCurGear-1);
                break;

        }
    }

    /**
     * Must run after onCreateView has set rootView and app. The icon tint and the pointer and side
     * artwork follow app.viewState, where 1 selects the _black drawables and the gray tint.
     */
    private void initViews() {
        topIcon = (ImageView) rootView.findViewById(R.id.iv_top);
        topIcon.setColorFilter(app.viewState == 1 ? getResources().getColor(R.color.gray_60) : getResources().getColor(R.color.teal_60));
        centerIcon = (ImageView) rootView.findViewById(R.id.iv_center);
        pointerIcon = (ImageView) rootView.findViewById(R.id.iv_pointer);
        pointerIcon.setImageResource(app.viewState == 1 ? R.drawable.meter_pointer_black : R.drawable.meter_pointer_wh);
        sideIcon = (ImageView) rootView.findViewById(R.id.iv_side);
        sideIcon.setImageResource(app.viewState == 1 ? R.drawable.meter_side_black : R.drawable.meter_side_wh);
        slider = (CircularSlider) rootView.findViewById(R.id.slider);
        slider.setOnSliderMovedListener(new CircularSlider.OnSliderMovedListener() {
            @Override
            public void onSliderTouched() {
                if (mListener == null) return;
            }

            @Override
            public void onSliderMoved(double degress, boolean isUp, boolean isPressed) {
                AppLogger.log(TAG, "===>onSliderMoved: " + isUp+"---isPressed="+isPressed);
                // Drag updates pass isSelected false, so a release with isPressed false commits
                // the gear to the device.
                updateKnob((float) degress, isUp, false, isPressed);
            }
        });
        slider.setGearType(mGearType);
        if (mGearType == 1 || mGearType == 2) {
            topIcon.setImageResource(R.drawable.meter_top_wash);
        } else {
            topIcon.setImageResource(R.drawable.clothes_dryer);
        }
        // Draws the stored gear with isSelected and isPressed true, so the initial position is
        // shown without being sent back to the device.
        updateKnob(gearToDegree(mCurGear), true, true, true);
    }

    /**
     * While locked, the center icon shows the neutral wash or dryer image in the idle tint instead
     * of a gear number. Unlocking redraws the current gear and does not resend it, because
     * isPressed is true.
     */
    public void setDisableRotate(boolean disableRotate){
        AppLogger.log(TAG, "setDisableRotate: "+disableRotate);
        // slider is set only once initViews has run.
        if(slider != null){
            slider.setDisableRotate(disableRotate);
        }

        if(disableRotate){
            if (mGearType == 1 || mGearType == 2) {
                centerIcon.setImageResource(R.drawable.meter_top_wash);
                centerIcon.setColorFilter(app.viewState == 1 ? getResources().getColor(R.color.gray_60) : getResources().getColor(R.color.teal_60));
            } else {
                centerIcon.setImageResource(R.drawable.clothes_dryer);
                centerIcon.setColorFilter(app.viewState == 1 ? getResources().getColor(R.color.gray_60) : getResources().getColor(R.color.teal_60));
            }
        }else{
            updateKnob(gearToDegree(mCurGear), true, false, true);
        }
    }

    /**
     * Renders an angle and, when isUp, snaps and stores it. Angles inside the dead zone for the
     * gear type are ignored, leaving the pointer and gear as they were. The device is told only
     * when isSelected and isPressed are both false.
     */
    private void updateKnob(float degrees, boolean isUp, boolean isSelected, boolean isPressed) {

        //落在无效区间的角度不处理
        if ((mGearType == 1 && degrees > 240 && degrees < 330)
                || (mGearType == 2 && degrees > 205 && degrees < 330)
                || (mGearType == 3 && degrees > 240 && degrees < 350)
                || (mGearType == 4 && degrees > 190 && degrees < 350)) {
            return;
        }
        // An angle of 90 leaves the pointer unrotated, and other angles are mirrored around it:
        // 140 gives a rotation of -50.
        float rotation = -(degrees - 90f);
        pointerIcon.setRotation(rotation);

        // Rest angle kept when no sector matches; degreeToGear maps it to gear 0.
        int finalDegree = 230;
        if (mGearType == 1 || mGearType == 2) {
            AppLogger.log(TAG, "degrees1 = " + degrees);
            //度数区间
            if ((degrees >= 0) && (degrees < 20) || (degrees > 315 && degrees < 360)) {
                finalDegree = 345;
                centerIcon.setImageResource(R.drawable.meter_top_5);
                centerIcon.setColorFilter(app.themeColor);
            } else if (degrees >= 20 && degrees < 70) {
                finalDegree = 40;
                centerIcon.setImageResource(R.drawable.meter_top_4);
                centerIcon.setColorFilter(app.themeColor);
            } else if (degrees >= 70 && degrees < 120) {
                finalDegree = 90;
                centerIcon.setImageResource(R.drawable.meter_top_3);
                centerIcon.setColorFilter(app.themeColor);
            } else if (degrees >= 120 && degrees < 170) {
                finalDegree = 140;
                centerIcon.setImageResource(R.drawable.meter_top_2);
                centerIcon.setColorFilter(app.themeColor);
            } else if (degrees >= 170 && degrees < 220) {
                finalDegree = 195;
                centerIcon.setImageResource(R.drawable.meter_top_1);
                centerIcon.setColorFilter(app.themeColor);
            } else {
                // Angles the dead zone leaves between the sectors land here: the neutral icon is
                // shown and finalDegree stays 230, which means gear 0.
                centerIcon.setImageResource(R.drawable.meter_top_wash);
                centerIcon.setColorFilter(app.viewState == 1 ? getResources().getColor(R.color.gray_60) : getResources().getColor(R.color.teal_60));
            }
        } else {
            //度数区间
            AppLogger.log(TAG, "degrees2 = " + degrees);
            // Three 90-degree sectors centred on 0, 90 and 180. For example, 100 snaps to 90 and
            // gives gear 2, and 320 wraps to 0 and gives gear 3.
            if ((degrees >= 0 && degrees < 45) || (degrees > 315 && degrees < 360)) {
                finalDegree = 0;
                centerIcon.setImageResource(R.drawable.meter_clothes_dryer_3);
                centerIcon.setColorFilter(app.themeColor);
            } else if (degrees >= 45 && degrees < 135) {
                finalDegree = 90;
                centerIcon.setImageResource(R.drawable.meter_clothes_dryer_2);
                centerIcon.setColorFilter(app.themeColor);
            } else if (degrees >= 135 && degrees < 225) {
                finalDegree = 180;
                centerIcon.setImageResource(R.drawable.meter_clothes_dryer_1);
                centerIcon.setColorFilter(app.themeColor);
            } else {
                // Any remaining angle gives gear 0 with the idle dryer icon.
                AppLogger.log(TAG, "====>set 0 gear");
                centerIcon.setImageResource(R.drawable.clothes_dryer);
                centerIcon.setColorFilter(app.viewState == 1 ? getResources().getColor(R.color.gray_60) : getResources().getColor(R.color.teal_60));
            }
        }
        AppLogger.log(TAG, "isUp:" + isUp);
        // Only a release snaps the pointer and recomputes the gear; while dragging, the pointer
        // follows the raw angle.
        if (isUp) {
            pointerIcon.setRotation(-(finalDegree - 90));
            // Keeps the slider thumb on the same snapped angle as the pointer.
            slider.setPosition(finalDegree);

            //根据角度计算档位
            mCurGear = degreeToGear(finalDegree);

            // The initial draw and the redraws from setDisableRotate set these flags, so they
            // update the display without commanding the device.
            if (!isSelected && !isPressed){
                handleGearChange();
            }
        }
    }

    private BroadcastReceiver disableRotateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.elvenia.ACTION_DISABLE_ROTATE")) {
                // Only param type 11 reacts; every other knob ignores the broadcast.
                if(mParamSetType == 11){
                    setDisableRotate(intent.getBooleanExtra("disable_rotate", false));
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_knob, container, false);
        app = MyApplication.getInstance();
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 for a missing key, so an absent type or gear reads as 0.
        mParamSetType = bundle.getInt("param_set_type");
        mGearType = bundle.getInt("gear_type");
        mCurGear = bundle.getInt("cur_gear");
        AppLogger.log(TAG, "mParamSetType=" + mParamSetType + ", mGearType=" + mGearType + ", mCurGear=" + mCurGear);
        // Clamps the gear before initViews so that gearToDegree receives a gear the layout has.
        // For example, cur_gear 5 on type 3 becomes 3.
        if(mCurGear > 5) mCurGear = 5;
        if(mCurGear > 3){
            if(mGearType == 4 || mGearType == 3){
                mCurGear = 3;
            }
        }
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvenia.ACTION_DISABLE_ROTATE");
        // From TIRAMISU on, registerReceiver needs an export flag. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from within this app.
        getContext().registerReceiver(disableRotateReceiver, filter, Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? 0 : Context.RECEIVER_NOT_EXPORTED);
        // Runs after initViews because setDisableRotate uses centerIcon, which initViews assigns.
        if(mParamSetType == 11){
            setDisableRotate(bundle.getBoolean("disable_rotate",false));
        }

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(disableRotateReceiver);

    }
}
