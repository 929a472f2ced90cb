/*
 * Runs the wash screen. The screen offers window modes 1 and 2, with mode 3 handled only in
 * stored-state lookups. It has knob fragments for three parameter sets, and a row of three massage
 * options that swap places with an animation. onCreate reads the mode from the "windowflag" intent
 * extra and copies feature flags from app.currentFunction. It then loads the massage mode from the
 * shared app.toiletState and sends a start command built from that mode's temperature, flow,
 * position and massage bits. Only after that does it bind views and draw the current state. Clicks
 * change windowMode, paramSet and massageMode, then call the update methods that read those
 * fields. The massage selection is written back into app.toiletState, which is saved in onPause.
 */
package com.elvenia.controller.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.data.ToiletStateData;

import java.util.HashMap;
import java.util.Map;

public class WashActivityNoDry extends BaseActivity implements View.OnClickListener {

    public static final String TAG = WashActivityNoDry.class.getSimpleName();

    // ===================== 成员变量 =====================

    public MyApplication app;
    /**
     * Mode 1 and mode 2 are set by the mode buttons. Mode 3 is only read from the intent and
     * handled by the state lookups. If the intent extra is missing, the value stays 1.
     */
    public int windowMode = 1;
    /**
     * 0 means no massage option is selected; 1 to 3 name the option. Each window mode keeps its
     * own copy in app.toiletState, which loadMassageMode and saveMassageMode read and write.
     */
    public int massageMode = 0;
    /**
     * Toggled by the massage_layout click; when true, the massage options replace the panel.
     * close_layout forces it back to false.
     */
    public boolean expanded = false;
    /**
     * Selects which knob fragment showParamSetFragment shows and which parameter icon is tinted.
     * Only 1 to 3 have fragments.
     */
    public int paramSet = 1;
    /**
     * threeGear and tempThreeGear are read once in initWindowState and only choose the gear_type
     * passed to new knob fragments. massage and massageDMode choose the bottom layout, and
     * massageDMode also switches the option labels, the icons and the command sent on selection.
     */
    public boolean threeGear = false;
    public boolean tempThreeGear = false;
    public boolean massage = false;
    public boolean massageDMode = false;

    /**
     * A single manager that every knob fragment transaction goes through.
     */
    public FragmentManager fragmentManager = getFragmentManager();
    /**
     * The six knob fragments cover each window mode (1, 2) crossed with each parameter set (1 to
     * 3). Each is created on first use and afterwards only hidden or shown. Its starting gear is
     * therefore taken from app.toiletState only once, when it is created.
     */
    public KnobOperateNewFragment washFlowFragment;
    public KnobOperateNewFragment washPositionFragment;
    public KnobOperateNewFragment washTemperatureFragment;
    public KnobOperateNewFragment bidetFlowFragment;
    public KnobOperateNewFragment bidetPositionFragment;
    public KnobOperateNewFragment bidetTemperatureFragment;

    public LinearLayout closeLayout;
    public LinearLayout massageLayout;
    public ImageView expandIcon;
    public TextView expandText;
    public LinearLayout massageOptionsLayout;
    public LinearLayout normalLayout;
    public LinearLayout panelLayout;
    public ImageView panelIconOne;
    public ImageView panelIconTwo;
    public ImageView panelIconThree;

    public LinearLayout windowModeOneLayout;
    public ImageView windowModeOneIcon;
    public TextView windowModeOneText;

    public LinearLayout windowModeTwoLayout;
    public ImageView windowModeTwoIcon;
    public TextView windowModeTwoText;

    public LinearLayout paramSetOneLayout;
    public ImageView paramSetOneIcon;
    public LinearLayout paramSetTwoLayout;
    public ImageView paramSetTwoIcon;
    public LinearLayout paramSetThreeLayout;
    public ImageView paramSetThreeIcon;

    public ImageView decorImageOne;
    public ImageView decorImageTwo;

    // 按摩选项成员
    public LinearLayout massageOneLayout;
    public ImageView massageOneIcon;
    public TextView massageOneText;

    public LinearLayout massageTwoLayout;
    public ImageView massageTwoIcon;
    public TextView massageTwoText;

    public LinearLayout massageThreeLayout;
    public ImageView massageThreeIcon;
    public TextView massageThreeText;

    /**
     * Replaced in initWindowState by the real display width in pixels. One third of it is the X
     * position that selectFunction treats as the middle massage slot.
     */
    public float screenWidth = 1080;
    /**
     * Rebuilt by buildPaths before every swap animation and read on each frame by
     * moveMassageOptions.
     */
    public Path firstPath, secondPath;
    /**
     * Cleared while a swap animation runs, so that the guarded clicks return early instead of
     * starting a second swap mid-flight.
     */
    public boolean clickEnabled = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_wash_nodry);
        TitleBarHelper.setTitleRes(app, this, R.string.wash_function_mode_header, true);

        // Must run first: it measures screenWidth and loads massageMode, and initMassageOptions
        // uses both at the end of onCreate.
        initWindowState();
        // The update methods below dereference the view fields, so the views must be bound before
        // any of them runs.
        bindViews();

        updateWindowModeViews();
        updateParamSetIcons();
        updateModeViews();
        showParamSetFragment();
        initMassageOptions();
    }



    private void initWindowState() {
        //计算屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        // The width is taken from the default display's metrics, so it is the screen width rather
        // than the width of this activity's layout.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        windowMode = getIntent().getIntExtra("windowflag", 1);
        AppLogger.d(TAG, "mCurWindowMode=" + windowMode);


        // All four flags come from the same wash function object and are not refreshed later while
        // the screen is open.
        threeGear = app.currentFunction.getWashFunction().isThreeGear();
        tempThreeGear = app.currentFunction.getWashFunction().isTempThreeGear();
        massage = app.currentFunction.getWashFunction().isMassage();
        massageDMode = app.currentFunction.getWashFunction().isMassageD();
        // loadMassageMode reads from app.toiletState on the next line, so a missing state object
        // is replaced with a fresh one first.
        if (app.toiletState == null) {
            app.toiletState = new ToiletStateData();
        }
        loadMassageMode();
        // Sends the start command for the mode the screen was opened with, before any view exists;
        // startFunction touches no views.
        startFunction(windowMode);
    }

    private void startFunction(int windowMode) {
        // 对应模式的标志已置位时直接返回
        boolean isWashingActive = (windowMode == 1) && app.wasBleOn;
        boolean isBidetActive = (windowMode == 2) && app.nfcPending;
        boolean isAlreadyOpen = isWashingActive || isBidetActive;
        if (isAlreadyOpen) {
            return;
        }
        if (app.toiletState == null) {
            app.toiletState = new ToiletStateData();
        }
        AppLogger.d(TAG, "startFunction mWindowFlag=" + windowMode);
        // Any other window mode sends nothing.
        if (windowMode == 1 || windowMode == 2 || windowMode == 3) {
            int temperature;
            int flow;
            int position;
            // Picks the settings group for the mode, so the bidet and strong settings are never
            // mixed with the wash settings.
            switch (windowMode) {
                case 2:
                    temperature = app.toiletState.getBidetTemperature();
                    flow = app.toiletState.getBidetFlow();
                    position = app.toiletState.getBidetPosition();
                    break;
                case 3:
                    temperature = app.toiletState.getStrongTemperature();
                    flow = app.toiletState.getStrongFlow();
                    position = app.toiletState.getStrongPosition();
                    break;
                case 1:
                default:
                    temperature = app.toiletState.getWashTemperature();
                    flow = app.toiletState.getWashFlow();
                    position = app.toiletState.getWashPosition();
                    break;
            }

            // 按摩模式拆成两个标志位：位 3（模式 1、3）和位 7（模式 2、3）
            int pulse = (massageMode == 1 || massageMode == 3) ? 1 : 0;
            int shakes = (massageMode == 2 || massageMode == 3) ? 1 : 0;
            // Temperature goes in the high nibble and the window mode in the low nibble. With
            // temperature 2 and mode 1, (2<<4)+1 = 33. Bits of temperature above 15 are lost in
            // the byte cast.
            byte frameHeader = (byte) ((temperature << 4) + windowMode);
            // Bit 7 holds shakes, bits 4 to 6 hold flow, bit 3 holds pulse and bits 0 to 2 hold
            // position. Example: shakes 1, flow 2, pulse 1, position 1 gives 128+32+8+1 = 169,
            // which becomes -87 as a byte. Because the fields are added, flow or position above 7
            // carries into the neighbouring bits.
            byte frameTail = (byte) ((shakes << 7) + (flow << 4) + (pulse << 3) + position);

            // The two packed bytes go to app.buildCommandBytes, and its result is what is sent.
            byte[] command = app.buildCommandBytes(frameHeader, frameTail);
            app.sendBytes(command);
            Map<String, Integer> info = new HashMap<>();
            info.put("temp", temperature);
            info.put("position", position);
            info.put("flow", flow);

        }
    }

    private void bindViews() {
        // Every clickable layout registers this activity, so all taps arrive in onClick and are
        // told apart by view id.
        closeLayout = findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(this);

        massageLayout = findViewById(R.id.massage_layout);
        massageLayout.setOnClickListener(this);
        expandIcon = findViewById(R.id.expand_icon);
        expandText = findViewById(R.id.expand_text);

        normalLayout = findViewById(R.id.normal_bottom_layout);
        normalLayout.setOnClickListener(this);

        // Its size is also read by buildPaths to lay out the swap curves.
        panelLayout = findViewById(R.id.ll_panel_options);

        windowModeOneLayout = findViewById(R.id.ll_mode_one);
        windowModeOneLayout.setOnClickListener(this);
        windowModeOneIcon = findViewById(R.id.iv_mode_one);
        windowModeOneText = findViewById(R.id.tv_mode_one);

        windowModeTwoLayout = findViewById(R.id.ll_mode_two);
        windowModeTwoLayout.setOnClickListener(this);
        windowModeTwoIcon = findViewById(R.id.iv_mode_two);
        windowModeTwoText = findViewById(R.id.tv_mode_two);


        massageLayout = findViewById(R.id.massage_layout);
        panelIconOne = findViewById(R.id.panel_icon_one);
        panelIconTwo = findViewById(R.id.panel_icon_two);
        panelIconThree = findViewById(R.id.panel_icon_three);

        paramSetOneLayout = findViewById(R.id.ll_param_one);
        paramSetOneLayout.setOnClickListener(this);
        paramSetOneIcon = findViewById(R.id.iv_param_one);

        paramSetTwoLayout = findViewById(R.id.ll_param_two);
        paramSetTwoLayout.setOnClickListener(this);

        paramSetTwoIcon = findViewById(R.id.iv_param_two);

        paramSetThreeLayout = findViewById(R.id.ll_param_three);
        paramSetThreeLayout.setOnClickListener(this);
        paramSetThreeIcon = findViewById(R.id.iv_param_three);

        decorImageOne = findViewById(R.id.iv_decor_one);
        decorImageTwo = findViewById(R.id.iv_decor_two);

        massageOptionsLayout = findViewById(R.id.ll_massage_options);

        // 按摩选项
        massageOneLayout = findViewById(R.id.ll_massage_one);
        massageOneLayout.setOnClickListener(this);
        massageOneIcon = findViewById(R.id.iv_massage_one);
        massageOneText = findViewById(R.id.tv_massage_one);

        massageTwoLayout = findViewById(R.id.ll_massage_two);
        massageTwoLayout.setOnClickListener(this);
        massageTwoIcon = findViewById(R.id.iv_massage_two);
        massageTwoText = findViewById(R.id.tv_massage_two);

        massageThreeLayout = findViewById(R.id.ll_massage_three);
        massageThreeLayout.setOnClickListener(this);
        massageThreeIcon = findViewById(R.id.iv_massage_three);
        massageThreeText = findViewById(R.id.tv_massage_three);

    }

    private void initMassageOptions() {
        AppLogger.d(TAG, "initMassageOptionView=" + massageMode);
        // In D mode the labels become the literal strings "1D" to "3D" and the icons switch to the
        // d_ drawables.
        massageOneText.setText(massageDMode ? "1D" : getString(R.string.massage_one));
        massageTwoText.setText(massageDMode ? "2D" : getString(R.string.massage_two));
        massageThreeText.setText(massageDMode ? "3D" : getString(R.string.massage_three));

        massageOneIcon.setImageResource(massageDMode ? R.drawable.d_one : R.drawable.one);
        massageTwoIcon.setImageResource(massageDMode ? R.drawable.d_two : R.drawable.two);
        massageThreeIcon.setImageResource(massageDMode ? R.drawable.d_three : R.drawable.three);

        // 更改选中状态
        switch (massageMode) {
            case 0: // 关闭
                setOptionSelected(1, false);
                setOptionSelected(2, false);
                setOptionSelected(3, false);
                break;
            case 1: // 一档按摩,中间球和左边球交换
                massageOneLayout.setX(screenWidth / 3.0f);
                massageTwoLayout.setX(-(screenWidth / 3.0f));
                setOptionSelected(1, true);
                break;
            case 2: // 二档按摩
                setOptionSelected(2, true);
                break;
            case 3: // 三档按摩,中间球和右边球交换
                massageTwoLayout.setX(screenWidth / 3.0f);
                massageThreeLayout.setX(-(screenWidth / 3.0f));
                setOptionSelected(3, true);
                break;
        }
    }


    private void updateModeViews() {
        // Either massage flag shows the massage bottom layout in place of the normal one.
        if (massage || massageDMode) {
            normalLayout.setVisibility(View.GONE);
            massageLayout.setVisibility(View.VISIBLE);

        } else {
            normalLayout.setVisibility(View.VISIBLE);
            massageLayout.setVisibility(View.GONE);
        }

        // Only the expand label and icon depend on D mode; the visibility choice above does not.
        if (massageDMode) {
            expandText.setText(getString(R.string.button_start_off_title));
            expandIcon.setImageResource(R.drawable.d_one);
        } else {
            expandText.setText(getString(R.string.muxigui_five));
            expandIcon.setImageResource(R.drawable.one);
        }

    }


    private void showParamSetFragment() {
        AppLogger.d(TAG, "mCurParamsSet=" + paramSet);
        // All fragments are hidden and one is added or shown in a single transaction, so after the
        // commit only the chosen knob is visible. Combinations with no branch, such as window mode
        // 3, leave every fragment hidden.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);

        // param_set_type runs 1 to 3 for wash flow, position and temperature, and 4 to 6 for the
        // same bidet parameters.
        if (windowMode == 1 && paramSet == 1) {
            if (washFlowFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 1);
                // With threeGear the flow knob gets gear_type 4; otherwise it gets gear_type 2.
                if (!threeGear) {
                    bundle.putInt("gear_type", 2);
                } else {
                    bundle.putInt("gear_type", 4);
                }
                // Flow and position are passed one higher than stored, so a stored flow of 0 opens
                // the knob at gear 1.
                bundle.putInt("cur_gear", app.toiletState.getWashFlow() + 1);
                washFlowFragment = new KnobOperateNewFragment();
                washFlowFragment.setArguments(bundle);
                transaction.add(R.id.container_fragments, washFlowFragment);
            } else {
                transaction.show(washFlowFragment);
            }
        } else if (windowMode == 1 && paramSet == 2) {
            if (washPositionFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 2);
                bundle.putInt("gear_type", 2);
                bundle.putInt("cur_gear", app.toiletState.getWashPosition() + 1);
                washPositionFragment = new KnobOperateNewFragment();
                washPositionFragment.setArguments(bundle);
                transaction.add(R.id.container_fragments, washPositionFragment);
            } else {
                transaction.show(washPositionFragment);
            }
        } else if (windowMode == 1 && paramSet == 3) {
            if (washTemperatureFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 3);
                // gear_type 1 is used only when both three-gear flags are off; either flag selects
                // gear_type 3.
                if (!threeGear && !tempThreeGear) {
                    bundle.putInt("gear_type", 1);
                } else {
                    bundle.putInt("gear_type", 3);
                }
                // Temperature is passed unchanged, unlike flow and position.
                bundle.putInt("cur_gear", app.toiletState.getWashTemperature());
                washTemperatureFragment = new KnobOperateNewFragment();
                washTemperatureFragment.setArguments(bundle);
                transaction.add(R.id.container_fragments, washTemperatureFragment);
            } else {
                transaction.show(washTemperatureFragment);
            }
        } else if (windowMode == 2 && paramSet == 1) {
            if (bidetFlowFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 4);
                if (!threeGear) {
                    bundle.putInt("gear_type", 2);
                } else {
                    bundle.putInt("gear_type", 4);
                }
                bundle.putInt("cur_gear", app.toiletState.getBidetFlow() + 1);
                bidetFlowFragment = new KnobOperateNewFragment();
                bidetFlowFragment.setArguments(bundle);
                transaction.add(R.id.container_fragments, bidetFlowFragment);
            } else {
                transaction.show(bidetFlowFragment);
            }
        } else if (windowMode == 2 && paramSet == 2) {
            if (bidetPositionFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 5);
                bundle.putInt("gear_type", 2);
                bundle.putInt("cur_gear", app.toiletState.getBidetPosition() + 1);
                bidetPositionFragment = new KnobOperateNewFragment();
                bidetPositionFragment.setArguments(bundle);
                transaction.add(R.id.container_fragments, bidetPositionFragment);
            } else {
                transaction.show(bidetPositionFragment);
            }
        } else if (windowMode == 2 && paramSet == 3) {
            if (bidetTemperatureFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("param_set_type", 6);
                if (!threeGear && !tempThreeGear) {
                    bundle.putInt("gear_type", 1);
                } else {
                    bundle.putInt("gear_type", 3);
                }
                bundle.putInt("cur_gear", app.toiletState.getBidetTemperature());
                bidetTemperatureFragment = new KnobOperateNewFragment();
                bidetTemperatureFragment.setArguments(bundle);
                transaction.add(R.id.container_fragments, bidetTemperatureFragment);
            } else {
                transaction.show(bidetTemperatureFragment);
            }
        }
        transaction.commit();
    }

    /**
     * Each fragment may still be null because it is created only when first shown, so each one is
     * checked before hiding.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (washFlowFragment != null) {
            transaction.hide(washFlowFragment);
        }
        if (washPositionFragment != null) {
            transaction.hide(washPositionFragment);
        }
        if (washTemperatureFragment != null) {
            transaction.hide(washTemperatureFragment);
        }
        if (bidetFlowFragment != null) {
            transaction.hide(bidetFlowFragment);
        }
        if (bidetPositionFragment != null) {
            transaction.hide(bidetPositionFragment);
        }
        if (bidetTemperatureFragment != null) {
            transaction.hide(bidetTemperatureFragment);
        }
    }

    /**
     * The two states are exact opposites: true shows icons one and two and hides three, false does
     * the reverse.
     */
    public final void setPanelIconsVisible(boolean visible) {
        if (visible) {
            panelIconOne.setVisibility(View.VISIBLE);
            panelIconTwo.setVisibility(View.VISIBLE);
            panelIconThree.setVisibility(View.GONE);
        } else {
            panelIconOne.setVisibility(View.GONE);
            panelIconTwo.setVisibility(View.GONE);
            panelIconThree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The selected mode gets its full drawable, a themeColor tint and 18sp text, while the other
     * gets its _d drawable, a white tint and 16sp text. Any other windowMode leaves both
     * unchanged.
     */
    public final void updateWindowModeViews() {
        if (windowMode == 1) {
            windowModeOneIcon.setImageResource(R.drawable.wash);
            windowModeOneIcon.setColorFilter(app.themeColor);
            windowModeTwoIcon.setImageResource(R.drawable.bidet_d);
            windowModeTwoIcon.setColorFilter(getColor(R.color.white));
            windowModeOneText.setTextSize(18);
            windowModeTwoText.setTextSize(16);
        } else if (windowMode == 2) {
            windowModeOneIcon.setImageResource(R.drawable.wash_d);
            windowModeOneIcon.setColorFilter(getColor(R.color.white));
            windowModeTwoIcon.setImageResource(R.drawable.bidet);
            windowModeTwoIcon.setColorFilter(app.themeColor);
            windowModeOneText.setTextSize(16);
            windowModeTwoText.setTextSize(18);
        }
    }

    private void updateParamSetIcons() {

        // Every icon is reset to white before the selected one is tinted, so at most one icon
        // carries the theme colour. A paramSet outside 1 to 3 leaves all of them white.
        int themeColor = app.themeColor;

        // 先全部设为白色
        paramSetOneIcon.setColorFilter(getColor(R.color.white));
        paramSetTwoIcon.setColorFilter(getColor(R.color.white));
        paramSetThreeIcon.setColorFilter(getColor(R.color.white));

        // 当前选中的设为主题色
        if (paramSet == 1) {
            paramSetOneIcon.setColorFilter(themeColor);
        } else if (paramSet == 2) {
            paramSetTwoIcon.setColorFilter(themeColor);
        } else if (paramSet == 3) {
            paramSetThreeIcon.setColorFilter(themeColor);
        }
    }

    /**
     * Reads the stored massage mode of the new window mode. If that mode is 0, it removes the
     * highlight of the option still held in massageMode. This works only because onClick calls it
     * before loadMassageMode overwrites massageMode. A non-zero stored value is left for
     * selectFunction to show.
     */
    public final void updateMassageDisplay() {
        int value = 0;
        if (windowMode == 1) {
            value = app.toiletState.getMassageMode();
        } else if (windowMode == 2) {
            value = app.toiletState.getBidetMassageMode();
        } else if (windowMode == 3) {
            value = app.toiletState.getStrongMassageMode();
        }
        if (value == 0) {
            if (massageMode == 1) {
                setOptionSelected(1, false);
            } else if (massageMode == 2) {
                setOptionSelected(2, false);
            } else if (massageMode == 3) {
                setOptionSelected(3, false);
            }
        }


    }


    @Override
    public void onClick(View view) {
        // Only the clicks that start commands or animations check clickEnabled; the mode and
        // parameter buttons run even during a swap.
        switch (view.getId()) {
            case R.id.normal_bottom_layout -> {
                if (!clickEnabled) return;
                // The bottom button only issues this switch command and changes no local state.
                FunctionCommandCtl.setSwitch37(true);


            }

            case R.id.massage_layout -> {
                if (!clickEnabled) return;
                expanded = !expanded;
                if (expanded) {
                    panelLayout.setVisibility(View.GONE);
                    massageOptionsLayout.setVisibility(View.VISIBLE);
                    expandIcon.setColorFilter(app.themeColor);
                    setPanelIconsVisible(true);
                } else {
                    panelLayout.setVisibility(View.VISIBLE);
                    massageOptionsLayout.setVisibility(View.GONE);
                    expandIcon.setColorFilter(getColor(R.color.white));
                    setPanelIconsVisible(false);
                }
            }

            // The sequence is: reset the parameter set to 1, redraw, clear the previous massage
            // highlight, load the stored massage mode for this window mode, select it, then send
            // the start command. A loaded massageMode of 0 matches no branch in selectFunction, so
            // nothing is selected.
            case R.id.ll_mode_one -> {
                windowMode = 1;
                paramSet = 1;
                updateWindowModeViews();
                updateParamSetIcons();
                updateModeViews();
                showParamSetFragment();
                updateMassageDisplay();
                loadMassageMode();
                selectFunction(massageMode);
                // Reapplies the theme tint, which close_layout had turned white.
                windowModeOneIcon.setColorFilter(app.themeColor);
                startFunction(windowMode);

            }
            // Same sequence as mode one, for window mode 2.
            case R.id.ll_mode_two -> {
                windowMode = 2;
                paramSet = 1;
                updateWindowModeViews();
                updateParamSetIcons();
                updateModeViews();
                showParamSetFragment();
                updateMassageDisplay();
                loadMassageMode();
                selectFunction(massageMode);
                startFunction(windowMode);
                windowModeTwoIcon.setColorFilter(app.themeColor);
            }
            // Parameter buttons change only the knob and the icon tint; they send no command
            // themselves.
            case R.id.ll_param_one -> {
                paramSet = 1;
                updateParamSetIcons();
                showParamSetFragment();
            }
            case R.id.ll_param_two -> {
                paramSet = 2;
                updateParamSetIcons();
                showParamSetFragment();
            }
            case R.id.ll_param_three -> {
                paramSet = 3;
                updateParamSetIcons();
                showParamSetFragment();
            }
            case R.id.ll_param_four -> {
                paramSet = 4;
                updateParamSetIcons();
                showParamSetFragment();
            }
            case R.id.ll_param_five -> {
                paramSet = 5;
                updateParamSetIcons();
                showParamSetFragment();
            }
            // Tapping the option that is already active turns massage off: the highlight is
            // removed, setBrightness(0) is called and the mode becomes 0. Tapping any other option
            // moves it to the middle through selectFunction. That option then sends
            // setBidetSetting(1) in D mode, or setBrightness(1) otherwise.
            case R.id.ll_massage_one -> {
                if (!clickEnabled) return;
                if (massageMode == 1) {
                    setOptionSelected(1, false);
                    FunctionCommandCtl.setBrightness(0);
                    massageMode = 0;
                } else {
                    massageMode = 1;
                    selectFunction(1);
                    if (massageDMode) {
                        FunctionCommandCtl.setBidetSetting(1);
                    } else {
                        FunctionCommandCtl.setBrightness(1);
                    }

                }
                // The change is stored only in app.toiletState, under the current window mode; it
                // reaches storage when onPause saves the state.
                saveMassageMode(massageMode);
            }


            // Same toggle as option one, using value 2.
            case R.id.ll_massage_two -> {
                if (!clickEnabled) return;
                if (massageMode == 2) {
                    setOptionSelected(2, false);
                    FunctionCommandCtl.setBrightness(0);
                    massageMode = 0;
                } else {
                    massageMode = 2;
                    selectFunction(2);
                    if (massageDMode) {
                        FunctionCommandCtl.setBidetSetting(2);
                    } else {
                        FunctionCommandCtl.setBrightness(2);
                    }
                }
                saveMassageMode(massageMode);
            }
            // Same toggle as option one, using value 3.
            case R.id.ll_massage_three -> {
                if (!clickEnabled) return;
                if (massageMode == 3) {
                    setOptionSelected(3, false);
                    FunctionCommandCtl.setBrightness(0);
                    massageMode = 0;
                } else {
                    massageMode = 3;
                    selectFunction(3);
                    if (massageDMode) {
                        FunctionCommandCtl.setBidetSetting(3);
                    } else {
                        FunctionCommandCtl.setBrightness(3);
                    }
                }
                saveMassageMode(massageMode);
            }
            // Collapses the options and shows the normal bottom layout whatever the massage flags
            // are, then sends the idle command. windowMode and massageMode are left as they are,
            // so a later mode tap can restore them.
            case R.id.close_layout -> {
                if (!clickEnabled) return;
                expanded = false;
                panelLayout.setVisibility(View.VISIBLE);
                massageOptionsLayout.setVisibility(View.GONE);
                expandIcon.setColorFilter(getColor(R.color.white));
                massageLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                setPanelIconsVisible(false);
                FunctionCommandCtl.sendIdleCommand();
                windowModeOneIcon.setColorFilter(getColor(R.color.white));
                windowModeTwoIcon.setColorFilter(getColor(R.color.white));
            }


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the whole shared state, including each window mode's massage selection, every
        // time the screen pauses.
        if (app.toiletState != null) {
            app.saveToiletState(this, app.toiletState);
        }
    }


    private void loadMassageMode() {
        AppLogger.d(TAG, "mCurWindowMode" + windowMode);
        // A windowMode outside 1 to 3 leaves massageMode at its previous value.
        switch (windowMode) {
            case 1 -> massageMode = app.toiletState.getMassageMode();
            case 2 -> massageMode = app.toiletState.getBidetMassageMode();
            case 3 -> massageMode = app.toiletState.getStrongMassageMode();
        }
        AppLogger.d(TAG, "mCurMassageMode" + massageMode);
    }

    private void saveMassageMode(int mode) {
        // Mirrors loadMassageMode, so each window mode's selection is saved to the same slot it is
        // loaded from.
        if (windowMode == 1) {
            app.toiletState.setMassageMode(mode);
        } else if (windowMode == 2) {
            app.toiletState.setBidetMassageMode(mode);
        } else if (windowMode == 3) {
            app.toiletState.setStrongMassageMode(mode);
        }
    }

    private void selectFunction(int selectedFunc) {

        AppLogger.d(TAG, "selectedFunc = " + selectedFunc);

        // The middle slot is exactly X == screenWidth/3. If the chosen option lies left of it and
        // another option sits in the middle, path type 1 swaps left and middle; if it lies right
        // of it, path type 2 swaps middle and right. The else branches only add the highlight and
        // do not remove the other options' highlights.
        if (selectedFunc == 1) {
            // Example: screenWidth 1080, option one at 0 and option two at 360. This matches the
            // first branch, so buildPaths(1) runs and animateOption(7) moves option one into the
            // middle.
            if (massageOneLayout.getX() < screenWidth / 3 && massageTwoLayout.getX() == screenWidth / 3) {
                setOptionSelected(1, true);
                setOptionSelected(2, false);
                buildPaths(1);
                animateOption(7);

            } else if (massageOneLayout.getX() < screenWidth / 3 && massageThreeLayout.getX() == screenWidth / 3) {
                setOptionSelected(1, true);
                setOptionSelected(3, false);
                buildPaths(1);
                animateOption(8);
            } else if (massageOneLayout.getX() > screenWidth / 3 && massageTwoLayout.getX() == screenWidth / 3) {
                setOptionSelected(1, true);
                setOptionSelected(2, false);
                buildPaths(2);
                animateOption(7);
            } else if (massageOneLayout.getX() > screenWidth / 3 && massageThreeLayout.getX() == screenWidth / 3) {
                setOptionSelected(1, true);
                setOptionSelected(3, false);
                buildPaths(2);
                animateOption(8);
            } else {
                setOptionSelected(1, true);
            }
        } else if (selectedFunc == 2) {
            if (massageTwoLayout.getX() < screenWidth / 3 && massageOneLayout.getX() == screenWidth / 3) {
                setOptionSelected(2, true);
                setOptionSelected(1, false);
                buildPaths(1);
                animateOption(9);

            } else if (massageTwoLayout.getX() < screenWidth / 3 && massageThreeLayout.getX() == screenWidth / 3) {
                setOptionSelected(2, true);
                setOptionSelected(3, false);
                buildPaths(1);
                animateOption(10);
            } else if (massageTwoLayout.getX() > screenWidth / 3 && massageOneLayout.getX() == screenWidth / 3) {
                setOptionSelected(2, true);
                setOptionSelected(1, false);
                buildPaths(2);
                animateOption(9);
            } else if (massageTwoLayout.getX() > screenWidth / 3 && massageThreeLayout.getX() == screenWidth / 3) {
                setOptionSelected(2, true);
                setOptionSelected(3, false);
                buildPaths(2);
                animateOption(10);
            } else {
                setOptionSelected(2, true);
            }
        } else if (selectedFunc == 3) {
            if (massageThreeLayout.getX() < screenWidth / 3 && massageOneLayout.getX() == screenWidth / 3) {
                setOptionSelected(3, true);
                setOptionSelected(1, false);
                buildPaths(1);
                animateOption(11);
            } else if (massageThreeLayout.getX() < screenWidth / 3 && massageTwoLayout.getX() == screenWidth / 3) {
                setOptionSelected(3, true);
                setOptionSelected(2, false);
                buildPaths(1);
                animateOption(12);
            } else if (massageThreeLayout.getX() > screenWidth / 3 && massageOneLayout.getX() == screenWidth / 3) {
                setOptionSelected(3, true);
                setOptionSelected(1, false);
                buildPaths(2);
                animateOption(11);
            } else if (massageThreeLayout.getX() > screenWidth / 3 && massageTwoLayout.getX() == screenWidth / 3) {
                setOptionSelected(3, true);
                setOptionSelected(2, false);
                buildPaths(2);
                animateOption(12);
            } else {
                setOptionSelected(3, true);
            }
        }
    }


    /**
     * Reads panelLayout's current size, so the panel must already be laid out; before layout both
     * sizes are 0 and every point collapses to the origin.
     */
    private void buildPaths(int pathType) {
        float panelWidth = panelLayout.getWidth();
        float panelHeight = panelLayout.getHeight();

        // Type 1 runs between x 0 and x w/3. The first curve rises through control point (w/6,
        // -h/2) and the second returns through (w/6, h/2), so the two options pass on opposite
        // arcs. With w 900 and h 300, the first goes from 0 to 300 with control (150, -150).
        if (pathType == 1) {
            firstPath = new Path();
            firstPath.moveTo(0, 0);
            firstPath.quadTo(panelWidth / 6, -panelHeight / 2, panelWidth / 3, 0);
            secondPath = new Path();
            secondPath.moveTo(panelWidth / 3, 0);
            secondPath.quadTo(panelWidth / 6, panelHeight / 2, 0, 0);
        } else {
            // Type 2 uses the same shapes between 2w/3 and w/3. With w 900, the first path runs
            // from 600 to 300 with control (450, -150), so the chosen option always ends in the
            // middle slot.
            firstPath = new Path();
            firstPath.moveTo(panelWidth / 3 * 2, 0);
            firstPath.quadTo(panelWidth / 3 + panelWidth / 6, -panelHeight / 2, panelWidth / 3, 0);
            secondPath = new Path();
            secondPath.moveTo(panelWidth / 3, 0);
            secondPath.quadTo(panelWidth / 3 + panelWidth / 6, panelHeight / 2, panelWidth / 3 * 2, 0);
        }
    }

    /**
     * A static form that lets the anonymous animation listeners change the activity's click lock.
     */
    public static void setClickEnabled(WashActivityNoDry activity, boolean enabled) {
        activity.clickEnabled = enabled;
    }

    /**
     * A static form used by the update listener to drive one frame of the swap.
     */
    public static void updateMassageAnimation(WashActivityNoDry activity, int type, float fraction) {
        activity.moveMassageOptions(type, fraction);
    }

    // ===================================================================
// 核心动画方法：移动两个按摩选项沿两条路径同时运动
// firstPath 和 secondPath 已由调用方（如 buildPaths）预先设置好
// ===================================================================
    private void moveMassageOptions(int type, float fraction) {
        // getPosTan is given the distance fraction times length, so a fraction of 0.5 places the
        // icon at the middle of the arc by length.
        float[] firstPos = new float[2]; // 第一个图标当前坐标
        // 使用第一条路径创建测量器
        PathMeasure firstMeasure = new PathMeasure(firstPath, false);
        // 按比例计算第一条路径上的位置（第一个图标）
        firstMeasure.getPosTan(fraction * firstMeasure.getLength(), firstPos, null);

        float[] secondPos = new float[2]; // 第二个图标当前坐标
        // 使用第二条路径创建测量器
        PathMeasure secondMeasure = new PathMeasure(secondPath, false);
        // 按同样比例计算第二条路径上的位置（第二个图标朝相反方向移动）
        secondMeasure.getPosTan(fraction * firstMeasure.getLength(), secondPos, null); // 同样使用第一条路径的长度

        // 根据动画类型，同时移动两个指定的按摩图标
        switch (type) {
            case 7:
                massageOneLayout.setX(firstPos[0]);
                massageOneLayout.setY(firstPos[1]);
                massageTwoLayout.setX(secondPos[0]);
                massageTwoLayout.setY(secondPos[1]);
                break;
            case 8:
                massageOneLayout.setX(firstPos[0]);
                massageOneLayout.setY(firstPos[1]);
                massageThreeLayout.setX(secondPos[0]);
                massageThreeLayout.setY(secondPos[1]);
                break;
            case 9:
                massageTwoLayout.setX(firstPos[0]);
                massageTwoLayout.setY(firstPos[1]);
                massageOneLayout.setX(secondPos[0]);
                massageOneLayout.setY(secondPos[1]);
                break;
            case 10:
                massageTwoLayout.setX(firstPos[0]);
                massageTwoLayout.setY(firstPos[1]);
                massageThreeLayout.setX(secondPos[0]);
                massageThreeLayout.setY(secondPos[1]);
                break;
            case 11:
                massageThreeLayout.setX(firstPos[0]);
                massageThreeLayout.setY(firstPos[1]);
                massageOneLayout.setX(secondPos[0]);
                massageOneLayout.setY(secondPos[1]);
                break;
            case 12:
                massageThreeLayout.setX(firstPos[0]);
                massageThreeLayout.setY(firstPos[1]);
                massageTwoLayout.setX(secondPos[0]);
                massageTwoLayout.setY(secondPos[1]);
                break;
        }
    }

    // ===================================================================
// 辅助方法：为指定的按摩图标启动位置交换动画
// ===================================================================
    private void animateOption(int animationType) {
        // 创建浮点型属性动画，从 0.0f 变化到 1.0f
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // 设置动画持续时间为500毫秒
        valueAnimator.setDuration(500L);
        // 添加动画更新监听器，在每一帧计算出新的位置后回调
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator animation) {
                // 从当前动画对象获取当前进度比例 (0.0f ~ 1.0f)，并传递给移动方法
                updateMassageAnimation(WashActivityNoDry.this, animationType, animation.getAnimatedFraction());
            }
        });
        // 添加动画状态监听器，动画开始时禁用点击，结束或取消后重新启用
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
                // 动画被取消后，也重新启用点击
                setClickEnabled(WashActivityNoDry.this, true);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                // 动画正常结束后，重新启用点击
                setClickEnabled(WashActivityNoDry.this, true);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
                // 动画不重复，无需处理
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
                // 动画开始时，禁用点击以防止用户在动画过程中操作
                setClickEnabled(WashActivityNoDry.this, false);
            }
        });
        // 启动动画
        valueAnimator.start();
    }


    /**
     * A selected option is scaled to 1.3 and tinted with the theme colour; a deselected one
     * returns to scale 1.0 and white. An index outside 1 to 3 is ignored.
     */
    private void setOptionSelected(int optionIndex, boolean isSelected) {
        if (optionIndex == 1) {
            if (isSelected) {
                massageOneLayout.setScaleX(1.3f);
                massageOneLayout.setScaleY(1.3f);
                massageOneIcon.setColorFilter(app.themeColor);
            } else {
                massageOneLayout.setScaleX(1.0f);
                massageOneLayout.setScaleY(1.0f);
                massageOneIcon.setColorFilter(getColor(R.color.white));
            }
        } else if (optionIndex == 2) {
            if (isSelected) {
                massageTwoLayout.setScaleX(1.3f);
                massageTwoLayout.setScaleY(1.3f);
                massageTwoIcon.setColorFilter(app.themeColor);
            } else {
                massageTwoLayout.setScaleX(1.0f);
                massageTwoLayout.setScaleY(1.0f);
                massageTwoIcon.setColorFilter(getColor(R.color.white));
            }
        } else if (optionIndex == 3) {
            if (isSelected) {
                massageThreeLayout.setScaleX(1.3f);
                massageThreeLayout.setScaleY(1.3f);
                massageThreeIcon.setColorFilter(app.themeColor);
            } else {
                massageThreeLayout.setScaleX(1.0f);
                massageThreeLayout.setScaleY(1.0f);
                massageThreeIcon.setColorFilter(getColor(R.color.white));
            }
        }
    }
}
