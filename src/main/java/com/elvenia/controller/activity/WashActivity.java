/*
 * Drives a screen for choosing and running wash, bidet, strong and dry functions, turning taps on
 * its buttons into command frames sent through the application object and FunctionCommandCtl.
 * Settings are read from and written back to the shared app.toiletState, which onPause saves,
 * while feature flags from app.currentFunction decide which controls and gear ranges appear. A
 * window mode (1 to 4) together with a parameter set picks which KnobOperateNewFragment is shown.
 * Changing the mode or the massage option runs a 500 ms path animation that swaps two buttons
 * through the middle slot at one third of the width. mTouch is false while an animation runs, so
 * most taps are ignored; when a mode change ends, the panels and knob are rebuilt and the start
 * frame for the new mode is sent.
 */
package com.elvenia.controller.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.data.ToiletStateData;
import app.dialog.TitleBarHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener, so every layout registered in initViews reaches onClick,
 * which dispatches on the view id.
 */
public class WashActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "WashActivity";
    public static String getTag() {
        return TAG;
    }
    /**
     * Shared application object; it holds toiletState, the currentFunction feature flags,
     * themeColor and the buildCommandBytes/sendBytes pair that startFunction uses.
     */
    public MyApplication app;

    public LinearLayout mainLayout;
    public LinearLayout moveDryLayout;
    public LinearLayout functionPanel;
    public LinearLayout stopLayout;
    public LinearLayout modeOneLayout;
    public LinearLayout modeTwoLayout;
    public LinearLayout modeThreeLayout;
    public LinearLayout modeFourLayout;
    public LinearLayout modeFiveLayout;
    public LinearLayout optionsPanel;


    public LinearLayout massageOneLayout;
    public ImageView massageOneIcon;
    public TextView massageOneLabel;

    public LinearLayout massageTwoLayout;
    public ImageView massageTwoIcon;
    public TextView massageTwoLabel;

    public LinearLayout massageThreeLayout;
    public ImageView massageThreeIcon;
    public TextView massageThreeLabel;

    public ImageView panelIconView;
    public TextView panelLabel;

    public LinearLayout washLayout;
    public LinearLayout bidetLayout;
    public LinearLayout dryLayout;

    public ImageView washIcon;
    public ImageView bidetIcon;
    public ImageView dryIcon;
    public ImageView leftIndicator;
    public ImageView rightIndicator;

    public ImageView modeOneIcon;
    public ImageView modeTwoIcon;
    public ImageView modeThreeIcon;
    public ImageView modeFourIcon;
    public ImageView modeFiveIcon;

    public TextView washLabel;
    public TextView bidetLabel;
    public TextView dryLabel;

    public ImageView leftDivider;
    public ImageView dryDivider;
    public ImageView rightDivider;

    public ImageView moveDryIcon;
    public LinearLayout knobArea;

    /**
     * Active window: 1 and 3 share the wash slot (3 shows the strong icon and label), 2 uses the
     * bidet slot and 4 the dry slot; it also selects which stored settings the knobs, massage mode
     * and start frame use.
     */
    public int mCurWindowMode = 1;
    /**
     * Read only by the wash_layout tap: when true, the wash slot is entered as mode 3, otherwise
     * as mode 1.
     */
    public boolean mCurWpMode = false;
    /**
     * 0 means no massage option is selected; 1 to 3 match the three massage buttons and the value
     * sent to the device after a selection.
     */
    public int mCurMassageMode = 0;
    /**
     * Mirrors toiletState's moving-drying mode (0 gives false, anything else true); it is also
     * passed as disable_rotate to the nozzle knob, so the knob is locked while this is on.
     */
    public boolean mCurLiDryMode = false;
    /**
     * True while the massage options panel is shown in place of the knob area; the function_panel
     * tap flips it and the stop tap resets it to false.
     */
    public boolean mIsSensorPanel = false;
    /**
     * Knob page within the window: 1 to 3 are flow, position and temperature for modes 1 to 3,
     * while 4 and 5 are wind temperature and nozzle position for mode 4; updateModeButton and
     * showKnobFragment both key on it.
     */
    public int mCurParamsSet = 1;
    /**
     * When true, mode 4 hides parameter set 5 and shows the main layout instead of the move-dry
     * layout.
     */
    public boolean mMoveDryLimit = false;
    /**
     * Either this flag or mIsWashFlowThreeSpeed makes every temperature knob use gear_type 3
     * instead of 1; mIsWashFlowThreeSpeed alone also makes the flow knobs use gear_type 4 instead
     * of 2.
     */
    public boolean mWashTempThreeGear = false;
    public boolean mIsWashFlowThreeSpeed = false;

    /**
     * If either massage flag is set, modes 1 to 3 open on the function panel; mIsMassageD also
     * changes the massage labels and icons and routes massage values through setBidetSetting
     * instead of setBrightness.
     */
    public boolean mIsMassage = false;
    public boolean mIsMassageD = false;
    public boolean mHasMoveDry = false;

    /**
     * Each knob fragment is created on first use for its (window mode, parameter set) pair and is
     * then only hidden or shown, so the arguments it was built with (start gear, gear range) are
     * not refreshed later.
     */
    public KnobOperateNewFragment mWashFlowSetFragment;
    public KnobOperateNewFragment mWashPositionSetFragment;
    public KnobOperateNewFragment mWashTempFragment;
    public KnobOperateNewFragment mBidetFlowSetFragment;
    public KnobOperateNewFragment mBidetPositionSetFragment;
    public KnobOperateNewFragment mBidetTempFragment;
    public KnobOperateNewFragment mStrongFlowSetFragment;
    public KnobOperateNewFragment mStrongPositionSetFragment;
    public KnobOperateNewFragment mStrongTempFragment;
    public KnobOperateNewFragment mWindTempFragment;
    public KnobOperateNewFragment mMoveDryNuzzlePosFragment;

    public FragmentManager fragmentManager = getFragmentManager();
    /**
     * Replaced by the real display width in initWindowState; one third of it is the x coordinate
     * of the selected (middle) slot, e.g. 1080 / 3 = 360.
     */
    public float screenWidth = 1080;
    /**
     * Built by updatePaths and read on every animation frame by moveAlongPath, so updatePaths must
     * run before each animateToMode or animateSwitch starts.
     */
    public Path pathLeft;
    public Path pathRight;

    /**
     * Cleared when a button animation starts and set again when it ends or is cancelled; most
     * click branches return early while it is false, so no new path is built during a running
     * swap.
     */
    public boolean mTouch = true;

    /**
     * Delivers the massage command after the button swap: message what 0, 1 or 2 sends value 1, 2
     * or 3, and the no-argument Handler runs on the thread that created the activity.
     */
    public Handler massagehandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // The same value goes to setBidetSetting when mIsMassageD is set and to
                // setBrightness otherwise.
                case 0: if(mIsMassageD) FunctionCommandCtl.setBidetSetting(1); else FunctionCommandCtl.setBrightness(1); break;
                case 1: if(mIsMassageD) FunctionCommandCtl.setBidetSetting(2); else FunctionCommandCtl.setBrightness(2); break;
                case 2: if(mIsMassageD) FunctionCommandCtl.setBidetSetting(3); else FunctionCommandCtl.setBrightness(3); break;
                default: break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initWindowState loads the mode, flags and toiletState before
        // initViews tints from them, and views must exist before initWindowMode and the
        // mode/panel/knob updates position and show them.
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_wash);
        TitleBarHelper.setupTitleBar(app, this, null, true);
        initWindowState();
        initViews();
        initWindowMode();
        updateModeButton();
        updateModeLayout();
        showKnobFragment();
        initMassageOptionView();
        // Sends the start frame for the entry mode right away, subject to the early returns at the
        // top of startFunction.
        startFunction(mCurWindowMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists whatever the knobs, massage and move-dry taps changed, so the next visit starts
        // from these values.
        if (app.toiletState!=null) {
            app.saveToiletState(WashActivity.this,app.toiletState);
        }
    }

    private void initViews() {
        // initWindowState normally creates the state first; the check keeps the rest of the view
        // setup from hitting a null state whatever the call order.
        if (app.toiletState == null) {
            app.toiletState = new ToiletStateData();
        }
        stopLayout = (LinearLayout)findViewById(R.id.stop_layout);
        stopLayout.setOnClickListener(this);

        moveDryLayout = (LinearLayout)findViewById(R.id.move_dry_layout);
        moveDryLayout.setOnClickListener(this);

        moveDryIcon = (ImageView)findViewById(R.id.move_dry_icon);
        // Uses mCurLiDryMode, which initWindowState has already derived from the stored
        // moving-drying mode.
        moveDryIcon.setColorFilter(mCurLiDryMode ? app.themeColor : getColor(R.color.text));

        functionPanel = (LinearLayout)findViewById(R.id.function_panel);
        functionPanel.setOnClickListener(this);

        panelIconView = (ImageView) findViewById(R.id.panel_icon_one);
        panelLabel = (TextView) findViewById(R.id.panel_text);

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mainLayout.setOnClickListener(this);

        knobArea = (LinearLayout)findViewById(R.id.knob_operate_area);

        washLayout = (LinearLayout)findViewById(R.id.wash_layout);
        washLayout.setOnClickListener(this);

        washIcon = (ImageView)findViewById(R.id.wash_icon);

        washLabel = (TextView)findViewById(R.id.wash_label);

        bidetLayout = (LinearLayout)findViewById(R.id.bidet_layout);
        bidetLayout.setOnClickListener(this);

        bidetIcon = (ImageView)findViewById(R.id.bidet_icon);

        bidetLabel = (TextView)findViewById(R.id.bidet_label);

        dryLayout = (LinearLayout)findViewById(R.id.dry_layout);
        dryLayout.setOnClickListener(this);

        dryIcon = (ImageView)findViewById(R.id.dry_icon);

        dryLabel = (TextView)findViewById(R.id.dry_label);

        functionPanel = (LinearLayout)findViewById(R.id.function_panel);
        leftIndicator = (ImageView)findViewById(R.id.indicator_left);
        rightIndicator = (ImageView)findViewById(R.id.indicator_right);

        //init feature mode buttons
        modeOneLayout = (LinearLayout)findViewById(R.id.feature_mode_one_layout);
        modeOneLayout.setOnClickListener(this);
        modeOneIcon = (ImageView)findViewById(R.id.feature_mode_one_icon);

        modeTwoLayout = (LinearLayout)findViewById(R.id.feature_mode_two_layout) ;
        modeTwoLayout.setOnClickListener(this);
        modeTwoIcon = (ImageView)findViewById(R.id.feature_mode_two_icon);

        modeThreeLayout = (LinearLayout)findViewById(R.id.feature_mode_three_layout);
        modeThreeLayout.setOnClickListener(this);
        modeThreeIcon = (ImageView)findViewById(R.id.feature_mode_three_icon);

        modeFourLayout = (LinearLayout)findViewById(R.id.feature_mode_four_layout);
        modeFourLayout.setOnClickListener(this);
        modeFourIcon = (ImageView)findViewById(R.id.feature_mode_four_icon);

        modeFiveLayout = (LinearLayout)findViewById(R.id.feature_mode_five_layout);
        modeFiveLayout.setOnClickListener(this);
        modeFiveIcon = (ImageView)findViewById(R.id.feature_mode_five_icon);

        //init divider between feature buttons
        leftDivider = (ImageView)findViewById(R.id.feature_divider_left);
        dryDivider = (ImageView)findViewById(R.id.feature_divider_dry);
        rightDivider = (ImageView)findViewById(R.id.feature_divider_right);

        optionsPanel = (LinearLayout)findViewById(R.id.feature_option_panel);

        massageOneLayout = (LinearLayout)findViewById(R.id.massage_one_layout);
        massageOneLayout.setOnClickListener(this);
        massageOneIcon = (ImageView)findViewById(R.id.massage_one_icon);
        massageOneLabel = (TextView)findViewById(R.id.massage_one_label);

        massageTwoLayout = (LinearLayout)findViewById(R.id.massage_two_layout);
        massageTwoLayout.setOnClickListener(this);
        massageTwoIcon = (ImageView)findViewById(R.id.massage_two_icon);
        massageTwoLabel = (TextView)findViewById(R.id.massage_two_label);

        massageThreeLayout = (LinearLayout)findViewById(R.id.massage_three_layout);
        massageThreeLayout.setOnClickListener(this);
        massageThreeIcon = (ImageView)findViewById(R.id.massage_three_icon);
        massageThreeLabel = (TextView)findViewById(R.id.massage_three_label);
    }

    private void hideKnobFragment(FragmentTransaction t) {
        if (mWashFlowSetFragment != null) {
            t.hide(mWashFlowSetFragment);
        }
        if (mWashPositionSetFragment != null) {
            t.hide(mWashPositionSetFragment);
        }
        if (mWashTempFragment != null) {
            t.hide(mWashTempFragment);
        }
        if (mBidetFlowSetFragment != null) {
            t.hide(mBidetFlowSetFragment);
        }
        if (mBidetPositionSetFragment != null) {
            t.hide(mBidetPositionSetFragment);
        }
        if (mBidetTempFragment != null) {
            t.hide(mBidetTempFragment);
        }
        if (mStrongFlowSetFragment != null) {
            t.hide(mStrongFlowSetFragment);
        }
        if (mStrongPositionSetFragment != null) {
            t.hide(mStrongPositionSetFragment);
        }
        if (mStrongTempFragment != null) {
            t.hide(mStrongTempFragment);
        }
        if (mWindTempFragment != null) {
            t.hide(mWindTempFragment);
        }
        if (mMoveDryNuzzlePosFragment != null) {
            t.hide(mMoveDryNuzzlePosFragment);
        }
    }

    private void initWindowState(){
        // Reads the real pixel width; all slot positions and slot checks below are computed from
        // it.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // The caller passes the window mode in the "windowflag" extra; without it the screen opens
        // in mode 1.
        mCurWindowMode = getIntent().getIntExtra("windowflag", 1);
        AppLogger.debug(TAG, "mCurWindowMode=" + mCurWindowMode);

        // Mode 4 has no parameter sets 1 to 3, so its first knob page is 4; every other mode
        // starts on page 1.
        if (mCurWindowMode == 4) {
            mCurParamsSet = 4;
        } else {
            mCurParamsSet = 1;
        }
        // mMoveDryLimit and mHasMoveDry both come from isMoveDry(): the first is its negation,
        // the second its value.
        mMoveDryLimit = !app.currentFunction.getWashFunction().isMoveDry();

        // The feature flags are read once here and drive gear types, visible buttons and panel
        // choice for the life of the activity.
        mWashTempThreeGear = app.currentFunction.getWashFunction().isTempThreeGear();
        mIsWashFlowThreeSpeed = app.currentFunction.getWashFunction().isThreeGear();

        mIsMassage = app.currentFunction.getWashFunction().isMassage();
        mIsMassageD = app.currentFunction.getWashFunction().isMassageD();
        mHasMoveDry = app.currentFunction.getWashFunction().isMoveDry();

        // loadMassageMode and the moving-drying check below both read toiletState, so it must
        // exist before them.
        if (app.toiletState == null) {
            app.toiletState = new ToiletStateData();
        }
        loadMassageMode();

        // For example, a stored mode of 1 turns mCurLiDryMode on, and 0 turns it off.
        if (app.toiletState.getMoveDryingMode() == 0) {
            mCurLiDryMode = false;
        } else {
            mCurLiDryMode = true;
        }
    }

    /**
     * Each of modes 1 to 3 keeps its own stored massage mode; in mode 4 none of the branches
     * match, so mCurMassageMode keeps its previous value.
     */
    public final void loadMassageMode(){
        AppLogger.debug(TAG, "mCurWindowMode" + mCurWindowMode);
        if (mCurWindowMode == 1) {
            mCurMassageMode = app.toiletState.getMassageMode();
        } else if (mCurWindowMode == 2) {
            mCurMassageMode = app.toiletState.getBidetMassageMode();
        } else if (mCurWindowMode == 3) {
            mCurMassageMode = app.toiletState.getStrongMassageMode();
        }
        AppLogger.debug(TAG, "mCurMassageMode" + mCurMassageMode);
    }

    public final void initMassageOptionView(){
        AppLogger.debug(TAG, "initMassageOptionView=" + mCurMassageMode);

            // With mIsMassageD the options read 1D/2D/3D with their own icons; otherwise they use
            // the mode string resources and the single, continuous and intermittent icons.
            massageOneLabel.setText(mIsMassageD?"1D":getString(R.string.mode_one));
            massageTwoLabel.setText(mIsMassageD?"2D":getString(R.string.mode_two));
            massageThreeLabel.setText(mIsMassageD?"3D":getString(R.string.mode_three));

            massageOneIcon.setImageResource(  mIsMassageD?R.drawable.massage_one: R.drawable.massage_mode_one);
            massageTwoIcon.setImageResource(  mIsMassageD?R.drawable.massage_two: R.drawable.massage_mode_continuous);
            massageThreeIcon.setImageResource(mIsMassageD?R.drawable.massage_three: R.drawable.massage_mode_intermittent);

        // All three buttons are first reset to normal size and text tint, so only the stored
        // option ends up enlarged and tinted.
        highlightMassage(1, false);
        highlightMassage(2, false);
        highlightMassage(3, false);
        // Puts the stored option in the middle slot by swapping x positions: with a width of 1080,
        // option 1 moves to 360 and option 2 to -360; option 2 keeps its laid-out position, and
        // option 3 swaps with option 2 in the same way.
        if (mCurMassageMode == 1) {
            massageOneLayout.setX(screenWidth / 3);
            massageTwoLayout.setX(-screenWidth / 3);
            highlightMassage(1, true);
        } else if (mCurMassageMode == 2) {
            highlightMassage(2, true);
        } else if (mCurMassageMode == 3) {
            massageTwoLayout.setX(screenWidth / 3);
            massageThreeLayout.setX(-screenWidth / 3);
            highlightMassage(3, true);
        }
    }

    public final void initWindowMode() {
        AppLogger.debug(TAG, "mCurWindowMode = " + mCurWindowMode);
        // Modes 1 and 3 swap the wash and bidet slots (wash at width/3, bidet at -width/3) and
        // mode 4 swaps bidet and dry; mode 2 keeps the laid-out positions.
        if (mCurWindowMode == 1 || mCurWindowMode == 3) {
            washLayout.setX(screenWidth / 3);
            bidetLayout.setX(-screenWidth / 3);
            if (mCurWindowMode == 3) {
                washIcon.setImageResource(R.drawable.window_strong);
                washLabel.setText(getString(R.string.strong_control));
            } else {
                washIcon.setImageResource(R.drawable.window_wash);
                washLabel.setText(getString(R.string.wash_control));
            }
            // Strong mode shares the wash button, so button 1 is highlighted for both mode 1 and
            // mode 3.
            highlightWindowButton(1,true);
        } else if (mCurWindowMode == 2) {
            highlightWindowButton(2,true);
        } else if (mCurWindowMode == 4) {
            bidetLayout.setX(screenWidth / 3);
            dryLayout.setX(-screenWidth / 3);
            highlightWindowButton(4,true);
        }
    }


    @Override
    public void onClick(View v) {
        // Most branches return early while mTouch is false; the feature mode buttons have no such
        // check and only change the knob page.
        switch (v.getId()) {
            case R.id.main_layout:
                if (!mTouch) return;
                FunctionCommandCtl.setSwitch37(true);
                break;
            case R.id.wash_layout:
                if (!mTouch) return;
                // A tap on the already selected slot starts that function and swaps the main
                // layout for the function panel; a tap on another slot only animates a mode
                // change.
                if (mCurWindowMode == 1 || mCurWindowMode == 3) {
                    washIcon.setColorFilter(app.themeColor);
                    startFunction(mCurWindowMode);
                    functionPanel.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                } else {
                    // The wash slot stands for either mode 1 or mode 3, and mCurWpMode picks which
                    // one to enter.
                    if(mCurWpMode) {
                        switchWindowMode(3);
                    } else switchWindowMode(1);
                }
                break;
            case R.id.bidet_layout:
                if (!mTouch) return;
                if (mCurWindowMode == 2) {
                    bidetIcon.setColorFilter(app.themeColor);
                    startFunction(mCurWindowMode);
                    functionPanel.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                } else {
                    switchWindowMode(2);
                }
                break;
            case R.id.dry_layout:
                if (!mTouch) return;
                // In dry mode a tap sends the dry start frame; the move-dry layout replaces the
                // main layout only when the device supports move drying.
                if (mCurWindowMode == 4) {
                    dryIcon.setColorFilter(app.themeColor);
                    startFunction(mCurWindowMode);
                    if (mHasMoveDry) {
                        moveDryLayout.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                    }
                } else {
                    switchWindowMode(4);
                }
                break;
            case R.id.function_panel:
                if (!mTouch) return;
                // Switches between the knob area and the massage option panel, tinting the panel
                // icon with the theme color while the options are shown.
                mIsSensorPanel = !mIsSensorPanel;
                if (mIsSensorPanel){
                    knobArea.setVisibility(View.GONE);
                    optionsPanel.setVisibility(View.VISIBLE);
                    panelIconView.setColorFilter(app.themeColor);
                } else{
                    knobArea.setVisibility(View.VISIBLE);
                    optionsPanel.setVisibility(View.GONE);
                    panelIconView.setColorFilter(getColor(R.color.text));
                }
                break;
            case R.id.feature_mode_one_layout:
                // Each feature mode button stores its page and rebuilds the button tints and the
                // shown knob; updateModeButton keeps only the pages valid for the current window
                // visible.
                mCurParamsSet = 1;
                updateModeButton();
                showKnobFragment();
                break;
            case R.id.feature_mode_two_layout:
                mCurParamsSet = 2;
                updateModeButton();
                showKnobFragment();
                break;
            case R.id.feature_mode_three_layout:
                mCurParamsSet = 3;
                updateModeButton();
                showKnobFragment();
                break;
            case R.id.feature_mode_four_layout:
                mCurParamsSet = 4;
                updateModeButton();
                showKnobFragment();
                break;
            case R.id.feature_mode_five_layout:
                mCurParamsSet = 5;
                updateModeButton();
                showKnobFragment();
                break;
            case R.id.stop_layout:
                if (!mTouch) return;
                // Puts the screen back to the main layout with the knob area showing, then sends
                // the idle command.
                mIsSensorPanel = false;
                knobArea.setVisibility(View.VISIBLE);
                optionsPanel.setVisibility(View.GONE);
                panelIconView.setColorFilter(getColor(R.color.text));
                functionPanel.setVisibility(View.GONE);
                moveDryLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                FunctionCommandCtl.sendIdleCommand();
                AppLogger.debug(TAG,"onClick stop: " + mCurWindowMode);
                // Stopping in dry mode also turns move drying off: it clears the stored mode,
                // restores the icon tint and unlocks the nozzle knob.
                if (mCurWindowMode == 4) {
                    if (mCurLiDryMode) {
                        moveDryIcon.setColorFilter(getColor(R.color.text));
                        app.toiletState.setMoveDryingMode(0);
                        if (mMoveDryNuzzlePosFragment != null) {
                            mMoveDryNuzzlePosFragment.setDisableRotate(false);
                        }
                        mCurLiDryMode = false;
                    }
                }
                washIcon.setColorFilter(getColor(R.color.text));
                bidetIcon.setColorFilter(getColor(R.color.text));
                dryIcon.setColorFilter(getColor(R.color.text));
                break;
            case R.id.move_dry_layout:
                if (!mTouch) return;
                // The flag is flipped first because toggleMoveDry reads it to decide which state
                // to apply.
                mCurLiDryMode = !mCurLiDryMode;
                toggleMoveDry();
                break;
            case R.id.massage_one_layout:
                if (!mTouch) return;
                // A tap on the selected option turns massage off (value 0); a tap on another
                // option animates it into the middle and sends its value 500 ms later, the same
                // length as the swap animation.
                if (mCurMassageMode == 1) {
                    highlightMassage(1, false);
                    FunctionCommandCtl.setBrightness(0);
                    mCurMassageMode = 0;
                } else {
                    mCurMassageMode = 1;
                    selectFunction(1);
                    // Message what 0 becomes value 1 in massagehandler; the options for 2 and 3
                    // use what 1 and 2.
                    massagehandler.sendEmptyMessageDelayed(0,500);
                }
                // Saves the new option, including 0 for off, in the slot that belongs to the
                // current window mode.
                setMassageMode(mCurMassageMode);
                break;
            case R.id.massage_two_layout:
                if (!mTouch) return;
                if (mCurMassageMode == 2) {
                    highlightMassage(2, false);
                    FunctionCommandCtl.setBrightness(0);
                    mCurMassageMode = 0;
                } else {
                    mCurMassageMode = 2;
                    selectFunction(2);
                    massagehandler.sendEmptyMessageDelayed(1,500);

                }
                setMassageMode(mCurMassageMode);
                break;
            case R.id.massage_three_layout:
                if (!mTouch) return;
                if (mCurMassageMode == 3) {
                    highlightMassage(3, false);
                    FunctionCommandCtl.setBrightness(0);
                    mCurMassageMode = 0;
                } else {
                    mCurMassageMode = 3;
                    selectFunction(3);
                    massagehandler.sendEmptyMessageDelayed(2,500);
                }
                setMassageMode(mCurMassageMode);
                break;
            default:
                break;
        }
    }

    public final void setMassageMode(int mode) {
        // In mode 4 there is no massage slot, so nothing is stored.
        if (mCurWindowMode == 1) {
            app.toiletState.setMassageMode(mode);
        } else if (mCurWindowMode == 2) {
            app.toiletState.setBidetMassageMode(mode);
        } else if (mCurWindowMode == 3) {
            app.toiletState.setStrongMassageMode(mode);
        }
    }

    public final void updateModeButton() {
        int themeColor = app.themeColor;
        // Mode 4 shows only pages 4 and 5, and hides page 5 with its divider when move drying is
        // not supported; modes 1 to 3 show pages 1 to 3 between two dividers.
        if (mCurWindowMode == 4) {
            if (mMoveDryLimit) {//if no mode 5
                leftDivider.setVisibility(View.GONE);

                rightDivider.setVisibility(View.GONE);
                dryDivider.setVisibility(View.GONE);
                modeFourLayout.setVisibility(View.VISIBLE);
                modeFiveLayout.setVisibility(View.GONE);
            } else {
                leftDivider.setVisibility(View.GONE);
                rightDivider.setVisibility(View.GONE);
                dryDivider.setVisibility(View.VISIBLE);
                modeFourLayout.setVisibility(View.VISIBLE);
                modeFiveLayout.setVisibility(View.VISIBLE);
            }
            modeOneLayout.setVisibility(View.GONE);
            modeTwoLayout.setVisibility(View.GONE);
            modeThreeLayout.setVisibility(View.GONE);
            // Every visible page icon is reset to the text color first, so only the current page
            // keeps the theme tint.
            modeFourIcon.setColorFilter(getResources().getColor(R.color.text));
            modeFiveIcon.setColorFilter(getResources().getColor(R.color.text));
            if (mCurParamsSet == 4) {
                modeFourIcon.setColorFilter(themeColor);
            } else if (mCurParamsSet == 5) {
                modeFiveIcon.setColorFilter(themeColor);
            }
        } else {
            leftDivider.setVisibility(View.VISIBLE);
            rightDivider.setVisibility(View.VISIBLE);
            dryDivider.setVisibility(View.GONE);
            modeOneLayout.setVisibility(View.VISIBLE);
            modeTwoLayout.setVisibility(View.VISIBLE);
            modeThreeLayout.setVisibility(View.VISIBLE);
            modeFourLayout.setVisibility(View.GONE);
            modeFiveLayout.setVisibility(View.GONE);
            modeOneIcon.setColorFilter(getResources().getColor(R.color.text));
            modeTwoIcon.setColorFilter(getResources().getColor(R.color.text));
            modeThreeIcon.setColorFilter(getResources().getColor(R.color.text));
            if (mCurParamsSet == 1) {
                modeOneIcon.setColorFilter(themeColor);
            } else if (mCurParamsSet == 2) {
                modeTwoIcon.setColorFilter(themeColor);
            } else if (mCurParamsSet == 3) {
                modeThreeIcon.setColorFilter(themeColor);
            }
        }
    }

    public final void updateModeLayout() {
        // In mode 4 the function panel is hidden and the move-dry layout is shown when supported;
        // modes 1 to 3 open on the function panel when any massage feature exists, otherwise on
        // the main layout.
        if (mCurWindowMode == 4) {
            functionPanel.setVisibility(View.GONE);
            if (mMoveDryLimit) {
                moveDryLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            } else {
                mainLayout.setVisibility(View.GONE);
                moveDryLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mIsMassage||mIsMassageD) {
                functionPanel.setVisibility(View.VISIBLE);
                moveDryLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
            } else{
                mainLayout.setVisibility(View.VISIBLE);
                moveDryLayout.setVisibility(View.GONE);
                functionPanel.setVisibility(View.GONE);
            }
            // mIsMassageD changes the panel entry's label to the car_style string and its icon to
            // the massage_one image.
            if(mIsMassageD) {
                panelLabel.setText(getString(R.string.car_style));
                panelIconView.setImageResource(R.drawable.massage_one);
            }else{
                panelLabel.setText(getString(R.string.massage));
                panelIconView.setImageResource(R.drawable.massage_mode_one);
            }
        }
    }

    public final void showKnobFragment() {
        AppLogger.debug(TAG, "mCurWindowMode=" + mCurWindowMode +
                ",mCurParamsSet=" + mCurParamsSet);
        // All existing knobs are hidden and at most one is added or shown in a single transaction,
        // so exactly one knob is visible when a pair matches and none when it does not.
        FragmentTransaction t = fragmentManager.beginTransaction();
        hideKnobFragment(t);
        // param_set_type counts from 1 across the pairs: modes 1 to 3 give (mode - 1) * 3 + page,
        // e.g. mode 2 page 1 gives 4, and mode 4 pages 4 and 5 give 10 and 11.
        if(mCurWindowMode == 1 & mCurParamsSet == 1) {
            if (mWashFlowSetFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 1);
                if(!mIsWashFlowThreeSpeed){
                bundle.putInt("gear_type", 2);}
                else {bundle.putInt("gear_type", 4);}
                // Flow and position are stored from 0 and passed as a 1-based gear, e.g. a stored
                // wash flow of 0 starts the knob on gear 1.
                bundle.putInt("cur_gear",
                        app.toiletState.getWashFlow() + 1);
                mWashFlowSetFragment = new KnobOperateNewFragment();
                mWashFlowSetFragment.setArguments(bundle);
                t.add(R.id.knob_operate_layout, mWashFlowSetFragment);
            } else {
                t.show(mWashFlowSetFragment);
            }
        } else if(mCurWindowMode == 1 & mCurParamsSet == 2) {
            if (mWashPositionSetFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 2);
                bundle.putInt("gear_type", 2);
                bundle.putInt("cur_gear",
                        app.toiletState.getWashPosition() + 1);
                mWashPositionSetFragment = new KnobOperateNewFragment();
                mWashPositionSetFragment.setArguments(bundle);
                t.add(R.id.knob_operate_layout, mWashPositionSetFragment);
            } else {
                t.show(mWashPositionSetFragment);
            }
        } else if(mCurWindowMode == 1 & mCurParamsSet == 3) {
            if (mWashTempFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 3);
                if(mWashTempThreeGear||mIsWashFlowThreeSpeed) {
                bundle.putInt("gear_type", 3);
                } else {bundle.putInt("gear_type", 1);}
                // Temperatures are passed as stored, with no +1, unlike flow and position.
                bundle.putInt("cur_gear",
                        app.toiletState.getWashTemperature());
                mWashTempFragment = new KnobOperateNewFragment();
                mWashTempFragment.setArguments(bundle);
                t.add(R.id.knob_operate_layout, mWashTempFragment);
            } else {
                t.show(mWashTempFragment);
            }
        }else if(mCurWindowMode == 2 & mCurParamsSet == 1) {
            if (mBidetFlowSetFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 4);
                if(!mIsWashFlowThreeSpeed){
                    bundle.putInt("gear_type", 2);}
                else {bundle.putInt("gear_type", 4);}
                bundle.putInt("cur_gear",
                        app.toiletState.getBidetFlow() + 1);
                mBidetFlowSetFragment = new KnobOperateNewFragment();
                mBidetFlowSetFragment.setArguments(bundle);
                t.add(R.id.knob_operate_layout, mBidetFlowSetFragment);
            } else {
                t.show(mBidetFlowSetFragment);
            }
        } else if(mCurWindowMode == 2 & mCurParamsSet == 2) {
            if (mBidetPositionSetFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 5);
                bundle.putInt("gear_type", 2);
                bundle.putInt("cur_gear",
                        app.toiletState.getBidetPosition() + 1);

                mBidetPositionSetFragment = new KnobOperateNewFragment();
                mBidetPositionSetFragment.setArguments(bundle);
                t.add(R.id.knob_operate_layout, mBidetPositionSetFragment);
            } else {
                t.show(mBidetPositionSetFragment);
            }
        } else if(mCurWindowMode == 2 & mCurParamsSet == 3) {
            if (mBidetTempFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 6);
                if(mWashTempThreeGear||mIsWashFlowThreeSpeed) {
                    bundle.putInt("gear_type", 3);
                } else {bundle.putInt("gear_type", 1);}
                bundle.putInt("cur_gear",
                        app.toiletState.getBidetTemperature());
                mBidetTempFragment = new KnobOperateNewFragment();
                mBidetTempFragment.setArguments(bundle);
                t.add(R.id.knob_operate_layout, mBidetTempFragment);
            } else {
                t.show(mBidetTempFragment);
            }
        }else if(mCurWindowMode == 3 & mCurParamsSet == 1) {
            if (mStrongFlowSetFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 7);
                if(!mIsWashFlowThreeSpeed){
                    bundle.putInt("gear_type", 2);}
                else {bundle.putInt("gear_type", 4);}
                bundle.putInt("cur_gear",
                        app.toiletState.getStrongFlow() + 1);
                mStrongFlowSetFragment = new KnobOperateNewFragment();
                mStrongFlowSetFragment.setArguments(bundle);
                t.add(R.id.knob_operate_layout, mStrongFlowSetFragment);
            } else {
                t.show(mStrongFlowSetFragment);
            }
        } else if(mCurWindowMode == 3 & mCurParamsSet == 2) {
            if (mStrongPositionSetFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 8);
                bundle.putInt("gear_type", 2);
                bundle.putInt("cur_gear",
                        app.toiletState.getStrongPosition() + 1);

                mStrongPositionSetFragment = new KnobOperateNewFragment();
                mStrongPositionSetFragment.setArguments(bundle);
                t.add(R.id.knob_operate_layout, mStrongPositionSetFragment);
            } else {
                t.show(mStrongPositionSetFragment);
            }
        } else if(mCurWindowMode == 3 & mCurParamsSet == 3) {
            if (mStrongTempFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 9);
                if(mWashTempThreeGear||mIsWashFlowThreeSpeed) {
                    bundle.putInt("gear_type", 3);
                } else {bundle.putInt("gear_type", 1);}
                bundle.putInt("cur_gear",
                        app.toiletState.getStrongTemperature());
                mStrongTempFragment = new KnobOperateNewFragment();
                mStrongTempFragment.setArguments(bundle);
                t.add(R.id.knob_operate_layout, mStrongTempFragment);
            } else {
                t.show(mStrongTempFragment);
            }
        }else if(mCurWindowMode == 4 & mCurParamsSet == 4) {
            if (mWindTempFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 10);
                if(mWashTempThreeGear||mIsWashFlowThreeSpeed) {
                    bundle.putInt("gear_type", 3);
                } else {bundle.putInt("gear_type", 1);}
                bundle.putInt("cur_gear",
                        app.toiletState.getWindTemperature());
                mWindTempFragment = new KnobOperateNewFragment();
                mWindTempFragment.setArguments(bundle);
                t.add(R.id.knob_operate_layout, mWindTempFragment);
            } else {
                t.show(mWindTempFragment);
            }
        }else if(mCurWindowMode == 4 & mCurParamsSet == 5) {
            if (mMoveDryNuzzlePosFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 11);
                bundle.putInt("gear_type", 4);
                bundle.putInt("cur_gear",
                        app.toiletState.getDryingNozzlePosition() + 1);
                // A knob created while move drying is on starts with rotation disabled;
                // toggleMoveDry and the stop tap change this later through setDisableRotate.
                bundle.putBoolean("disable_rotate", mCurLiDryMode);
                mMoveDryNuzzlePosFragment = new KnobOperateNewFragment();
                mMoveDryNuzzlePosFragment.setArguments(bundle);
                t.add(R.id.knob_operate_layout, mMoveDryNuzzlePosFragment);
            } else {
                t.show(mMoveDryNuzzlePosFragment);
            }

        }
        // Nothing changes on screen until the transaction is committed.
        t.commit();
    }

    public final void switchWindowMode(int selectedFunc) {
        // Handles only moves between different slots; selecting the current slot (for example 1 or
        // 3 while in mode 1 or 3) matches no branch and changes nothing.
        AppLogger.debug(getTag(), "selectedFunc = " + selectedFunc);
        AppLogger.debug(getTag(), "mCurWindowMode = " + mCurWindowMode);
        // from bidet to wash or dry
        if (mCurWindowMode == 2) {
            if (selectedFunc == 1 || selectedFunc == 3 ) {
                mCurWindowMode = selectedFunc;
                mCurParamsSet = 1;
                highlightWindowButton(1,true);
                highlightWindowButton(2,false);
                // The path direction depends on where the incoming button sits: left of the middle
                // slot uses direction 1 (arc from 0), otherwise direction 2 (arc from two thirds
                // of the width).
                if (washLayout.getX() < screenWidth / 3) {
                    updatePaths(1);
                } else {
                    updatePaths(2);
                }
                // Each source/target pair has its own animation type, and the button that becomes
                // selected follows pathLeft into the middle: 1 wash in from bidet, 2 dry in from
                // bidet, 3 bidet in from wash, 4 dry in from wash, 5 wash in from dry, 6 bidet in
                // from dry.
                animateToMode(1);
            } else if (selectedFunc == 4) {
                mCurWindowMode = selectedFunc;
                mCurParamsSet = 4;
                highlightWindowButton(4,true);
                highlightWindowButton(2,false);
                if (dryLayout.getX() < screenWidth / 3) {
                    updatePaths(1);
                } else {
                    updatePaths(2);
                }
                animateToMode(2);
            }
        } else if (mCurWindowMode == 1 || mCurWindowMode == 3 ) {
            if (selectedFunc == 2) {
                mCurWindowMode = selectedFunc;
                mCurParamsSet = 1;
                highlightWindowButton(2,true);
                highlightWindowButton(1,false);
                if (bidetLayout.getX() < screenWidth / 3) {
                    updatePaths(1);
                } else {
                    updatePaths(2);
                }
                animateToMode(3);
            } else if (selectedFunc == 4) {
                mCurWindowMode = selectedFunc;
                mCurParamsSet = 4;
                highlightWindowButton(4,true);
                highlightWindowButton(1,false);
                if (dryLayout.getX() < screenWidth / 3) {
                    updatePaths(1);
                } else {
                    updatePaths(2);
                }
                animateToMode(4);
            }
        } else if (mCurWindowMode == 4) {
            if (selectedFunc == 2) {
                mCurWindowMode = selectedFunc;
                mCurParamsSet = 1;
                highlightWindowButton(2,true);
                highlightWindowButton(4,false);

                if (bidetLayout.getX() < screenWidth / 3) {
                    updatePaths(1);
                } else {
                    updatePaths(2);
                }
                animateToMode(6);
            } else if (selectedFunc == 1 || selectedFunc == 3 )  {
                mCurWindowMode = selectedFunc;
                mCurParamsSet = 1;
                highlightWindowButton(1,true);
                highlightWindowButton(4,false);
                if (washLayout.getX() < screenWidth / 3) {
                    updatePaths(1);
                } else {
                    updatePaths(2);
                }
                animateToMode(5);
            }
        }
    }

    public final void updatePaths(int dir) {
        // Uses the knob area's size, so if it has not been laid out yet both paths collapse to the
        // point (0, 0).
        float viewWidth = knobArea.getWidth();
        float viewHeight = knobArea.getHeight();

        if (dir == 1) {
            pathLeft = new Path();
            pathLeft.moveTo(0, 0);
            // Direction 1 with width 1080 and height H: pathLeft arcs from x 0 up to x 360 with
            // control point (180, -H/2), which peaks at y = -H/4 halfway through, and pathRight
            // returns from 360 to 0 along the mirrored lower arc.
            pathLeft.quadTo(viewWidth / 6, -viewHeight / 2, viewWidth / 3, 0);

            pathRight = new Path();
            pathRight.moveTo(viewWidth / 3, 0);
            pathRight.quadTo(viewWidth / 6, viewHeight / 2, 0, 0);
        } else {
            pathLeft = new Path();
            // Direction 2 mirrors this on the right side: pathLeft goes from two thirds of the
            // width to one third over the top, and pathRight goes back over the bottom.
            pathLeft.moveTo(viewWidth / 3 * 2, 0);
            pathLeft.quadTo(viewWidth / 3 + viewWidth / 6, -viewHeight / 2, viewWidth / 3, 0);

            pathRight = new Path();
            pathRight.moveTo(viewWidth / 3, 0);
            pathRight.quadTo(viewWidth / 3 + viewWidth / 6, viewHeight / 2, viewWidth / 3 * 2, 0);
        }
    }

    public final void moveAlongPath(int type,float fraction) {
        float leftPos[] = new float[2];
        // The fraction runs from 0 to 1, so position 0 is the start of each path and 1 its end;
        // the y values are absolute, so both buttons end the animation at y 0.
        PathMeasure measure1 = new PathMeasure(pathLeft, false);
        measure1.getPosTan(measure1.getLength() * fraction, leftPos, null);

        float rightPos[] = new float[2];
        PathMeasure measure2 = new PathMeasure(pathRight, false);
        measure2.getPosTan(measure1.getLength() * fraction, rightPos, null);

        // The first button named in each case follows pathLeft and ends in the middle slot, while
        // the second follows pathRight out of it; cases 1 to 6 move window buttons and 7 to 12
        // move massage buttons.
        switch (type){
            case 1://wash-> bidet
                washLayout.setX(leftPos[0]);
                washLayout.setY(leftPos[1]);
                bidetLayout.setX(rightPos[0]);
                bidetLayout.setY(rightPos[1]);
                break;
            case 2://l_dry ->bidet
                dryLayout.setX(leftPos[0]);
                dryLayout.setY(leftPos[1]);
                bidetLayout.setX(rightPos[0]);
                bidetLayout.setY(rightPos[1]);
                break;
            case 3://bidet->wash
                bidetLayout.setX(leftPos[0]);
                bidetLayout.setY(leftPos[1]);
                washLayout.setX(rightPos[0]);
                washLayout.setY(rightPos[1]);
                break;
            case 4://dry->wash
                dryLayout.setX(leftPos[0]);
                dryLayout.setY(leftPos[1]);
                washLayout.setX(rightPos[0]);
                washLayout.setY(rightPos[1]);
                break;
            case 5://wash ->dry
                washLayout.setX(leftPos[0]);
                washLayout.setY(leftPos[1]);
                dryLayout.setX(rightPos[0]);
                dryLayout.setY(rightPos[1]);
                break;
            case 6://bidet ->dry
                bidetLayout.setX(leftPos[0]);
                bidetLayout.setY(leftPos[1]);
                dryLayout.setX(rightPos[0]);
                dryLayout.setY(rightPos[1]);
                break;
            case 7://massage one <-> two
                massageOneLayout.setX(leftPos[0]);
                massageOneLayout.setY(leftPos[1]);
                massageTwoLayout.setX(rightPos[0]);
                massageTwoLayout.setY(rightPos[1]);
                break;
            case 8://massage one <-> three
                massageOneLayout.setX(leftPos[0]);
                massageOneLayout.setY(leftPos[1]);
                massageThreeLayout.setX(rightPos[0]);
                massageThreeLayout.setY(rightPos[1]);
                break;
            case 9://massage two <-> one
                massageTwoLayout.setX(leftPos[0]);
                massageTwoLayout.setY(leftPos[1]);
                massageOneLayout.setX(rightPos[0]);
                massageOneLayout.setY(rightPos[1]);
                break;
            case 10://massage two <-> three
                massageTwoLayout.setX(leftPos[0]);
                massageTwoLayout.setY(leftPos[1]);
                massageThreeLayout.setX(rightPos[0]);
                massageThreeLayout.setY(rightPos[1]);
                break;
            case 11://massage three <-> one
                massageThreeLayout.setX(leftPos[0]);
                massageThreeLayout.setY(leftPos[1]);
                massageOneLayout.setX(rightPos[0]);
                massageOneLayout.setY(rightPos[1]);
                break;
            case 12://massage three <-> two
                massageThreeLayout.setX(leftPos[0]);
                massageThreeLayout.setY(leftPos[1]);
                massageTwoLayout.setX(rightPos[0]);
                massageTwoLayout.setY(rightPos[1]);
                break;
            default:
                break;
        }
    }

    public final void animateToMode(int type) {
        // Runs for 500 ms and places both buttons again on every frame; mTouch stays false until
        // the animation ends or is cancelled.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                moveAlongPath(type,animator.getAnimatedFraction());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mTouch = false;
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // The mode and page were already changed by switchWindowMode, so the buttons,
                // panels and knob are rebuilt for the new window only after the swap finishes.
                mTouch = true;
                updateModeButton();
                updateModeLayout();
                showKnobFragment();

                // If the new window has no stored massage option (always the case for mode 4), the
                // option that was highlighted for the previous window is un-highlighted.
                int massgeSetting = 0;
                if(mCurWindowMode == 1){
                    massgeSetting = app.toiletState.getMassageMode();
                }else if(mCurWindowMode == 2) {
                    massgeSetting = app.toiletState.getBidetMassageMode();
                }else if(mCurWindowMode == 3){
                    massgeSetting = app.toiletState.getStrongMassageMode();
                }
                if(massgeSetting == 0) {
                    if(mCurMassageMode == 1){highlightMassage(1, false);}
                    else if(mCurMassageMode == 2){highlightMassage(2, false);}
                    else if(mCurMassageMode == 3){highlightMassage(3, false);}
                }

                // Loads the new window's massage option and moves its button into the middle, then
                // sends the new mode's start frame, which also sends that option again 500 ms
                // later.
                loadMassageMode();
                selectFunction(mCurMassageMode);

                startFunction(mCurWindowMode);
            }
            @Override
            public void onAnimationCancel(Animator animator) {
                mTouch = true;
            }
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        animator.start();
    }

    /**
     * Finds which other option sits exactly at width/3 and whether the requested one is left or
     * right of it, then builds the matching path and swaps the two; if none of the four cases
     * match, as when the option is already in the middle, it only highlights it.
     */
    public final void selectFunction(int selectedFunc) {
        AppLogger.debug(getTag(), "selectedFunc = " + selectedFunc);
        if (selectedFunc == 1){
            // Example with width 1080: option 1 at x 0 and option 2 at x 360 match this case, so
            // direction 1 moves option 1 from 0 up to 360 while option 2 drops back to 0.
            if (massageOneLayout.getX() < screenWidth / 3 && massageTwoLayout.getX() == screenWidth / 3) {

                highlightMassage(1, true);
                highlightMassage(2, false);
                updatePaths(1);
                animateSwitch(7);
            } else if (massageOneLayout.getX() < screenWidth / 3 && massageThreeLayout.getX() == screenWidth / 3) {

                highlightMassage(1, true);
                highlightMassage(3, false);
                updatePaths(1);
                animateSwitch(8);
            }else if (massageOneLayout.getX() > screenWidth / 3 && massageTwoLayout.getX() == screenWidth / 3) {

                highlightMassage(1, true);
                highlightMassage(2, false);
                updatePaths(2);
                animateSwitch(7);
            } else if (massageOneLayout.getX() > screenWidth / 3 && massageThreeLayout.getX() == screenWidth / 3) {

                highlightMassage(1, true);
                highlightMassage(3, false);
                updatePaths(2);
                animateSwitch(8);
            }else highlightMassage(1, true);
        } else if (selectedFunc == 2) {
            if (massageTwoLayout.getX() < screenWidth / 3 && massageOneLayout.getX() == screenWidth / 3) {

                highlightMassage(2, true);
                highlightMassage(1, false);
                updatePaths(1);
                animateSwitch(9);
            } else if (massageTwoLayout.getX() < screenWidth / 3 && massageThreeLayout.getX() == screenWidth / 3) {

                highlightMassage(2, true);
                highlightMassage(3, false);
                updatePaths(1);
                animateSwitch(10);
            }else if (massageTwoLayout.getX() > screenWidth / 3 && massageOneLayout.getX() == screenWidth / 3) {

                highlightMassage(2, true);
                highlightMassage(1, false);
                updatePaths(2);
                animateSwitch(9);
            } else if (massageTwoLayout.getX() > screenWidth / 3 && massageThreeLayout.getX() == screenWidth / 3) {

                highlightMassage(2, true);
                highlightMassage(3, false);
                updatePaths(2);
                animateSwitch(10);
            }else highlightMassage(2, true);
        } else if (selectedFunc == 3) {
            if (massageThreeLayout.getX() < screenWidth / 3 && massageOneLayout.getX() == screenWidth / 3) {

                highlightMassage(3, true);
                highlightMassage(1, false);
                updatePaths(1);
                animateSwitch(11);
            } else if (massageThreeLayout.getX() < screenWidth / 3 && massageTwoLayout.getX() == screenWidth / 3) {

                highlightMassage(3, true);
                highlightMassage(2, false);
                updatePaths(1);
                animateSwitch(12);
            }else if (massageThreeLayout.getX() > screenWidth / 3 && massageOneLayout.getX() == screenWidth / 3) {

                highlightMassage(3, true);
                highlightMassage(1, false);
                updatePaths(2);
                animateSwitch(11);
            } else if (massageThreeLayout.getX() > screenWidth / 3 && massageTwoLayout.getX() == screenWidth / 3) {

                highlightMassage(3, true);
                highlightMassage(2, false);
                updatePaths(2);
                animateSwitch(12);
            }else highlightMassage(3, true);
        }

    }

    /**
     * Same 500 ms path swap as animateToMode, but it only blocks taps while running and rebuilds
     * nothing at the end.
     */
    public final void animateSwitch(int type) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                moveAlongPath(type,animator.getAnimatedFraction());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mTouch = false;
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                mTouch = true;
            }
            @Override
            public void onAnimationCancel(Animator animator) {
                mTouch = true;
            }
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        animator.start();
    }

    /**
     * Selected buttons are scaled to 1.3 and tinted with the theme color, deselected ones go back
     * to 1.0 and the text color; values other than 1, 2 and 4 are ignored, so strong mode uses
     * button 1.
     */
    public final void highlightWindowButton(int button, boolean highlight) {
        if (button == 1) {
            if (highlight) {
                washLayout.setScaleX(1.3f);
                washLayout.setScaleY(1.3f);
                washIcon.setColorFilter(app.themeColor);
            } else {
                washLayout.setScaleX(1.0f);
                washLayout.setScaleY(1.0f);
                washIcon.setColorFilter(getColor(R.color.text));
            }
        } else if (button == 2) {
            if (highlight) {
                bidetLayout.setScaleX(1.3f);
                bidetLayout.setScaleY(1.3f);
                bidetIcon.setColorFilter(app.themeColor);
            } else {
                bidetLayout.setScaleX(1.0f);
                bidetLayout.setScaleY(1.0f);
                bidetIcon.setColorFilter(getColor(R.color.text));
            }
        } else if (button == 4) {
            if (highlight) {
                dryLayout.setScaleX(1.3f);
                dryLayout.setScaleY(1.3f);
                dryIcon.setColorFilter(app.themeColor);
            }else {
                dryLayout.setScaleX(1.0f);
                dryLayout.setScaleY(1.0f);
                dryIcon.setColorFilter(getColor(R.color.text));
            }
        }
    }

    /**
     * Works like highlightWindowButton for massage options 1 to 3; any other value, including 0
     * for off, changes nothing.
     */
    public final void highlightMassage(int button, boolean highlight) {
        if (button == 1) {
            if (highlight) {
                massageOneLayout.setScaleX(1.3f);
                massageOneLayout.setScaleY(1.3f);
                massageOneIcon.setColorFilter(app.themeColor);
            } else {
                massageOneLayout.setScaleX(1.0f);
                massageOneLayout.setScaleY(1.0f);
                massageOneIcon.setColorFilter(getColor(R.color.text));
            }
        } else if (button == 2) {
            if (highlight) {
                massageTwoLayout.setScaleX(1.3f);
                massageTwoLayout.setScaleY(1.3f);
                massageTwoIcon.setColorFilter(app.themeColor);
            } else {
                massageTwoLayout.setScaleX(1.0f);
                massageTwoLayout.setScaleY(1.0f);
                massageTwoIcon.setColorFilter(getColor(R.color.text));
            }
        } else if (button == 3) {
            if (highlight) {
                massageThreeLayout.setScaleX(1.3f);
                massageThreeLayout.setScaleY(1.3f);
                massageThreeIcon.setColorFilter(app.themeColor);
            } else {
                massageThreeLayout.setScaleX(1.0f);
                massageThreeLayout.setScaleY(1.0f);
                massageThreeIcon.setColorFilter(getColor(R.color.text));
            }
        }
    }

    /**
     * Applies the flag that onClick has just flipped: when on, it tints the icon, sends
     * setSeatSensor(true), stores moving-drying mode 1 and locks the nozzle knob; when off, it
     * does the reverse and stores 0.
     */
    public final void toggleMoveDry() {
        boolean disable = false;
        if (mCurLiDryMode) {
            moveDryIcon.setColorFilter(app.themeColor);
            disable = true;
            FunctionCommandCtl.setSeatSensor(true);
            app.toiletState.setMoveDryingMode(1);
        } else {
            moveDryIcon.setColorFilter(getColor(R.color.text));
            disable = false;
            FunctionCommandCtl.setSeatSensor(false);
            app.toiletState.setMoveDryingMode(0);
        }

        // The nozzle knob exists only if page 5 was opened; otherwise the lock is passed later
        // through the disable_rotate argument.
        if (mMoveDryNuzzlePosFragment != null) {
            mMoveDryNuzzlePosFragment.setDisableRotate(disable);
        }
    }

    public final void startFunction(int selectedFunc) {
        // No start frame and no massage command is sent for mode 1 while app.wasBleOn is true, or for
        // mode 2 while app.nfcPending is true.
        if((selectedFunc == 1 ) && app.wasBleOn){
            return;
        }

        if((selectedFunc == 2 ) && app.nfcPending){
            return;
        }
        // The stored settings are read below, so a missing state is replaced with a new
        // ToiletStateData first.
        if(app.toiletState ==null){
            app.toiletState = new ToiletStateData();
        }
        byte powerByte = 0;
        byte paramByte = 0;
        int temp = 0;
        int flow = 0;
        int position = 0;
        Log.d(TAG, "startFunction mWindowFlag=" + selectedFunc);
        // Modes 1 to 3 read their own temperature, flow and position; mode 4 is handled below, and
        // any other value sends nothing.
        if (selectedFunc == 1 ||
                selectedFunc == 2 ||
                selectedFunc == 3) {
            switch (selectedFunc) {
                case 1:
                    temp = app.toiletState.getWashTemperature();
                    flow = app.toiletState.getWashFlow();
                    position = app.toiletState.getWashPosition();
                    break;
                case 2:
                    temp = app.toiletState.getBidetTemperature();
                    flow = app.toiletState.getBidetFlow();
                    position = app.toiletState.getBidetPosition();
                    break;
                case 3:
                    temp = app.toiletState.getStrongTemperature();
                    flow = app.toiletState.getStrongFlow();
                    position = app.toiletState.getStrongPosition();
                    break;
                default:
                    temp = 2;
                    flow = 2;
                    position = 2;
                    break;
            }
            // mode in the low nibble, temperature in the high nibble; flow and position share the second byte
            powerByte = (byte) (selectedFunc + (temp << 4));
            // Example: mode 2 with temperature 3, flow 1 and position 2 gives a power byte of 2 +
            // 48 = 50 (0x32) and a parameter byte of 16 + 2 = 18 (0x12); only the low 8 bits
            // survive the byte cast.
            paramByte = (byte) ((flow << 4) + position);
            byte[] cmd = app.buildCommandBytes(powerByte, paramByte);
            app.sendBytes(cmd);
            Map<String, Integer> startRecord = new HashMap<>();
            startRecord.put("temp", temp);
            startRecord.put("position", position);
            startRecord.put("flow", flow);
            // After 500 ms the massage option is sent; the fields are read when the task runs, so
            // a mode or option changed in the meantime is what gets sent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLogger.debug(TAG, "mCurMassageMode = " + mCurMassageMode);
                    AppLogger.debug(TAG, "mCurWindowMode = " + mCurWindowMode);
                    if (mIsMassageD) FunctionCommandCtl.setBidetSetting(mCurMassageMode);
                    else FunctionCommandCtl.setBrightness(mCurMassageMode);
                }
            }, 500);
        } else if (selectedFunc == 4) {
            int temper = 0;
            int pos = 0;
            // Without move drying the parameter byte is just the wind temperature; with it, the
            // nozzle position goes in the high nibble, e.g. temperature 2 and position 3 give 2 +
            // 48 = 50.
            if (!mHasMoveDry) {
                temper = (byte) app.toiletState.getWindTemperature();
            } else {
                pos = app.toiletState.getDryingNozzlePosition();
                temper = app.toiletState.getWindTemperature();
                temper = temper + (pos << 4);
            }
            // The dry power byte carries only the mode number 4, because the temperature travels
            // in the parameter byte instead.
            powerByte = (byte) selectedFunc;
            paramByte = (byte) temper;
            byte[] cmd = app.buildCommandBytes(powerByte, paramByte);
            app.sendBytes(cmd);
            Map<String, Integer> startRecord = new HashMap<>();
            startRecord.put("temp", app.toiletState.getWindTemperature());
            startRecord.put("position", app.toiletState.getDryingNozzlePosition());
        }
    }
}
