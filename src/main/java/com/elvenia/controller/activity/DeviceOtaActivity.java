/*
 * Shows a three-entry update menu and sends each tap to an update screen chosen by the entry's
 * key. buildItems fills items with keys that match the cases in openFunction. setupList hands that
 * list to the adapter and maps a tapped position back to its key. Before opening UrinalActivity,
 * the urinal and remote entries record the toilet's address and name in the application object and
 * drop any live link, then raise a flag there.
 */
package com.elvenia.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.FunctionSettingsAdapter;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.BleConnectionManager;
import com.elvenia.controller.data.FunctionSettingInfo;

import app.dialog.TitleBarHelper;

import theme.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/** 裝置更新選單頁 */
public class DeviceOtaActivity extends BaseActivity {

    public MyApplication           app;
    public Context                 context;
    public ListView                listView;       /** 功能清單 */
    /** 功能清單資料 */
    public List                    items = new ArrayList();
    /** 列表適配器 */
    public FunctionSettingsAdapter adapter;

    /**
     * 功能鍵映射。
     * @param key 功能鍵標識
     */
    public final void openFunction(String key) {
        BleConnectionManager ctl;
        Intent               intent;
        switch (key) {
            case "toiletOtaUpdate":
                /** 馬桶裝置更新 */
                intent = new Intent(this, OTAUpdateActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity to the top
                // of the task instead of stacking a new one; all three entries use it.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

            case "urinalOtaUpdate":
                /** 小便斗裝置更新 */
                ctl = app.bleController;
                // Only a connected controller is disconnected; with none connected, lastAddr and
                // lastName keep their earlier values and the screen still opens.
                if (ctl != null && ctl.isConnected()) {
                    /** 儲存馬桶裝置資訊 */
                    app.connecting = true;
                    app.bleController.disconnect();     /** 切換暫時中斷 */
                    app.lastAddr = app.toiletAddr;      /** 保留現有連線裝置 */
                    app.lastName = app.toiletName;
                }
                app.dialogShown = true;
                intent          = new Intent(this, UrinalActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

            case "rcOtaUpdate":
                /** 遙控器裝置更新 */
                ctl = app.bleController;
                if (ctl != null && ctl.isConnected()) {
                    /** 儲存馬桶裝置資訊 */
                    app.connecting = true;
                    app.bleController.disconnect();     /** 切換暫時中斷 */
                    app.lastAddr = app.toiletAddr;      /** 保留現有連線裝置 */
                    app.lastName = app.toiletName;
                }
                // The remote entry differs from the urinal one only here: it sets busy where the
                // urinal entry sets dialogShown, and it also opens UrinalActivity.
                app.busy    = true;
                intent      = new Intent(this, UrinalActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }
    }

    /** 產生功能選單資料清單 */
    private void buildItems() {
        FunctionSettingInfo info;
        // Clearing first stops repeated builds from duplicating rows; each key set below must
        // match a case in openFunction, or a tap on that row does nothing.
        items.clear();
        /** 馬桶裝置更新 */
        info = new FunctionSettingInfo();
        info.setKey("toiletOtaUpdate");
        info.setTitle(getString(R.string.device_update_toilet));
        info.setState(true);
        items.add(info);
        /** 小便斗裝置更新 */
        info = new FunctionSettingInfo();
        info.setKey("urinalOtaUpdate");
        info.setTitle(getString(R.string.device_update_urinal));
        info.setState(true);
        items.add(info);
        /** 遙控器裝置更新 */
        info = new FunctionSettingInfo();
        info.setKey("rcOtaUpdate");
        info.setTitle(getString(R.string.device_update_rc));
        info.setState(true);
        items.add(info);
    }

    /** 初始化列表與點擊事件 */
    private void setupList() {
        listView = (ListView) findViewById(R.id.listMainView);
        adapter = new FunctionSettingsAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int pos, long id) {
                // pos indexes items directly, because the adapter was built over that same list.
                FunctionSettingInfo info = (FunctionSettingInfo) items.get(pos);
                openFunction(info.getKey());
            }
        });
        /** 依主題設定選取效果 */
        int hilightSel = R.drawable.list_hilight_center;
        // The ui24 highlight is used only when neither dark mode nor night mode is on.
        if (!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode())
            hilightSel = R.drawable.list_hilight_center_ui24;
        listView.setSelector(hilightSel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app     = MyApplication.getInstance();
        setContentView(R.layout.device_ota_activity);
        TitleBarHelper.setTitleRes(app, this, R.string.menu_device_update, true);
        // Items are built before setupList so the adapter starts out with all three rows.
        buildItems();
        setupList();
    }

}
