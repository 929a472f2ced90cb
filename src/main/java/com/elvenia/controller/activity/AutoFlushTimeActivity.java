/*
 * Edits one gear-level setting through a knob fragment, with intent extras choosing the setting:
 * people-leave, leave-seat, urination, or auto-flush time in a normal or three-gear form. onCreate
 * reads the flags, loads the matching label array and builds the views. initViews reads the stored
 * gear for the mode, hands it with a gear type to a new KnobOperateNewFragment and shows its
 * label. Every knob click, knob change or tap on the off row goes through onGearSelected. That
 * method sends the mode's FunctionCommandCtl command, stores the gear under the mode's preference
 * key and refreshes the label.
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

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;

import app.dialog.TitleBarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dialog.ConfirmDialog;

public class AutoFlushTimeActivity extends BaseActivity {
    public final static String TAG = AutoFlushTimeActivity.class.getSimpleName();
    public MyApplication application;
    public LinearLayout backLayout;
    public LinearLayout gearLayout;
    public TextView gearText;
    public ImageView gearIcon;
    public TextView titleText;

    public LinearLayout offLayout;
    public ImageView iconView;

    public FragmentManager fragmentManager = this.getFragmentManager();
    public KnobOperateNewFragment knobFragment;
    /**
     * Labels indexed by gear, filled by loadGearLabels. That method appends, so a second call
     * would duplicate every entry.
     */
    public List<String> gearLabels = new ArrayList();

    /**
     * Mode flags from the intent extras. Gear lookup, labels and onGearSelected check people-leave
     * first, then leave-seat, then urination, and use threeGear only when none of these is set.
     */
    public boolean threeGear = false;
    public boolean peopleLeave = false;
    public boolean leaveSeat = false;
    public boolean urination = false;

    private void initViews() {
        gearText = (TextView)findViewById(R.id.tv_gear);
        gearText.setTextColor(application.themeColor);
        gearLayout = (LinearLayout) findViewById(R.id.layout_gear);
        gearIcon = (ImageView)findViewById(R.id.img_gear);
        gearIcon.setImageResource(R.drawable.img_more);
        gearIcon.setColorFilter(application.themeColor);
        titleText = (TextView)findViewById(R.id.tv_title);
        // The title checks leave-seat first, then urination, then people-leave, and falls back to
        // auto flush.
        if(leaveSeat) {
            titleText.setText(getString(R.string.leave_seat_auto_flush));
        }else if(urination) {
            titleText.setText(getString(R.string.urination_sterilization));
        }else if(peopleLeave) {
            titleText.setText(getString(R.string.people_leave));
        } else {
            titleText.setText(getString(R.string.auto_flush));
        }
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        // Back returns to FunctionMainActivity. CLEAR_TOP with SINGLE_TOP reuses an existing
        // instance in the task and closes the screens above it, instead of stacking a new copy.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FunctionMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        offLayout = (LinearLayout) findViewById(R.id.layout_off);
        offLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The off row moves the knob to gear 0 and then applies it exactly like a knob
                // selection.
                knobFragment.setCurGear(0);
                onGearSelected(0);
            }
        });
        // Urination labels start at gear 1, so that mode has no off entry to tap.
        if(urination) {
            offLayout.setVisibility(View.GONE);
        }
        iconView = findViewById(R.id.iv_off);
        int gear;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // gear_type is 2 for urination, 3 for three-gear auto flush and 1 otherwise. A gear that
        // was never saved defaults to 1, except 2 for leave-seat and urination.
        if(peopleLeave) {
            bundle.putInt("gear_type", 1);
            gear = (int)SharedPreferencesUtil.getInstance().get("people_leave_flush_time", 1);
        }else if(leaveSeat) {
            bundle.putInt("gear_type", 1);
            gear = (int)SharedPreferencesUtil.getInstance().get("leave_seat_auto_flush_time", 2);
        }else if(urination) {
            bundle.putInt("gear_type", 2);
            gear = (int)SharedPreferencesUtil.getInstance().get("urination_auto_flush_time", 2);
        }else {
            if (threeGear) {
                bundle.putInt("gear_type", 3);
                gear = (int) SharedPreferencesUtil.getInstance().get("auto_flush_time_three", 1);
            } else {
                bundle.putInt("gear_type", 1);
                gear = (int) SharedPreferencesUtil.getInstance().get("auto_flush_time", 1);
            }
        }
        bundle.putInt("cur_gear", gear);
        // The fragment receives the starting gear and type through its arguments. Both of its
        // callbacks route to onGearSelected.
        knobFragment = new KnobOperateNewFragment();
        knobFragment.setArguments(bundle);
        updateGearText(gear);
        knobFragment.setGearCallback(new KnobOperateNewFragment.GearCallback() {
            @Override
            public void onGearClick(int gear) {
                onGearSelected(gear);
            }

            @Override
            public void onGearChanged(int gear) {
                onGearSelected(gear);
            }
        });
        transaction.replace(R.id.layout_knob_fragment, knobFragment);
        transaction.commit();
    }

    public void onGearSelected(int gear) {
        AppLogger.debug(TAG, "gear=" + gear);
        // Each mode has its own command and preference key, the same keys initViews reads, so the
        // stored gear becomes the knob's start position next time.
        if(peopleLeave) {
            FunctionCommandCtl.setBrightnessLevel(gear);
            SharedPreferencesUtil.getInstance().put("people_leave_flush_time", gear);
        }else if(leaveSeat) {
            FunctionCommandCtl.setSeatHeatLevel(gear);
            SharedPreferencesUtil.getInstance().put("leave_seat_auto_flush_time", gear);
        } else if(urination) {
            FunctionCommandCtl.setSeatWashMode(gear);
            SharedPreferencesUtil.getInstance().put("urination_auto_flush_time", gear);
        } else {
            if(threeGear) {
                FunctionCommandCtl.setFlushTimeThree(gear);
                SharedPreferencesUtil.getInstance().put("auto_flush_time_three", gear);
            }else {
                FunctionCommandCtl.setFlushTime(gear);
                SharedPreferencesUtil.getInstance().put("auto_flush_time", gear);
            }
        }
        // Gear 0 in any mode but people-leave shows a notice with no cancel button on the current
        // activity. It also stores both flush_setting and leave_seat_flush_setting as false.
        if(!peopleLeave && gear == 0) {
            ConfirmDialog promptDialog = new ConfirmDialog(application.currentActivity,
                    getString(R.string.settings_name),
                    getString(R.string.to_close) + getString(R.string.auto_flush_function));
            promptDialog.hideCancelButton();
            promptDialog.show();
            SharedPreferencesUtil.getInstance().put("flush_setting", false);
            SharedPreferencesUtil.getInstance().put("leave_seat_flush_setting", false);
        }
        updateGearText(gear);
    }

    public final void loadGearLabels() {
        if(peopleLeave) {
            Collections.addAll(gearLabels, getResources().getStringArray(R.array.bright_levels));
        }else if(leaveSeat) {
            Collections.addAll(gearLabels, getResources().getStringArray(R.array.heat_levels));
        }else if(urination) {
            Collections.addAll(gearLabels, getResources().getStringArray(R.array.wash_modes));
        }else {
            if (threeGear) {
                Collections.addAll(gearLabels, getResources().getStringArray(R.array.flush_times_three));
            } else {
                Collections.addAll(gearLabels, getResources().getStringArray(R.array.flush_times_normal));
            }
        }
    }

    /**
     * Urination gears start at 1, so gear 2 shows gearLabels.get(1). Other modes index directly,
     * with gear 0 as the off label in nook_forest_green and every other gear in the theme color. A
     * gear outside the label array throws.
     */
    public final void updateGearText(int gear) {
        if(urination) {
            gearText.setText(gearLabels.get(gear - 1));
            gearText.setTextColor(application.themeColor);
            return;
        }
        gearText.setText(gearLabels.get(gear));
        if(gear == 0) {
            gearText.setTextColor(getColor(R.color.nook_forest_green));
        }else {
            gearText.setTextColor(application.themeColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = MyApplication.getInstance();
        setContentView(R.layout.activity_auto_flush_time);
        TitleBarHelper.setupTitleBar(application, this, null, true);
        // Flags are read before loadGearLabels and initViews because both branch on them. Labels
        // load first because initViews calls updateGearText, which indexes them.
        threeGear = getIntent().getBooleanExtra("is_three_gear", false);
        peopleLeave = getIntent().getBooleanExtra("is_people_leave", false);
        leaveSeat = getIntent().getBooleanExtra("is_leave_seat", false);
        urination = getIntent().getBooleanExtra("is_urination_flush", false);
        loadGearLabels();
        initViews();
    }

}
