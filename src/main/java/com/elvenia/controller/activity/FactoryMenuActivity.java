/*
 * Offers a single exhibit-mode switch. buildItems seeds the switch from the stored "exhibit_mode"
 * preference, and setupRecycler attaches the SettingsAdapter. A toggle flows through
 * onSwitchChanged to applySwitchState, which sends the setting through
 * FunctionCommandCtl.setAutoLidEnable and saves it under the same key, so the switch reopens in
 * its last state.
 */
package com.elvenia.controller.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SettingsAdapter;

import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.FunctionSettingInfo;

import theme.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class FactoryMenuActivity extends BaseActivity {

    public MyApplication   app;
    public Context         context;
    /** 設定鍵列表 */
    public List            items = new ArrayList();
    public SettingsAdapter adapter;
    public RecyclerView    recyclerView;

    /**
     * Looks the row up by position and acts on its key; a key with no case is ignored.
     */
    public final void applySwitchState(int selectedItem, boolean isChecked) {
        FunctionSettingInfo info = (FunctionSettingInfo) items.get(selectedItem);
        String key = info.getKey();
        switch (key) {
            case "exhibitMode":
                /** 展示模式 */
                FunctionCommandCtl.setAutoLidEnable(isChecked);
                SharedPreferencesUtil.getInstance().put("exhibit_mode", isChecked);
                break;
        }
    }

    /** 初始化 RecyclerView 與背景 */
    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        int recyclerBg = R.drawable.settings_recycleview_bg;
        // The ui24 background is used only when neither dark mode nor night mode is active.
        if (!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode())
            recyclerBg = R.drawable.settings_recycleview_bg_ui24;
        recyclerView.setBackgroundResource(recyclerBg);
        /** 建立適配器 */
        adapter = new SettingsAdapter(context, items);
        adapter.setListener(new SettingsAdapter.OnSettingActionListener() {
            /** 列項目點擊 */
            @Override
            public void onItemClick(int selectedItem){
                String key = ((FunctionSettingInfo) items.get(selectedItem)).getKey();
                handleKey(key);
            }
            /** 開關狀態變更：套用至裝置並儲存偏好 */
            @Override
            public void onSwitchChanged(int selectedItem, boolean isChecked) {
                applySwitchState(selectedItem, isChecked);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /** 依使用者偏好初始化開關初始狀態 */
    private void buildItems() {
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance();
        FunctionSettingInfo info;
        /** 展示模式 */
        info = new FunctionSettingInfo();
        info.setKey("exhibitMode");
        info.setTitle(getString(R.string.item_exhibit_mode));
        info.setType(1);
        // The stored value defaults to false when nothing has been saved yet; the cast expects the
        // preference to hold a Boolean.
        info.setState((Boolean) spu.get("exhibit_mode", false));
        // Items are appended without clearing, which is safe only because this runs once per
        // activity instance, from onCreate.
        items.add(info);
    }

    /** 處理功能鍵（保留字） */
    private void handleKey(String key) {
        switch (key){
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factory_menu_activity);
        app = MyApplication.getInstance();
        TitleBarHelper.setTitleRes(app, this, R.string.item_exhibit_mode, true);
        // context must be set before setupRecycler, which passes it to the adapter.
        context = this;
        // buildItems runs first so the adapter is created over a filled list.
        buildItems();
        setupRecycler();
    }

}
