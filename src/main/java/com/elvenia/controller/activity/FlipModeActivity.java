/*
 * Gives direct buttons for device movement commands plus four up/down rows, each sending a pair of
 * FunctionCommandCtl commands. A tapped function row maps by position to its key, and runFunction
 * maps the key to a command. Each up/down row's listener sends one command on increase and another
 * on decrease. fitListHeight sizes both ListViews to their full content. An EventBus message
 * carrying the factory-values action refills the four rows, by index, from app.debugValues.
 */
package com.elvenia.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.FunctionSettingsAdapter;
import app.adapter.MotoValueAdapter;

import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.data.FactoryEventMessage;
import com.elvenia.controller.data.FunctionSettingInfo;
import com.elvenia.controller.data.MotoValue;
import com.elvenia.controller.view.AmountView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 動作模式頁：動作功能指令與硬體運作值調整 */
public class FlipModeActivity extends BaseActivity {

    public MyApplication           app;
    public ListView                functionList;
    public FunctionSettingsAdapter functionAdapter;
    /** 功能清單資料 */
    public List                    functionItems = new ArrayList();
    public ListView                motoList;
    public MotoValueAdapter        motoAdapter;
    public List                    motoItems = new ArrayList();

    /**
     * 功能鍵映射，依鍵值呼叫對應指令。
     * @param key 功能鍵標識
     */
    private void runFunction(String key) {
        // Each key maps to exactly one command and a key not listed does nothing; the keys must
        // match those set in buildFunctionItems.
        switch (key) {
            case "openLid":
                FunctionCommandCtl.sendOpenLid();
                break;

            case "openSeat":
                FunctionCommandCtl.sendOpenSeat();
                break;

            case "close":
                FunctionCommandCtl.turnOffAll();
                break;

            case "motoInit":
                FunctionCommandCtl.startWashFront();
                break;

            case "motoHorizontal":
                FunctionCommandCtl.sendSeatIdle();
                break;

            case "motoVertical":
                FunctionCommandCtl.startWashRear();
                break;
        }
    }

    /** 產生功能選單資料清單 */
    private void buildFunctionItems() {
        // Clearing first stops a rebuild from doubling rows; the add order below is the on-screen
        // order that item clicks index into.
        functionItems.clear();
        FunctionSettingInfo info;
        /** 移動到初始位置 */
        info = new FunctionSettingInfo();
        info.setKey("motoInit");
        info.setTitle(getString(R.string.system_action));
        info.setState(false);
        functionItems.add(info);
        /** 水平位置 */
        info = new FunctionSettingInfo();
        info.setKey("motoHorizontal");
        info.setTitle(getString(R.string.system_wash_horizontal));
        info.setState(false);
        functionItems.add(info);
        /** 垂直位置 */
        info = new FunctionSettingInfo();
        info.setKey("motoVertical");
        info.setTitle(getString(R.string.system_wash_vertical));
        info.setState(false);
        functionItems.add(info);
        /** 打開馬桶蓋 */
        info = new FunctionSettingInfo();
        info.setKey("openLid");
        info.setTitle(getString(R.string.system_open_lid));
        info.setState(false);
        functionItems.add(info);
        /** 打開座圈 */
        info = new FunctionSettingInfo();
        info.setKey("openSeat");
        info.setState(false);
        info.setTitle(getString(R.string.system_open_seat));
        functionItems.add(info);
        /** 關閉 */
        info = new FunctionSettingInfo();
        info.setKey("close");
        info.setTitle(getString(R.string.item_close));
        info.setState(false);
        functionItems.add(info);
    }

    /** 產生馬達運作值項目清單 */
    public final void buildMotoItems() {
        // Rows are added in a fixed order, and onGetMessage writes values to positions 0 to 3 in
        // that same order, so reordering here changes which stored value each row shows.
        motoItems.clear();
        /** 蓋板開啟值 */
        MotoValue motoValue = new MotoValue();
        motoValue.setTitle(getString(R.string.system_seat));
        motoValue.setListener(new AmountView.OnAmountChangeListener() {
            // onAmountChanged does nothing; only the increase and decrease taps send commands.
            @Override
            public void onAmountChanged(View view, int id) {
            }
            @Override
            public void onIncrease(View view) {
                FunctionCommandCtl.startStandbyClean();
            }
            @Override
            public void onDecrease(View view) {
                FunctionCommandCtl.startBidetMode();
            }
        });
        // Position 0, refreshed from getCoverOpenValue in onGetMessage.
        motoItems.add(motoValue);
        /** 蓋板關閉值 */
        motoValue = new MotoValue();
        motoValue.setTitle(getString(R.string.system_wash));
        motoValue.setListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChanged(View view, int id) {
            }
            @Override
            public void onIncrease(View view) {
                FunctionCommandCtl.startAirWash();
            }
            @Override
            public void onDecrease(View view) {
                FunctionCommandCtl.startSeatWash();
            }
        });
        // Position 1, refreshed from getCoverCloseValue.
        motoItems.add(motoValue);
        /** 座圈開啟值 */
        motoValue = new MotoValue();
        motoValue.setTitle(getString(R.string.system_pressure));
        motoValue.setListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChanged(View view, int id) {
            }
            @Override
            public void onIncrease(View view) {
                FunctionCommandCtl.startBowlWash();
            }
            @Override
            public void onDecrease(View view) {
                FunctionCommandCtl.startFeminineWash();
            }
        });
        // Position 2, refreshed from getSeatOpenValue.
        motoItems.add(motoValue);
        /** 座圈關閉值 */
        motoValue = new MotoValue();
        motoValue.setTitle(getString(R.string.system_temperature));
        motoValue.setListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChanged(View view, int id) {
            }
            @Override
            public void onIncrease(View view) {
                FunctionCommandCtl.startStopWash();
            }
            @Override
            public void onDecrease(View view) {
                FunctionCommandCtl.startWashPressureB();
            }
        });
        // Position 3, refreshed from getSeatCloseValue.
        motoItems.add(motoValue);
    }

    /** 配置功能清單與馬達清單 */
    private void setupLists() {
        /** 功能清單 */
        functionList = (ListView) findViewById(R.id.listMainView);
        functionAdapter = new FunctionSettingsAdapter(this, functionItems);
        functionList.setAdapter(functionAdapter);
        functionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int pos, long id) {
                // pos indexes functionItems directly, because the adapter was built over that same
                // list.
                FunctionSettingInfo info = (FunctionSettingInfo) functionItems.get(pos);
                runFunction(info.getKey());
            }
        });
        // Sizing comes after setAdapter because fitListHeight returns early, leaving the height
        // unchanged, when the list has no adapter.
        fitListHeight(functionList);
        /** 馬達清單 */
        motoList = (ListView) findViewById(R.id.listDeviceView);
        motoAdapter = new MotoValueAdapter(this, motoItems);
        motoList.setAdapter(motoAdapter);
        fitListHeight(motoList);
        /** 軟體版本顯示 */
        TextView softVersion = (TextView) findViewById(R.id.textVersion);
        // The version text is the string resource followed directly by app.hostState's version,
        // with no separator added.
        softVersion.setText(getString(R.string.software_version) + app.hostState.getSoftVersion());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        setContentView(R.layout.flip_mode_activity);
        TitleBarHelper.setTitleRes(app, this, R.string.system_move_flip, true);
        buildFunctionItems();
        buildMotoItems();
        setupLists();
        // Registration comes after setupLists, so motoAdapter already exists when onGetMessage
        // first runs for this activity.
        EventBus.getDefault().register(this);
    }

    /** 測量子項高度並設定列表高度 */
    public void fitListHeight(ListView lv) {
        Adapter adapter = lv.getAdapter();
        if (adapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh, with no recycled view, and measured with both specs 0,
            // which is MeasureSpec.UNSPECIFIED, so it reports its natural height.
            View listItem = adapter.getView(i, null, lv);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        /** 套用總高度（含分隔線） */
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        // Adds one divider between each pair of rows plus 5 px; e.g. 3 rows of 100 px with 2 px
        // dividers give 300 + 4 + 5 = 309. With zero rows the result is 5 minus one divider
        // height.
        lp.height = totalHeight + (lv.getDividerHeight() * (adapter.getCount() - 1)) + 5;
        // Setting the params again makes the new height take effect.
        lv.setLayoutParams(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /** 接收工程模式數值變更訊息，刷新馬達清單 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(FactoryEventMessage factoryEventMessage){
        // Only this exact action string triggers a refresh; other factory messages are ignored.
        if (factoryEventMessage.getMessage().equals("com.elvenia.FACTORYMENU_VALUES_CHANGE")) {
            motoAdapter.setItemValue(0, app.debugValues.getCoverOpenValue());
            motoAdapter.setItemValue(1, app.debugValues.getCoverCloseValue());
            motoAdapter.setItemValue(2, app.debugValues.getSeatOpenValue());
            motoAdapter.setItemValue(3, app.debugValues.getSeatCloseValue());
            // notifyDataSetChanged redraws the rows after all four values are written; the fitted
            // list height is not recomputed.
            motoAdapter.notifyDataSetChanged();
        }
    }

}
