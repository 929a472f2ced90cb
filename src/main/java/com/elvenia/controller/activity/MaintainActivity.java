/*
 * Builds a maintenance screen of four lists from the current device's function description.
 * Maintenance keys go to a function list, or to a separate list for the update and self-check
 * keys. Wash and flip capabilities add password-guarded mode entries, and two activation entries
 * appear only once their persisted flags are set. Every row click passes its key to
 * executeFunction, which either sets a command flag and shows a dialog that clears the flag on
 * close, or opens another screen. The lists must be filled before initViews builds adapters over
 * them, because each adapter keeps the same list object that later reloads change in place.
 */
package com.elvenia.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.FunctionSettingsAdapter;
import dialog.ActionDialog;
import app.dialog.InputDialog2;
import app.dialog.TitleBarHelper;
import util.ChannelHelper;
import theme.ThemeUtil;

import ble.BleUuids;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.FunctionSettingInfo;
import com.elvenia.controller.data.HostModalFunction;

import java.util.ArrayList;
import java.util.List;

public class MaintainActivity extends BaseActivity {
    private static final String TAG = MaintainActivity.class.getSimpleName();

    MyApplication app;
    /**
     * Holds this activity so the dialog listeners can start screens and show toasts through it.
     */
    Context context;

    private ListView functionListView; // 功能项 ListView
    private ListView otaListView;
    private ListView optionListView;
    private ListView activationListView;

    private FunctionSettingsAdapter functionAdapter;
    private FunctionSettingsAdapter otaAdapter;
    private FunctionSettingsAdapter optionAdapter;
    private FunctionSettingsAdapter activationAdapter;
    /**
     * Count and time of the last title tap; a tap more than 1000 ms after the previous one starts
     * the count again at 1.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;

    /**
     * Each list is handed to its adapter, so reloads clear and refill the same object rather than
     * replacing it, and the adapter is then told the data changed.
     */
    private List<FunctionSettingInfo> functionItems = new ArrayList<>();
    private List<FunctionSettingInfo> otaItems = new ArrayList<>();
    private List<FunctionSettingInfo> optionItems = new ArrayList<>();
    private List<FunctionSettingInfo> activationItems = new ArrayList<>();

    private List<HostModalFunction.FunctionListBean.MaintainBean> maintainList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_maintain);
        TitleBarHelper.setTitleRes(app, this, R.string.text_maintain, true);

        // Lists are filled before initViews so each adapter starts with content; loadFunctionItems
        // also fills activationItems through loadActivationItems.
        loadFunctionItems();
        initViews();
    }

    private void loadFunctionItems() {
        // 获取维护功能列表
        maintainList = app.currentFunction.getMaintain();
        // With no maintenance list the method returns here, before the option and activation
        // entries are added, so those lists stay empty until a title gesture reloads the
        // activation list.
        if (maintainList == null) return;

        // activationItems is not cleared here because loadActivationItems clears it itself.
        functionItems.clear();
        otaItems.clear();
        optionItems.clear();
        // 按 maintainList 中的顺序添加功能
        for (int i = 0; i < maintainList.size(); i++) {
            AppLogger.log(TAG, "key: " + maintainList.get(i).getFunction());

            FunctionSettingInfo menu = new FunctionSettingInfo();
            String key = maintainList.get(i).getFunction();
            menu.setKey(key);
            menu.setTitle(getFunctionTitle(key));
            menu.setState(true);
            // Update and self-check keys go to the separate list. Every other key goes to the
            // function list, in maintainList order, including a key that getFunctionTitle does not
            // know, which gets an empty title.
            if (key.equals("toiletOtaUpdate") || key.equals("selfChecking")) {
                otaItems.add(menu);
            } else {
                functionItems.add(menu);
            }

        }
        // Exhibit and flip entries come from capability flags rather than from maintainList, and
        // when both flags are set exhibit comes first.
        if (app.currentFunction.getOther().isHasWash()) {
            FunctionSettingInfo exhibitMenu = new FunctionSettingInfo();
            exhibitMenu.setKey("exhibitMode");
            exhibitMenu.setTitle(getString(R.string.text_enter_exhibit_mode));
            exhibitMenu.setState(true);
            optionItems.add(exhibitMenu);
        }

        if (app.currentFunction.getOther().isHasFlip()) {
            FunctionSettingInfo flipMenu = new FunctionSettingInfo();
            flipMenu.setKey("flipMode");
            flipMenu.setTitle(getString(R.string.text_enter_flip_mode));
            flipMenu.setState(true);
            optionItems.add(flipMenu);
        }

        loadActivationItems();
    }

    private void initViews() {
        TextView title = findViewById(R.id.title);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick->clickCount:" + clickCount);
                long currentTime = System.currentTimeMillis();
                // Example: taps at 0, 400, 800, 1200 and 1600 ms each land within 1000 ms of the
                // one before, so the count reaches 5 on the fifth tap; a pause longer than 1000 ms
                // before any tap resets it to 1.
                if (currentTime - lastClickTime > 1000) { // 重置点击次数
                    clickCount = 1;
                } else {
                    clickCount++;
                }
                lastClickTime = currentTime;

                if (clickCount >= 5) { // 触发事件1
                    // Resetting to 0 means another five quick taps are needed to trigger again;
                    // the flag is persisted, and loadActivationItems reads it on every load, so
                    // the location entry stays visible on later visits.
                    clickCount = 0;
                    SharedPreferencesUtil.getInstance().put("isShowPositionActivation", true);
                    // The shared list is rebuilt first and the adapter notified after, so the new
                    // row is drawn.
                    loadActivationItems();
                    activationAdapter.notifyDataSetChanged();
                }
            }
        });

        // Unlike the tap gesture, one long press is enough to set the code activation flag, with
        // no count involved. Returning true consumes the event, so the click listener above does
        // not also run for this press.
        title.setOnLongClickListener(new View.OnLongClickListener() { // 长按触发事件2
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "onClick->clickCount:" + clickCount);
                SharedPreferencesUtil.getInstance().put("isShowCodeActivation", true);
                loadActivationItems();
                activationAdapter.notifyDataSetChanged();
                return true;
            }
        });
        functionListView = findViewById(R.id.lv_function);
        functionAdapter = new FunctionSettingsAdapter(this, functionItems);
        functionListView.setAdapter(functionAdapter);

        // 功能项点击事件
        functionListView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the same list the adapter displays, so the key belongs to the row
            // that was tapped.
            String key = functionItems.get(position).getKey();
            executeFunction(key); // 根据 key 执行操作
        });

        otaListView = findViewById(R.id.lv_ota);
        otaAdapter = new FunctionSettingsAdapter(this, otaItems);
        otaListView.setAdapter(otaAdapter);

        // 功能项点击事件
        otaListView.setOnItemClickListener((parent, view, position, id) -> {
            String key = otaItems.get(position).getKey();
            executeFunction(key); // 根据 key 执行操作
        });

        optionListView = findViewById(R.id.lv_option);
        optionAdapter = new FunctionSettingsAdapter(this, optionItems);
        optionListView.setAdapter(optionAdapter);

        // 功能项点击事件
        optionListView.setOnItemClickListener((parent, view, position, id) -> {
            String key = optionItems.get(position).getKey();
            executeFunction(key); // 根据 key 执行操作
        });


        activationListView = findViewById(R.id.lv_activation);
        activationAdapter = new FunctionSettingsAdapter(this, activationItems);
        activationListView.setAdapter(activationAdapter);

        // 功能项点击事件
        activationListView.setOnItemClickListener((parent, view, position, id) -> {
            String key = activationItems.get(position).getKey();
            executeFunction(key); // 根据 key 执行操作
        });
    }

    private void showExhibitDialog() {
        // The typed text is stored in BleUuids.extraText before the check, whether or not it
        // matches. Only an exact match with the fixed literal opens the factory menu; anything
        // else shows an error toast.
        InputDialog2 dialog = new InputDialog2(context, getString(R.string.text_enter_exhibit_password), "");
        dialog.setListener(new InputDialog2.OnInputConfirmListener() {

            @Override
            public void onConfirm(String content) {
                BleUuids.extraText = content;
                if (content.equals("<factory-password>")) {
                    Intent intent = new Intent(context, FactoryMenuActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else app.showToastOnUi(context, R.string.text_password_error);
            }
        });
        dialog.show();
    }

    private void showFlipModeDialog() {
        // Same flow as showExhibitDialog, reusing the exhibit password prompt, except that a match
        // opens the flip mode screen.
        InputDialog2 dialog = new InputDialog2(context, getString(R.string.text_enter_exhibit_password), "");
        dialog.setListener(new InputDialog2.OnInputConfirmListener() {
            @Override
            public void onConfirm(String content) {
                BleUuids.extraText = content;
                if (content.equals("<factory-password>")) {
                    Intent intent = new Intent(context, FlipModeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else app.showToastOnUi(context, R.string.text_password_error);
            }
        });
        dialog.show();
    }

    private void loadActivationItems() {
        // Both flags default to false when unset; the casts unbox the stored values, so those
        // entries must be Booleans.
        boolean isShow = (boolean) SharedPreferencesUtil.getInstance().get("isShowPositionActivation", false);
        boolean isShowCode = (boolean) SharedPreferencesUtil.getInstance().get("isShowCodeActivation", false);
        // Clearing first makes repeated calls rebuild the list from scratch: at most two entries,
        // location before code.
        activationItems.clear();
        if (isShow) {
            FunctionSettingInfo locationMenu = new FunctionSettingInfo();
            locationMenu.setKey("locationActivation");
            locationMenu.setTitle(getString(R.string.text_positional_activation));
            locationMenu.setState(true);
            activationItems.add(locationMenu);
        }

        if (isShowCode) {
            FunctionSettingInfo codeMenu = new FunctionSettingInfo();
            codeMenu.setKey("codeActivation");
            codeMenu.setTitle(getString(R.string.text_code_activation));
            codeMenu.setState(true);
            activationItems.add(codeMenu);
        }
    }

    /**
     * Keys not matched by any case, such as an unrecognised maintainList key, do nothing.
     */
    private void executeFunction(String key) {
        Intent intent;
        switch (key) {
            case "selfClean":
                // The flag is switched on before the dialog opens and switched off in the dialog's
                // onClose callback.
                FunctionCommandCtl.setSelfCleanEnable(true);
                ActionDialog actionDialog = new ActionDialog(context, getString(R.string.text_nozzle_selfclean), getString(R.string.text_self_clean_tips));
                actionDialog.setButtonText(getString(R.string.text_sure));
                // mutate gives this drawable its own state, so setColor does not recolour other
                // users of the same resource.
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.dialog_button_bg).mutate();
                // black_50 in dark or night mode, white otherwise.
                int color = ThemeUtil.isDarkMode() || ThemeUtil.isNightMode() ? getColor(R.color.black_50) : getColor(R.color.white);
                drawable.setColor(color);
                actionDialog.setButtonBackground(drawable);
                actionDialog.setActionListener(new ActionDialog.ActionListener() {
                    @Override
                    public void onClose() {
                        FunctionCommandCtl.setSelfCleanEnable(false);
                    }
                });
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    actionDialog.applyDarkStyle();
                }
                actionDialog.show();
                break;
            case "cleanWashNozzle":
                // Same pattern as selfClean but with the host volume flag. The button colour here
                // is black_50 only in dark mode and the app theme colour otherwise, while the dark
                // style still applies in dark or night mode.
                FunctionCommandCtl.setHostVolumeFlag(true);
                ActionDialog cleanDialog = new ActionDialog(context, getString(R.string.text_cleanWashNozzle), getString(2131755220));
                cleanDialog.setActionListener(new ActionDialog.ActionListener() {
                    @Override
                    public void onClose() {
                        FunctionCommandCtl.setHostVolumeFlag(false);
                    }
                });
                GradientDrawable cleanBg = (GradientDrawable) context.getResources().getDrawable(R.drawable.dialog_button_bg).mutate();
                int cleanColor = ThemeUtil.isDarkMode() ? getColor(R.color.black_50) : app.themeColor;
                cleanBg.setColor(cleanColor);
                cleanDialog.setButtonBackground(cleanBg);
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    cleanDialog.applyDarkStyle();
                }
                cleanDialog.setButtonText(getString(R.string.text_tip_clean_wash_hole));
                cleanDialog.show();
                break;
            case "cleanDryNozzle":
                // Same as cleanWashNozzle but toggles the deodorizer flag and sets no button text.
                FunctionCommandCtl.setDeodorizerEnable(true);
                ActionDialog dryDialog = new ActionDialog(context, getString(R.string.text_cleanDryNozzle), getString(2131755220));
                dryDialog.setActionListener(new ActionDialog.ActionListener() {
                    @Override
                    public void onClose() {
                        FunctionCommandCtl.setDeodorizerEnable(false);
                    }
                });
                GradientDrawable dryBg = (GradientDrawable) context.getResources().getDrawable(R.drawable.dialog_button_bg).mutate();
                int dryColor = ThemeUtil.isDarkMode() ? getColor(R.color.black_50) : app.themeColor;
                dryBg.setColor(dryColor);
                dryDialog.setButtonBackground(dryBg);
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    dryDialog.applyDarkStyle();
                }
                dryDialog.show();
                break;

            case "selfChecking":
                intent = new Intent(this, SelfCheckActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of creating another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

            case "toiletOtaUpdate":
                // The default channel opens OTAUpdateActivity; every other channel opens
                // DeviceOtaActivity.
                if (ChannelHelper.isDefaultChannel(this)) {
                    intent = new Intent(this, OTAUpdateActivity.class);
                } else {
                    intent = new Intent(this, DeviceOtaActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

            case "exhibitMode":
                showExhibitDialog();
                break;
            case "flipMode":
                showFlipModeDialog();
                break;
            case "locationActivation":
                intent = new Intent(this, ProductActivationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case "codeActivation":
                intent = new Intent(this, ActivationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

        }
    }

    // 获取功能名称
    private String getFunctionTitle(String key) {
        // Titles exist only for the five keys sorted in loadFunctionItems; any other key gets an
        // empty string and is still added as an item.
        switch (key) {
            case "selfClean":
                return getString(R.string.text_nozzle_selfclean);
            case "cleanWashNozzle":
                return getString(R.string.text_cleanWashNozzle);
            case "cleanDryNozzle":
                return getString(R.string.text_cleanDryNozzle);
            case "selfChecking":
                return getString(R.string.text_self_check);
            case "toiletOtaUpdate":
                return getString(R.string.text_update_toilet);
            default:
                return "";
        }
    }
}
