/*
 * Screen that lists the device's per-model function settings from app.currentFunction, with fixed
 * rows for flushing, standby cleaning and a sensor area. loadItems turns each function entry into
 * a FunctionSettingInfo whose switch state and summary come from SharedPreferences, and initViews
 * binds that list to a SettingsAdapter. Row taps go to showOptionDialog, which opens a choice,
 * list, color or confirm dialog or starts another activity; most of its handlers send a
 * FunctionCommandCtl command, store the new value and call updateSummary to redraw the tapped row.
 * Switch toggles go to applySwitch, which sends and stores a boolean. EventBus delivers
 * setting-success and factory-menu messages between onCreate and onDestroy.
 */
package com.elvenia.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.SettingLabelResolver;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.FactoryEventMessage;
import com.elvenia.controller.data.FactoryMenuDebugValues;
import com.elvenia.controller.data.FunctionSettingInfo;
import com.elvenia.controller.data.HostModalFunction;
import com.elvenia.controller.data.MessageEvent;
import com.elvenia.controller.view.AiSelfCleanDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.adapter.SettingsAdapter;
import dialog.ChoiceDialog;
import dialog.ConfirmDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import theme.ThemeUtil;
import app.dialog.ColorChoiceDialog;
import app.dialog.DividerItemDecoration;
import app.dialog.ListDialog;
import app.dialog.TitleBarHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * items and selectedPosition are shared by the adapter callbacks, the dialog listeners and
 * updateSummary, so all row updates go through these two fields.
 */
public class FunctionSettingActivity extends BaseActivity {
    public static final String TAG = FunctionSettingActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate. The anonymous listeners use it for resources, toasts,
     * commands that take a context, and starting activities.
     */
    public Context context;
    /**
     * The application singleton. currentFunction supplies the setting entries, and hostModel,
     * themeColor and debugValues drive the fixed rows.
     */
    public MyApplication app;
    public SettingsAdapter adapter;
    /**
     * Raw setting entries from app.currentFunction, read again on every loadItems call. When this
     * is null, items keeps whatever it held before.
     */
    public List<HostModalFunction.FunctionListBean.FunctionSettingBean> functionSettings;
    public RecyclerView recyclerView;
    public LinearLayout sensorLayout;
    public RelativeLayout flushRow;
    public RelativeLayout standByRow;
    /**
     * Backing list handed to the adapter by reference in initViews. loadItems therefore refills it
     * in place, and the caller must notify the adapter afterwards, as onResume does.
     */
    public List<FunctionSettingInfo> items = new ArrayList<>();
    /**
     * Row index of the last tapped item. updateSummary writes into this row, so it must be set
     * before showing any dialog whose listener calls updateSummary.
     */
    public int selectedPosition = 0;
    /**
     * Set by loadItems when the entries contain "sensorDistance". That entry gets no row; instead
     * initViews shows the sensor area. Nothing sets it back to false.
     */
    public boolean hasSensorDistance = false;
    /**
     * Sensitivity bar. initViews gives it its first value from debugValues, and onGetMessage moves
     * it when factory values change.
     */
    public ProgressBar progressBar;
    /**
     * Order matters here. loadItems must run before initViews, because initViews reads
     * hasSensorDistance and passes items to the adapter. Registering with EventBus last means no
     * handler can run before progressBar and the adapter exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_function_setting);
        TitleBarHelper.setTitleRes(app, this, R.string.sub_function_settings, true);
        loadItems();
        initViews();
        EventBus.getDefault().register(this);
    }

    /**
     * Pairs with the register call in onCreate, so EventBus stops delivering events to this
     * activity once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds items from preferences every time the screen returns and redraws every row. This is
     * how values changed elsewhere, for example by AutoFlushTimeActivity, reach the summaries. The
     * adapter is never null here because onCreate runs before the first onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSettingSuccess(MessageEvent event) {
        switch (event.getMessage()) {
            case "setting_success":
                app.showToastOnUi(context, R.string.toast_setting_ok);
                break;
            default:
                break;
        }
    }
    /**
     * Turns each function entry into a row. The key and type come from the entry, the label from
     * SettingLabelResolver, the switch state from loadSwitchState and the summary from
     * loadSummary. The "sensorDistance" entry only raises hasSensorDistance. For example, entries
     * [autoClose, sensorDistance, eco] give two rows, autoClose then eco, and set the flag.
     */
    private void loadItems() {
        functionSettings = app.currentFunction.getFunctionSetting();
        if (null == functionSettings) {
            return;
        }
        // Clearing first keeps the repeated calls from onResume from appending duplicate rows.
        items.clear();
        // Entries keep their order, so a row's position in items follows its entry's position,
        // minus any skipped "sensorDistance" entry before it.
        for (int i = 0; i < functionSettings.size(); i++) {
            AppLogger.debug(TAG, "key: " + functionSettings.get(i).getFunction());
            FunctionSettingInfo info = new FunctionSettingInfo();
            String key = functionSettings.get(i).getFunction();
            if (!"sensorDistance".equals(key)) {
                info.setKey(key);
                info.setType(functionSettings.get(i).getType());
                info.setTitle(SettingLabelResolver.getSettingLabel(this, key));
                info.setState(loadSwitchState(key));
                info.setSummary(loadSummary(key));
                items.add(info);
            } else {
                hasSensorDistance = true;
            }
        }
    }
    /**
     * Wires the two fixed action rows, styles their round buttons for the current theme, sets up
     * the sensitivity bar and sensor icon, then attaches the adapter to the RecyclerView. It
     * relies on loadItems having already filled items and set hasSensorDistance.
     */
    private void initViews() {
        sensorLayout = findViewById(R.id.id_ll_sensor);
        flushRow = findViewById(R.id.id_rl_flush);
        flushRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Host models 41 and 58 get a different command on this row than every other
                // model. The same split appears on the standby row and inside isSensorSupported.
                if (app.hostModel == 41 || app.hostModel == 58) {
                    FunctionCommandCtl.startBidetWash();
                } else {
                    FunctionCommandCtl.startSelfCleanNow();
                }
            }
        });
        ImageView selfCleaningBtn = findViewById(R.id.id_iv_flush);
        // Pressed and normal backgrounds are 30x30 shapes with corner radius 15, which draws them
        // as circles. Night or dark mode picks the darker pair of colors.
        GradientDrawable pressedBg = new GradientDrawable();
        pressedBg.setColor(getColor(ThemeUtil.isNightMode() || ThemeUtil.isDarkMode() ? R.color.colorPrimaryDark : R.color.primary_dark));
        pressedBg.setCornerRadius(15);
        pressedBg.setSize(30, 30);
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setColor(getColor(ThemeUtil.isNightMode() || ThemeUtil.isDarkMode() ? R.color.primary_dark : R.color.colorAccent));
        normalBg.setCornerRadius(15);
        normalBg.setSize(30, 30);
        StateListDrawable selectorBg = new StateListDrawable();
        // The negated attribute means not pressed, so exactly one of the two shapes matches at any
        // time.
        selectorBg.addState(new int[]{android.R.attr.state_pressed}, pressedBg);
        selectorBg.addState(new int[]{-android.R.attr.state_pressed}, normalBg);
        selfCleaningBtn.setImageDrawable(selectorBg);
        progressBar = findViewById(R.id.id_pb_detection_length);
        // The casts require the bar's progress drawable to be a layer list whose layer with the
        // bar's own id is a ClipDrawable. Any other drawable fails here with ClassCastException or
        // NullPointerException.
        LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        ClipDrawable progressClip = (ClipDrawable) progressDrawable.findDrawableByLayerId(R.id.id_pb_detection_length);
        MyApplication mApp = MyApplication.getInstance();
        int newColor = mApp.themeColor;
        // SRC mode paints the clip layer entirely in the filter color, so only the filled part
        // takes the theme color while the other layers keep theirs.
        progressClip.setColorFilter(newColor, PorterDuff.Mode.SRC);
        progressBar.setProgressDrawable(progressDrawable);
        // The first value comes from the factory debug values; onGetMessage keeps it current
        // afterwards.
        progressBar.setProgress(mApp.debugValues.getLinminduValue());
        ImageView ivSensor = findViewById(R.id.iv_sensor);
        // The sensor icon follows the same night-or-dark rule as the flush button's normal state.
        int colorForSensor = (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) ? getColor(R.color.primary_dark) : getColor(R.color.colorAccent);
        ivSensor.setColorFilter(colorForSensor);
        standByRow = findViewById(R.id.id_rl_stand_by);
        standByRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hostModel is read at click time rather than when the listener is built, so the
                // command follows the model value current at the moment of the tap.
                int hostModel = mApp.hostModel;
                if (hostModel == 41 || hostModel == 58) {
                    FunctionCommandCtl.startSecondaryWash();
                } else {
                    FunctionCommandCtl.startStandbyClean();
                }
            }
        });
        ImageView standByIv = findViewById(R.id.iv_rl_stand_by);
        GradientDrawable pressedStandBg = new GradientDrawable();
        pressedStandBg.setColor(getColor(ThemeUtil.isNightMode() || ThemeUtil.isDarkMode() ? R.color.colorPrimaryDark : R.color.primary_dark));
        pressedStandBg.setCornerRadius(15);
        pressedStandBg.setSize(30, 30);
        // Unlike the other buttons, the normal standby shape checks only night mode. In dark mode
        // outside night mode it takes app.themeColor instead of a fixed color.
        GradientDrawable normalStandBg;
        if (ThemeUtil.isNightMode()) {
            normalStandBg = new GradientDrawable();
            normalStandBg.setColor(getColor(R.color.primary_dark));
            normalStandBg.setCornerRadius(15);
            normalStandBg.setSize(30, 30);
        } else {
            normalStandBg = new GradientDrawable();
            normalStandBg.setColor(mApp.themeColor);
            normalStandBg.setCornerRadius(15);
            normalStandBg.setSize(30, 30);
        }
        StateListDrawable standBy = new StateListDrawable();
        standBy.addState(new int[]{android.R.attr.state_pressed}, pressedStandBg);
        standBy.addState(new int[]{-android.R.attr.state_pressed}, normalStandBg);
        standByIv.setImageDrawable(standBy);
        // With a sensor entry and a model outside isSensorSupported, the bar is shown and
        // startDeodorizeWash is sent each time initViews runs, which is once per onCreate. Without
        // a sensor entry the whole sensor layout is hidden, whatever the model.
        if (hasSensorDistance) {
            // These models show the sensor icon instead of the sensitivity bar
            if (isSensorSupported()) {
                ivSensor.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                ivSensor.setVisibility(View.GONE);
                FunctionCommandCtl.startDeodorizeWash();
            }
        } else {
            sensorLayout.setVisibility(View.GONE);
        }
        recyclerView = findViewById(R.id.id_rv);
        AppLogger.debug(TAG, "list length=" + items.size());
        // The adapter keeps this same items list, which is why loadItems must refill it rather
        // than replace it.
        adapter = new SettingsAdapter(context, items);
        adapter.setListener(new SettingsAdapter.OnSettingActionListener() {
            @Override
            public void onItemClick(int position) {
                AppLogger.debug(TAG, "onItemClick2 = " + position);
                // The position is recorded before the dialog opens so that updateSummary, called
                // later from the dialog's listener, writes into this row.
                selectedPosition = position;
                showOptionDialog(position);
            }
            @Override
            public void onSwitchChanged(int position, boolean isChecked) {
                AppLogger.debug(TAG, "pos = " + position + ", state = " + isChecked);
                // Toggles bypass selectedPosition entirely; applySwitch looks the key up from the
                // position it is given.
                applySwitch(position, isChecked);
            }
        });
        recyclerView.setAdapter(adapter);
        // A plain vertical list with a divider between rows; the adapter was set just above, so
        // the first layout pass already has data.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
    }
    /**
     * Recomputes the summary for key from preferences, stores it in the row at selectedPosition
     * and redraws only that row. The key picks the preference and selectedPosition picks the row,
     * so both must describe the same item. Every caller in this class passes the key of the row
     * just tapped. The new value must already be stored before the call, or the old summary is
     * shown again.
     */
    public final void updateSummary(String key) {
        items.get(selectedPosition).setSummary(loadSummary(key));
        adapter.notifyItemChanged(selectedPosition);
    }
    /**
     * Maps a setting key to the text shown under its row. It reads the stored option index from
     * the key's preference, using a per-key default, and picks that entry from the matching string
     * array. Keys not listed return the empty string. An index outside the array throws
     * IndexOutOfBoundsException, and a stored value of another type throws ClassCastException at
     * the cast.
     */
    public final String loadSummary(String key) {
        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
        String summary = "";
        List<String> list = new ArrayList<>();
        // Worked example: for "nightLight" with nothing stored, the default 1 selects the second
        // entry of light_level. Once the user picks option 0 and it is stored, the first entry is
        // shown.
        switch (key) {
            case "autoFlushTime":
                int mode = (int) preferences.get("auto_flush_time", 1);
                // list starts empty and each case fills it from exactly one array, so the index
                // always refers to that array alone.
                Collections.addAll(list, context.getResources().getStringArray(R.array.auto_flush_time));
                summary = list.get(mode);
                break;
            case "autoFlushTimeThree":
                int value = (int) preferences.get("auto_flush_time_three", 1);
                Collections.addAll(list, context.getResources().getStringArray(R.array.auto_flush_time_three));
                summary = list.get(value);
                break;
            case "leaveSeatAutoFlushSet":
                int index = (int) preferences.get("leave_seat_auto_flush_time", 2);
                Collections.addAll(list, context.getResources().getStringArray(R.array.leave_seat_auto_flush_mode));
                summary = list.get(index);
                break;
            case "urinationFlushTimeSet":
                int urinationGear = (int) preferences.get("urination_auto_flush_time", 2);
                Collections.addAll(list, context.getResources().getStringArray(R.array.urination_flush_gear));
                // Urination gears are stored one-based, unlike the other settings. Gear 2 maps to
                // list index 1, the second label, so a stored 0 would throw.
                summary = list.get(urinationGear - 1);
                break;
            case "autoFlip":
                int flipIndex = (int) preferences.get("auto_flip_set", 1);
                Collections.addAll(list, context.getResources().getStringArray(R.array.auto_sensing_flip));
                summary = list.get(flipIndex);
                break;
            case "autoCloseFlushMode":
                int flushMode = (int) preferences.get("auto_close_flush_mode", 1);
                Collections.addAll(list, context.getResources().getStringArray(R.array.auto_flush_modes));
                summary = list.get(flushMode);
                break;
            case "autoCloseFlushCoverAction":
                int action = (int) preferences.get("auto_close_flush_cover_action", 0);
                Collections.addAll(list, context.getResources().getStringArray(R.array.auto_flush_tools));
                summary = list.get(action);
                break;
            case "nightLightPeopleSensor":
                int peopleSensor = (int) preferences.get("nightlight_setting_people_sensor", 0);
                Collections.addAll(list, context.getResources().getStringArray(R.array.nightlight_people_sensor));
                summary = list.get(peopleSensor);
                break;
            case "nightLightSensor":
                int sensorLeave = (int) preferences.get("nightlight_setting_sensor", 0);
                Collections.addAll(list, context.getResources().getStringArray(R.array.nightlight_sensor));
                summary = list.get(sensorLeave);
                break;
            case "nightLightOnOff":
                int onOff = (int) preferences.get("nightlight_noIntelligent_setting", 0);
                Collections.addAll(list, context.getResources().getStringArray(R.array.open_close));
                summary = list.get(onOff);
                break;
            case "nightLight":
                int intelligentNightLight = (int) preferences.get("nightlight_setting", 1);
                Collections.addAll(list, context.getResources().getStringArray(R.array.light_level));
                summary = list.get(intelligentNightLight);
                break;
            case "nightLightColor":
                int color = (int) preferences.get("nightlight_color", 1);
                Collections.addAll(list, context.getResources().getStringArray(R.array.nightlight_color));
                summary = list.get(color);
                break;
            // ringLight and nightLight share light_level, and rearLidLight and knobLightBrightness
            // share light_modes, so equal stored indices show equal labels.
            case "ringLight":
                int ringMode = (int) preferences.get("ring_light", 0);
                Collections.addAll(list, context.getResources().getStringArray(R.array.light_level));
                summary = list.get(ringMode);
                break;
            case "rearLidLight":
                int rearMode = (int) preferences.get("rear_lid_light", 3);
                Collections.addAll(list, context.getResources().getStringArray(R.array.light_modes));
                summary = list.get(rearMode);
                break;
            case "peopleLeaveFlushTime":
                int timeGear = (int) preferences.get("people_leave_flush_time", 1);
                Collections.addAll(list, context.getResources().getStringArray(R.array.people_leave_gear));
                summary = list.get(timeGear);
                break;
            case "knobLightColor":
                int knobColor = (int) preferences.get("knob_light_color", 1);
                Log.d(TAG, "KNOB_LIGHT_COLOR--index: " + knobColor);
                Collections.addAll(list, context.getResources().getStringArray(R.array.ambient_light_mode));
                summary = list.get(knobColor);
                break;
            case "knobLightBrightness":
                int knobLight = (int) preferences.get("knob_light_brightness", 3);
                Collections.addAll(list, context.getResources().getStringArray(R.array.light_modes));
                summary = list.get(knobLight);
                break;
            // sensorDistance67 and sensorDistance2 read the same "sensor_distance" preference, so
            // both rows show the same label. sensorDistance60G has its own preference.
            case "sensorDistance67":
                int sensorDistance67 = (int) preferences.get("sensor_distance", 1);
                Log.d(TAG, "index: " + sensorDistance67);
                Collections.addAll(list, context.getResources().getStringArray(R.array.nozzle_mode));
                summary = list.get(sensorDistance67);
                break;
            case "autoSensingFlip":
                int autoFlipIndex = (int) preferences.get("auto_sensing_flip_set", 1);
                Collections.addAll(list, context.getResources().getStringArray(R.array.auto_sensing_flip));
                summary = list.get(autoFlipIndex);
                break;
            case "autoFoamShieldSet":
                int foamSet = (int) preferences.get("auto_foam_shield_set", 0);
                Log.d(TAG, "index: " + foamSet);
                Collections.addAll(list, context.getResources().getStringArray(R.array.foam_set));
                summary = list.get(foamSet);
                break;
            case "eco":
                int ecoIndex = (int) preferences.get("eco_state", 0);
                Collections.addAll(list, context.getResources().getStringArray(R.array.open_close));
                summary = list.get(ecoIndex);
                break;
            case "aiSelfCleanSet":
                // Here the number is not an array index. The on/off switch, defaulting to on,
                // chooses between a formatted summary that embeds the stored number (default 7)
                // and the close label.
                int cleanIndex = (int) preferences.get("aiSelfCleanSet", 7);
                boolean isSelfCleanOpen = (boolean) preferences.get("aiSelfCleanSwitch", true);
                summary = isSelfCleanOpen ? context.getString(R.string.ai_self_clean_summary, cleanIndex) : context.getString(R.string.close);
                break;
            case "footFunctionSet":
                int footFunctionSet = (int) preferences.get("foot_func_set", 2);
                Collections.addAll(list, context.getResources().getStringArray(R.array.flush_mode));
                summary = list.get(footFunctionSet);
                break;
            case "footFunctionSetOpenLid":
                int footFunctionSetOpenLid = (int) preferences.get("foot_func_set_open_lid", 0);
                Collections.addAll(list, context.getResources().getStringArray(R.array.water_temperature));
                summary = list.get(footFunctionSetOpenLid);
                break;
            case "footFunctionSetSmart":
                int footFunctionSetSmart = (int) preferences.get("foot_func_set_smart", 0);
                Collections.addAll(list, context.getResources().getStringArray(R.array.water_pressure));
                summary = list.get(footFunctionSetSmart);
                break;
            case "footFunctionSetSmartNoNormal":
                int footFunctionSetSmartNoNormal = (int) preferences.get("foot_func_set_smart_no_normal", 0);
                Collections.addAll(list, context.getResources().getStringArray(R.array.dryer_modes));
                summary = list.get(footFunctionSetSmartNoNormal);
                break;
            // No summary is computed for this key, so its row shows empty text. Its value is a
            // JSON list handled in showOptionDialog.
            case "footFunctionSetUserChoice":

                break;
            case "autoCloseFlushModeDefaultSmart":
                int autoCloseFlushModeDefaultSmart = (int) preferences.get("auto_close_flush_mode_default_smart", 0);
                Collections.addAll(list, context.getResources().getStringArray(R.array.auto_flush_modes));
                summary = list.get(autoCloseFlushModeDefaultSmart);
                break;
            case "sensorDistance2":
                int sensorDistance2 = (int) preferences.get("sensor_distance", 1);
                Log.d(TAG, "index: " + sensorDistance2);
                Collections.addAll(list, context.getResources().getStringArray(R.array.nozzle_mode));
                summary = list.get(sensorDistance2);
                break;
            case "sensorDistance60G":
                int sensorDistance60G = (int) preferences.get("sensor_distance_60g", 1);
                Log.d(TAG, "index: " + sensorDistance60G);
                Collections.addAll(list, context.getResources().getStringArray(R.array.nozzle_mode));
                summary = list.get(sensorDistance60G);
                break;
            default:
                break;
        }

        return summary;
    }
    /**
     * Opens the editor for the tapped row, chosen by key. Most keys open a ChoiceDialog
     * preselected with the stored index; its listener sends a command, stores the choice and calls
     * updateSummary. Other keys open a list, color or confirm dialog, start another activity, or
     * send a command at once; unknown keys do nothing. Every ChoiceDialog listener stores the
     * index before calling updateSummary, because updateSummary reads the value back from
     * preferences.
     */
    public final void showOptionDialog(int position) {
        // key is captured by the anonymous listeners below so they can pass it to updateSummary
        // once the user chooses.
        String key = items.get(position).getKey();
        List<String> lists = new ArrayList<>();
        switch (key) {
            case "footFunctionSetSmartNoNormal":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.dryer_modes));
                ChoiceDialog footFunctionSetSmartNoNormal = new ChoiceDialog(this, getString(R.string.foot_func_set),
                        lists, (int) SharedPreferencesUtil.getInstance().get("foot_func_set_smart_no_normal", 0));
                footFunctionSetSmartNoNormal.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setDryingMode(index);
                        SharedPreferencesUtil.getInstance().put("foot_func_set_smart_no_normal", index);
                        updateSummary(key);
                    }
                });
                // In night or dark mode the dialog is restyled before it is shown. The same check
                // precedes every show call below.
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    footFunctionSetSmartNoNormal.applyTheme();
                }
                footFunctionSetSmartNoNormal.show();
                break;
            case "footFunctionSetSmart":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.water_pressure));
                ChoiceDialog footFunctionSetSmart = new ChoiceDialog(this, getString(R.string.foot_func_set),
                        lists, (int) SharedPreferencesUtil.getInstance().get("foot_func_set_smart", 0));
                footFunctionSetSmart.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setDeodorizeMode(index);
                        SharedPreferencesUtil.getInstance().put("foot_func_set_smart", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    footFunctionSetSmart.applyTheme();
                }
                footFunctionSetSmart.show();
                break;
            case "footFunctionSetUserChoice":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.foot_func_user_choice));
                // The selection is stored as a JSON array of booleans. With nothing stored, the
                // defaults are true, true, false.
                String json = (String) SharedPreferencesUtil.getInstance().get("foot_func_set_user_choice", "");
                Log.d(TAG, "FOOT_FUNC_SET_USER_CHOICE =>json: " + json);
                List<Boolean> selected = new ArrayList<>();
                if (json.isEmpty()) {
                    selected.add(true);
                    selected.add(true);
                    selected.add(false);
                } else {
                    // TypeToken carries the generic List<Boolean> type, so Gson builds Boolean
                    // elements instead of a raw list.
                    Type type = new TypeToken<List<Boolean>>() {
                    }.getType();
                    selected = new Gson().fromJson(json, type);
                }
                ListDialog footFunctionSetUserChoice = new ListDialog(this, getString(R.string.foot_func_set),
                        lists, selected);
                footFunctionSetUserChoice.setListener(new ListDialog.SelectListener() {
                    @Override
                    public void onSelect(List<Boolean> list) {
                        // The new list is sent first and then saved as JSON. No summary is updated
                        // for this row.
                        FunctionCommandCtl.applyLidSeatFlush(list);
                        Gson gson = new Gson();
                        String json = gson.toJson(list);
                        Log.d(TAG, "FOOT_FUNC_SET_USER_CHOICE=>save json:" + json);
                        SharedPreferencesUtil.getInstance().put("foot_func_set_user_choice", json);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    footFunctionSetUserChoice.applyTheme();
                }
                footFunctionSetUserChoice.show();
                break;
            // Same flow as footFunctionSetUserChoice, but with its own preference and all three
            // defaults true.
            case "footFunctionSetUserChoice2":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.foot_func_user_choice));
                String json2 = (String) SharedPreferencesUtil.getInstance().get("foot_func_set_user_choice_2", "");
                Log.d(TAG, "FOOT_FUNC_SET_USER_CHOICE =>json: " + json2);
                List<Boolean> selected2 = new ArrayList<>();
                if (json2.isEmpty()) {
                    selected2.add(true);
                    selected2.add(true);
                    selected2.add(true);
                } else {
                    Type type2 = new TypeToken<List<Boolean>>() {
                    }.getType();
                    selected2 = new Gson().fromJson(json2, type2);
                }
                ListDialog footFunctionSetUserChoice2 = new ListDialog(this, getString(R.string.foot_func_set),
                        lists, selected2);
                footFunctionSetUserChoice2.setListener(new ListDialog.SelectListener() {
                    @Override
                    public void onSelect(List<Boolean> list) {
                        FunctionCommandCtl.applyLidSeatFlush(list);
                        Gson gson = new Gson();
                        String json = gson.toJson(list);
                        Log.d(TAG, "FOOT_FUNC_SET_USER_CHOICE=>save json:" + json);
                        SharedPreferencesUtil.getInstance().put("foot_func_set_user_choice_2", json);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    footFunctionSetUserChoice2.applyTheme();
                }
                footFunctionSetUserChoice2.show();
                break;
            case "footFunctionSetOpenLid":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.water_temperature));
                ChoiceDialog footFunctionSetOpenLid = new ChoiceDialog(this, getString(R.string.foot_func_set),
                        lists, (int) SharedPreferencesUtil.getInstance().get("foot_func_set_open_lid", 0));
                footFunctionSetOpenLid.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setDryerStrength(index);
                        SharedPreferencesUtil.getInstance().put("foot_func_set_open_lid", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    footFunctionSetOpenLid.applyTheme();
                }
                footFunctionSetOpenLid.show();
                break;

            case "footFunctionSet":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.flush_mode));
                ChoiceDialog footFunctionSet = new ChoiceDialog(this, getString(R.string.foot_func_set),
                        lists, (int) SharedPreferencesUtil.getInstance().get("foot_func_set", 2));
                footFunctionSet.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setAutoFlipFlushMode(index);
                        SharedPreferencesUtil.getInstance().put("foot_func_set", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    footFunctionSet.applyTheme();
                }
                footFunctionSet.show();
                break;
            // Confirmation rows send nothing unless the user accepts; cancelling leaves the device
            // and the preferences unchanged.
            case "standBy":
                ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.confirm), getString(R.string.confirm_move_system_mode));
                dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        FunctionCommandCtl.sendStandBy(context);

                    }
                });
                dialog.show();
                break;
            case "remotePair":
                ConfirmDialog remotePair = new ConfirmDialog(this, getString(R.string.confirm), getString(R.string.confirm_remote_pair));
                remotePair.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        FunctionCommandCtl.setRemotePairing(true);
                    }
                });
                remotePair.show();
                break;
            case "recoveryHostData":
                ConfirmDialog recovery = new ConfirmDialog(this, getString(R.string.confirm), getString(R.string.confirm_recovery_data));
                recovery.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        FunctionCommandCtl.sendClearCommand(context);
                    }
                });
                // Only this confirmation sets its own button colors.
                recovery.setConfirmTextColor(getColor(R.color.dialog_confirm));
                recovery.setCancelTextColor(getColor(R.color.dialog_cancel));
                recovery.show();
                break;
            // Sent immediately with no dialog, and nothing is stored, so the row summary never
            // changes.
            case "strongSterilize":
                FunctionCommandCtl.setSterilizeMode(true);
                break;
            case "urinationFlushTimeSet":
                // These rows open AutoFlushTimeActivity, and the extras pick its mode:
                // is_three_gear plus one of is_urination_flush, is_leave_seat or is_people_leave,
                // or none of those for the plain auto flush time. REORDER_TO_FRONT brings an
                // existing instance forward instead of stacking a new one. The new value appears
                // here when onResume reloads the rows.
                Intent intent = new Intent(context, AutoFlushTimeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("is_three_gear", false);
                intent.putExtra("is_urination_flush", true);
                context.startActivity(intent);
                break;
            case "autoFlip":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.auto_sensing_flip));
                ChoiceDialog autoFlip = new ChoiceDialog(this, getString(R.string.adjust_auto_flip),
                        lists, (int) SharedPreferencesUtil.getInstance().get("auto_flip_set", 1));
                // AutoFlipListener may hold back storing and sending until a confirmation is
                // accepted. Either way it refreshes the row through updateSummary with this key.
                autoFlip.setListener(new AutoFlipListener(this, key));
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    autoFlip.applyTheme();
                }
                autoFlip.show();
                break;
            case "autoFlushTime":
                Intent autoFlushTime = new Intent(context, AutoFlushTimeActivity.class);
                autoFlushTime.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                autoFlushTime.putExtra("is_three_gear", false);
                context.startActivity(autoFlushTime);
                break;
            case "autoFlushTimeThree":
                Intent autoFlushTimeThree = new Intent(context, AutoFlushTimeActivity.class);
                autoFlushTimeThree.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                autoFlushTimeThree.putExtra("is_three_gear", true);
                context.startActivity(autoFlushTimeThree);
                break;
            case "leaveSeatAutoFlushSet":
                Intent leaveSeatAutoFlushSet = new Intent(context, AutoFlushTimeActivity.class);
                leaveSeatAutoFlushSet.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                leaveSeatAutoFlushSet.putExtra("is_three_gear", false);
                leaveSeatAutoFlushSet.putExtra("is_leave_seat", true);
                context.startActivity(leaveSeatAutoFlushSet);
                break;
            // The color dialog receives three color resources and the stored position, default 1,
            // as the current selection.
            case "knobLightColor":
                ColorChoiceDialog colorChoice = new ColorChoiceDialog(this, getString(R.string.ambient_light_mode),
                        new int[]{R.color.color_1, R.color.color_2, R.color.color_3},
                        (int) SharedPreferencesUtil.getInstance().get("knob_light_color", 1),
                        new ColorChoiceDialog.OnColorSelectedListener() {
                            @Override
                            public void onSelected(int which) {
                                // Positions 0, 1 and 2 each map to their own command from
                                // app.buildCommandBytes. Any other value sends nothing, but it is
                                // still stored and the summary is still refreshed.
                                byte[] command;
                                switch (which) {
                                    case 1:
                                        command = app.buildCommandBytes((byte) 0x5A, (byte) 0x34);
                                        break;
                                    case 0:
                                        command = app.buildCommandBytes((byte) 0x5A, (byte) 0x32);
                                        break;
                                    case 2:
                                        command = app.buildCommandBytes((byte) 0x5A, (byte) 0x31);
                                        break;
                                    default:
                                        command = null;
                                }
                                if (null != command) {
                                    app.sendBytes(command);
                                }
                                SharedPreferencesUtil.getInstance().put("knob_light_color", which);
                                updateSummary(key);
                            }
                        });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    // This dialog is restyled with applyDefaultTheme rather than applyTheme.
                    colorChoice.applyDefaultTheme();
                }
                colorChoice.show();
                break;
            case "speechRecognition":
                // Opened with request code 0; the result is not handled in this class.
                Intent i = new Intent(this, SpeechSettingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(i, 0);
                break;
            case "sensorDistance67":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.nozzle_mode));
                ChoiceDialog sensorDistance67 = new ChoiceDialog(context, getString(R.string.nozzle_position),
                        lists, (int) SharedPreferencesUtil.getInstance().get("sensor_distance", 1));
                sensorDistance67.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setWashLevel(index);
                        SharedPreferencesUtil.getInstance().put("sensor_distance", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    sensorDistance67.applyTheme();
                }
                sensorDistance67.show();
                break;
            case "aiSelfCleanSet":
                // Its listener sends setNozzleSpeed with the new level and refreshes the row.
                // loadSummary builds that row's text from the aiSelfCleanSet and aiSelfCleanSwitch
                // preferences, not from the index passed here.
                AiSelfCleanDialog selfCleanDialog = new AiSelfCleanDialog(context);
                selfCleanDialog.setListener(new AiSelfCleanDialog.CleanLevelListener() {
                    @Override
                    public void onLevelChanged(int index) {
                        FunctionCommandCtl.setNozzleSpeed(index);
                        updateSummary(key);
                    }
                });
                break;
            case "eco":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.open_close));
                ChoiceDialog eco = new ChoiceDialog(this, getString(R.string.eco_mode),
                        lists, (int) SharedPreferencesUtil.getInstance().get("eco_state", 0));
                eco.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        // The eco command takes a second argument, always true from this screen.
                        FunctionCommandCtl.setEcoMode(index, true);
                        SharedPreferencesUtil.getInstance().put("eco_state", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    eco.applyTheme();
                }
                eco.show();
                break;
            case "ringLight":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.light_level));
                ChoiceDialog ringLight = new ChoiceDialog(this, getString(R.string.seat_lighting),
                        lists, (int) SharedPreferencesUtil.getInstance().get("ring_light", 0));
                ringLight.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        // This command and setNightColor below also take the activity context,
                        // unlike most others here.
                        FunctionCommandCtl.setSeatStatus(context, index);
                        SharedPreferencesUtil.getInstance().put("ring_light", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    ringLight.applyTheme();
                }
                ringLight.show();
                break;
            case "rearLidLight":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.light_modes));
                ChoiceDialog rearLidLight = new ChoiceDialog(this, getString(R.string.rear_light),
                        lists, (int) SharedPreferencesUtil.getInstance().get("rear_lid_light", 3));
                rearLidLight.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.sendFrameWithHeatLevel(index);
                        SharedPreferencesUtil.getInstance().put("rear_lid_light", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    rearLidLight.applyTheme();
                }
                rearLidLight.show();
                break;
            case "knobLightBrightness":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.light_modes));
                ChoiceDialog knobLightBrightness = new ChoiceDialog(this, getString(R.string.knob_light_brightness),
                        lists, (int) SharedPreferencesUtil.getInstance().get("knob_light_brightness", 3));
                knobLightBrightness.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.sendFrameWithValue(index);
                        SharedPreferencesUtil.getInstance().put("knob_light_brightness", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    knobLightBrightness.applyTheme();
                }
                knobLightBrightness.show();
                break;
            // AutoFlipListener reads the same "people_leave_flush_time" gear that this activity
            // edits, to decide whether auto-flip option 1 needs a confirmation.
            case "peopleLeaveFlushTime":
                Intent peopleLeaveFlushTime = new Intent(context, AutoFlushTimeActivity.class);
                peopleLeaveFlushTime.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                peopleLeaveFlushTime.putExtra("is_three_gear", false);
                peopleLeaveFlushTime.putExtra("is_people_leave", true);
                context.startActivity(peopleLeaveFlushTime);
                break;
            case "nightLight":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.light_level));
                ChoiceDialog nightLight = new ChoiceDialog(this, getString(R.string.intelligent_nightlight),
                        lists, (int) SharedPreferencesUtil.getInstance().get("nightlight_setting", 1));
                nightLight.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setNightLightBrightness(index);
                        SharedPreferencesUtil.getInstance().put("nightlight_setting", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    nightLight.applyTheme();
                }
                nightLight.show();
                break;
            case "nightLightColor":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.nightlight_color));
                ChoiceDialog nightlightColor = new ChoiceDialog(this, getString(R.string.delight_color),
                        lists, (int) SharedPreferencesUtil.getInstance().get("nightlight_color", 1));
                nightlightColor.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setNightColor(context, index);
                        SharedPreferencesUtil.getInstance().put("nightlight_color", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    nightlightColor.applyTheme();
                }
                nightlightColor.show();
                break;
            case "nightLightOnOff":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.open_close));
                ChoiceDialog nightlightOnOff = new ChoiceDialog(this, getString(R.string.intelligent_nightlight),
                        lists, (int) SharedPreferencesUtil.getInstance().get("nightlight_noIntelligent_setting", 0));
                nightlightOnOff.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        // nightLightOnOff sends the same setNightLightBrightness command as
                        // nightLight but stores under its own preference, so the two rows keep
                        // separate summaries.
                        FunctionCommandCtl.setNightLightBrightness(index);
                        SharedPreferencesUtil.getInstance().put("nightlight_noIntelligent_setting", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    nightlightOnOff.applyTheme();
                }
                nightlightOnOff.show();
                break;
            case "nightLightSensor":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.nightlight_sensor));
                ChoiceDialog nightlightSensor = new ChoiceDialog(this, getString(R.string.intelligent_nightlight),
                        lists, (int) SharedPreferencesUtil.getInstance().get("nightlight_setting_sensor", 0));
                nightlightSensor.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setSensorLevel(index);
                        SharedPreferencesUtil.getInstance().put("nightlight_setting_sensor", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    nightlightSensor.applyTheme();
                }
                nightlightSensor.show();
                break;
            case "nightLightPeopleSensor":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.nightlight_people_sensor));
                ChoiceDialog nightlightPeopleSensor = new ChoiceDialog(this, getString(R.string.intelligent_nightlight),
                        lists, (int) SharedPreferencesUtil.getInstance().get("nightlight_setting_people_sensor", 0));
                nightlightPeopleSensor.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setPeopleSensorLevel(index);
                        SharedPreferencesUtil.getInstance().put("nightlight_setting_people_sensor", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    nightlightPeopleSensor.applyTheme();
                }
                nightlightPeopleSensor.show();
                break;
            case "autoCloseFlushCoverAction":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.auto_flush_tools));
                ChoiceDialog autoCloseFlushCoverAction = new ChoiceDialog(this, getString(R.string.auto_flush_cover_act),
                        lists, (int) SharedPreferencesUtil.getInstance().get("auto_close_flush_cover_action", 0));
                autoCloseFlushCoverAction.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        // Any cover action other than the first one turns auto close off
                        if (index != 0) {
                            SharedPreferencesUtil.getInstance().put("auto_close", false);
                            // The autoClose row's state is changed in place and redrawn so its
                            // switch shows off without a reload. Only the stored flag changes;
                            // setAutoCloseEnable is not sent from here.
                            int pos = adapter.indexOfKey("autoClose");
                            items.get(pos).setState(false);
                            adapter.notifyItemChanged(pos);
                        }
                        FunctionCommandCtl.setSensorMode(index);
                        SharedPreferencesUtil.getInstance().put("auto_close_flush_cover_action", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    autoCloseFlushCoverAction.applyTheme();
                }
                autoCloseFlushCoverAction.show();
                break;
            case "autoCloseFlushMode":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.auto_flush_modes));
                ChoiceDialog autoCloseFlushMode = new ChoiceDialog(this, getString(R.string.auto_flush_mode),
                        lists, (int) SharedPreferencesUtil.getInstance().get("auto_close_flush_mode", 1));
                autoCloseFlushMode.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setSensorMode2(index);
                        SharedPreferencesUtil.getInstance().put("auto_close_flush_mode", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    autoCloseFlushMode.applyTheme();
                }
                autoCloseFlushMode.show();
                break;
            // Sends the same setSensorMode2 as autoCloseFlushMode but keeps its own preference,
            // whose default is 0 instead of 1.
            case "autoCloseFlushModeDefaultSmart":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.auto_flush_modes));
                ChoiceDialog autoCloseFlushModeDefaultSmart = new ChoiceDialog(this, getString(R.string.auto_flush_mode),
                        lists, (int) SharedPreferencesUtil.getInstance().get("auto_close_flush_mode_default_smart", 0));
                autoCloseFlushModeDefaultSmart.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setSensorMode2(index);
                        SharedPreferencesUtil.getInstance().put("auto_close_flush_mode_default_smart", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    autoCloseFlushModeDefaultSmart.applyTheme();
                }
                autoCloseFlushModeDefaultSmart.show();
                break;
            // Unlike autoFlip, this row applies at once with no confirmation. It stores under
            // auto_sensing_flip_set and sends the same setAutoFlipMode.
            case "autoSensingFlip":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.auto_sensing_flip));
                ChoiceDialog autoSensingFlip = new ChoiceDialog(this, getString(R.string.auto_sensing_flip_title),
                        lists, (int) SharedPreferencesUtil.getInstance().get("auto_sensing_flip_set", 1));
                autoSensingFlip.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        SharedPreferencesUtil.getInstance().put("auto_sensing_flip_set", index);
                        FunctionCommandCtl.setAutoFlipMode(index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    autoSensingFlip.applyTheme();
                }
                autoSensingFlip.show();
                break;
            case "autoFoamShieldSet":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.foam_set));
                ChoiceDialog autoFoamShieldSet = new ChoiceDialog(context, getString(R.string.back_wash_mode),
                        lists, (int) SharedPreferencesUtil.getInstance().get("auto_foam_shield_set", 0));
                autoFoamShieldSet.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setLevelMode74(index);
                        SharedPreferencesUtil.getInstance().put("auto_foam_shield_set", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    autoFoamShieldSet.applyTheme();
                }
                autoFoamShieldSet.show();
                break;
            // Shares the "sensor_distance" preference with sensorDistance67 but sends
            // setNozzleDistance instead of setWashLevel.
            case "sensorDistance2":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.nozzle_mode));
                ChoiceDialog sensorDistance2 = new ChoiceDialog(context, getString(R.string.nozzle_position),
                        lists, (int) SharedPreferencesUtil.getInstance().get("sensor_distance", 1));
                sensorDistance2.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setNozzleDistance(index);
                        SharedPreferencesUtil.getInstance().put("sensor_distance", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    sensorDistance2.applyTheme();
                }
                sensorDistance2.show();
                break;
            // Uses its own "sensor_distance_60g" preference, so it never changes the label of the
            // other two nozzle rows.
            case "sensorDistance60G":
                Collections.addAll(lists, context.getResources().getStringArray(R.array.nozzle_mode));
                ChoiceDialog sensorDistance60G = new ChoiceDialog(context, getString(R.string.nozzle_position),
                        lists, (int) SharedPreferencesUtil.getInstance().get("sensor_distance_60g", 1));
                sensorDistance60G.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int index) {
                        FunctionCommandCtl.setNozzleLevel(index);
                        SharedPreferencesUtil.getInstance().put("sensor_distance_60g", index);
                        updateSummary(key);
                    }
                });
                if (ThemeUtil.isNightMode() || ThemeUtil.isDarkMode()) {
                    sensorDistance60G.applyTheme();
                }
                sensorDistance60G.show();
                break;
            default:
                break;
        }
    }
    /**
     * Returns the stored switch state for a key. Most keys default to true; the keys ending in
     * DefaultOff, the three foam-shield keys and closeFlush default to false. Unknown keys,
     * including keys of rows without a switch, give false.
     */
    public final Boolean loadSwitchState(String key) {
        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
        Boolean aBoolean = false;
        // The preference names here must match those written in applySwitch, or a toggle would be
        // lost when onResume reloads the rows.
        switch (key) {
            case "autoClose":
                aBoolean = (Boolean) preferences.get("auto_close", true);
                break;
            case "gestureFlip":
                aBoolean = (Boolean) preferences.get("gesture_flip", true);
                break;
            case "autoFlush":
                aBoolean = (Boolean) preferences.get("flush_setting", true);
                break;
            case "leaveSeatAutoFlush":
                aBoolean = (Boolean) preferences.get("leave_seat_flush_setting", true);
                break;
            case "prewetting":
                aBoolean = (Boolean) preferences.get("pre_wetting", true);
                break;
            case "descaling":
                aBoolean = (Boolean) preferences.get("chugou", true);
                break;
            case "urinationTest":
                aBoolean = (Boolean) preferences.get("urination_test", true);
                break;
            case "sitReminder":
                aBoolean = (Boolean) preferences.get("sit_reminder", true);
                break;
            case "waterOut":
                aBoolean = (Boolean) preferences.get("waterout", true);
                break;
            case "ambientLight":
                aBoolean = (Boolean) preferences.get("ambientLight", true);
                break;
            case "seatTempAdjust":
                aBoolean = (Boolean) preferences.get("seat_temp_adjust", true);
                break;
            case "vibrateMassage":
                aBoolean = (Boolean) preferences.get("vibrate_massage", true);
                break;
            case "hostVolume":
                aBoolean = (Boolean) preferences.get("host_volume", true);
                break;
            case "autoFreshenerDeo":
                aBoolean = (Boolean) preferences.get("freshener_deodorant_set", true);
                break;
            case "autoDeo":
                aBoolean = (Boolean) preferences.get("deodorant_set", true);
                break;
            case "autoFoamShield":
                aBoolean = (Boolean) preferences.get("auto_foam_shield", false);
                break;
            case "autoFoamShieldSeated":
                aBoolean = (Boolean) preferences.get("auto_foam_shield_seated", false);
                break;
            case "closeFlush":
                aBoolean = (Boolean) preferences.get("close_flush", false);
                break;
            case "nozzleClean":
                aBoolean = (Boolean) preferences.get("nozzle_auto_clean", true);
                break;
            case "footFunctionSetOnOff":
                aBoolean = (Boolean) preferences.get("foot_func_set_on_off", true);
                break;
            case "footFunctionSetOnOffDefaultOff":
                aBoolean = (Boolean) preferences.get("foot_func_set_on_off_default_off", false);
                break;
            case "footFunctionSetNoFlip":
                aBoolean = (Boolean) preferences.get("foot_func_set_no_flip", true);
                break;
            case "autoFoamShieldFlip":
                aBoolean = (Boolean) preferences.get("auto_foam_shield_flip", false);
                break;
            case "preWettingOpenLid":
                aBoolean = (Boolean) preferences.get("pre_wetting_open_lid", true);
                break;
            case "urinationTestDefaultOff":
                aBoolean = (Boolean) preferences.get("urination_test_default_off", false);
                break;
            case "autoPlasmaSterilize":
                aBoolean = (Boolean) preferences.get("auto_plasma_sterilize", true);
                break;
            default:
                break;
        }

        return aBoolean;
    }
    /**
     * Handles a switch toggle for the row at position: it sends the matching command, then stores
     * the flag. items is not updated here; the stored value reaches the row the next time
     * loadItems runs. Unknown keys do nothing.
     */
    private void applySwitch(int position, boolean isChecked) {
        String key = items.get(position).getKey();
        switch (key) {
            case "autoClose":
                int mode = (int) SharedPreferencesUtil.getInstance().get("auto_close_flush_cover_action", 0);
                // Turning auto close on resets the cover action to its first option
                if (isChecked && mode != 0) {
                    SharedPreferencesUtil.getInstance().put("auto_close_flush_cover_action", 0);

                    // This row is refreshed directly rather than through updateSummary, because
                    // selectedPosition tracks the last tapped row, not this one.
                    int postion = adapter.indexOfKey("autoCloseFlushCoverAction");
                    items.get(postion).setSummary(loadSummary("autoCloseFlushCoverAction"));
                    adapter.notifyItemChanged(postion);
                }
                // The cover-action reset above runs before this, so the stored action is already 0
                // when auto close is switched on.
                FunctionCommandCtl.setAutoCloseEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("auto_close", isChecked);
                break;
            case "gestureFlip":
                FunctionCommandCtl.setSeatVent(isChecked);
                SharedPreferencesUtil.getInstance().put("gesture_flip", isChecked);
                break;
            case "autoFlush":
                // autoFlush and leaveSeatAutoFlush send the same command but keep separate flags.
                // autoFreshenerDeo and autoDeo, the two seated and unseated foam-shield keys, the
                // two dryer on/off keys and the two urination test keys pair up the same way.
                FunctionCommandCtl.setAutoFlush(isChecked);
                SharedPreferencesUtil.getInstance().put("flush_setting", isChecked);
                break;
            case "leaveSeatAutoFlush":
                FunctionCommandCtl.setAutoFlush(isChecked);
                SharedPreferencesUtil.getInstance().put("leave_seat_flush_setting", isChecked);
                break;
            case "prewetting":
                FunctionCommandCtl.setSeatDryer(isChecked);
                SharedPreferencesUtil.getInstance().put("pre_wetting", isChecked);
                break;
            case "descaling":
                FunctionCommandCtl.setChugouAutoEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("chugou", isChecked);
                break;
            case "urinationTest":
                FunctionCommandCtl.setSeatWarmEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("urination_test", isChecked);
                break;
            case "sitReminder":
                FunctionCommandCtl.setNozzleState(isChecked);
                SharedPreferencesUtil.getInstance().put("sit_reminder", isChecked);
                break;
            case "waterOut":
                FunctionCommandCtl.setWaterOutEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("waterout", isChecked);
                break;
            case "ambientLight":
                FunctionCommandCtl.setLightEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("ambientLight", isChecked);
                break;
            case "seatTempAdjust":
                FunctionCommandCtl.setIntelligentTemp(isChecked);
                SharedPreferencesUtil.getInstance().put("seat_temp_adjust", isChecked);
                break;
            case "vibrateMassage":
                FunctionCommandCtl.setFoamSensor(isChecked);
                SharedPreferencesUtil.getInstance().put("vibrate_massage", isChecked);
                break;
            case "hostVolume":
                FunctionCommandCtl.setVolumeEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("host_volume", isChecked);
                break;
            case "autoFreshenerDeo":
                FunctionCommandCtl.setDeodorizeEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("freshener_deodorant_set", isChecked);
                break;
            case "autoDeo":
                FunctionCommandCtl.setDeodorizeEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("deodorant_set", isChecked);
                break;
            case "autoFoamShield":
                FunctionCommandCtl.setChugouEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("auto_foam_shield", isChecked);
                break;
            case "autoFoamShieldSeated":
                FunctionCommandCtl.setChugouEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("auto_foam_shield_seated", isChecked);
                break;
            case "closeFlush":
                FunctionCommandCtl.setSeatSensor(isChecked);
                SharedPreferencesUtil.getInstance().put("close_flush", isChecked);
                break;
            case "nozzleClean":
                FunctionCommandCtl.setNozzleCleanEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("nozzle_auto_clean", isChecked);
                break;
            case "footFunctionSetOnOff":
                FunctionCommandCtl.setDryerEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("foot_func_set_on_off", isChecked);
                break;
            case "footFunctionSetOnOffDefaultOff":
                FunctionCommandCtl.setDryerEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("foot_func_set_on_off_default_off", isChecked);
                break;
            case "autoFoamShieldFlip":
                FunctionCommandCtl.setHalfFlushState(isChecked);
                SharedPreferencesUtil.getInstance().put("auto_foam_shield_flip", isChecked);
                break;
            case "footFunctionSetNoFlip":
                FunctionCommandCtl.setNozzleDirection(isChecked);
                SharedPreferencesUtil.getInstance().put("foot_func_set_no_flip", isChecked);
                break;
            case "preWettingOpenLid":
                FunctionCommandCtl.setSeatDryerMode(isChecked);
                SharedPreferencesUtil.getInstance().put("pre_wetting_open_lid", isChecked);
                break;
            case "urinationTestDefaultOff":
                FunctionCommandCtl.setSeatWarmEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("urination_test_default_off", isChecked);
                break;
            case "autoPlasmaSterilize":
                FunctionCommandCtl.setSterilizeOption(isChecked);
                SharedPreferencesUtil.getInstance().put("auto_plasma_sterilize", isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * True only for the listed host model values. initViews uses it to choose between the sensor
     * icon and the sensitivity bar.
     */
    public final boolean isSensorSupported() {
        return app.hostModel == 41 || app.hostModel == 58 || app.hostModel == 0 || app.hostModel == 1 || app.hostModel == 2 || app.hostModel == 3 || app.hostModel == 6;
    }
    /**
     * Handles only the factory values change message: it shows a toast with the current
     * sensitivity, then moves the bar and saves the debug values. For example, a value of 40 shows
     * the toast, sets the progress to 40 and saves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(FactoryEventMessage message) {
        switch (message.getMessage()) {
            case "com.elvenia.FACTORYMENU_VALUES_CHANGE":
                int linminduValue = app.debugValues.getLinminduValue();
                app.showToast(context, "灵敏度=" + linminduValue);
                // 0xff is excluded: the toast still appears, but the bar and the saved values stay
                // as they were.
                if (linminduValue == 0xff) {
                    return;
                }
                progressBar.setProgress(linminduValue);
                FactoryMenuDebugValues.save(context);
                break;
        }
    }
}
