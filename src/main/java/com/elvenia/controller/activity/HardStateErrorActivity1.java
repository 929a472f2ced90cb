/*
 * Shows the hardware faults as a plain list of localized messages, one resource string per fault
 * code, with no detection control of its own. The list is filled from the four state bytes on the
 * application object in onCreate and is rebuilt whenever the state-change broadcast arrives. It
 * uses the same gate and bit-to-code mapping as the detection screen, but shows full messages
 * instead of numbered codes.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvenia.controller.R;
import app.dialog.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;
import androidx.core.content.ContextCompat;

/**
 * 硬件状态
 */
public class HardStateErrorActivity1 extends Activity {

    /**
     * Backing list for the adapter; it is cleared and refilled in place so the adapter's reference
     * stays valid.
     */
    List<String> errorList = new ArrayList<>();

    ArrayAdapter<String> adapter;

    private MyApplication app;

    /**
     * Clears the list before reloading so that a repeated broadcast does not duplicate messages,
     * then notifies the adapter.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.elvenia.HARDWARE_STATE_CHANGE")) {
                errorList.clear();
                loadErrors();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Any bit in bytes 1, 3 or 4, any of the top three bits of byte 2, or a fully set 0x18 or 0x06
     * pair in byte 2 opens the gate; groups B and D also need extended-error support.
     */
    private void loadErrors() {
        if(app.toiletConfig.getHardState1()!=0 ||
                app.toiletConfig.getHardState3()!=0 ||
                app.toiletConfig.getHardState4()!=0 ||
                (app.toiletConfig.getHardState2()&0xE0)!=0 ||
                (app.toiletConfig.getHardState2()&0x18)==0x18 ||
                (app.toiletConfig.getHardState2()&0x6)==0x6
                ){
            addErrorsGroupA();
            addErrorsGroupC();
            if(app.deviceState.getConfig().supportsExtendedErrors()) {
                addErrorsGroupB();
                addErrorsGroupD();
            }
        }
    }



    /**
     * Bits 0x1, 0x2 and 0x4 of byte 4 select the messages for codes 21 to 23.
     */
    private void addErrorsGroupD() {
        byte config=app.toiletConfig.getHardState4();

        if((config & 0x1) == 0x1){
            errorList.add(getString(R.string.error_21));
        }
        if((config & 0x2) == 0x2){
            errorList.add(getString(R.string.error_22));
        }
        if((config & 0x4) == 0x4){
            errorList.add(getString(R.string.error_23));
        }
    }

    /**
     * Bits 0 to 7 of byte 3 select the messages for codes 13 to 20; for example 0x81 gives 13 and
     * 20.
     */
    private void addErrorsGroupC() {
        byte config=app.toiletConfig.getHardState3();

        if((config & 0x1) == 0x1){
            errorList.add(getString(R.string.error_13));
        }
        if((config & 0x2) == 0x2){
            errorList.add(getString(R.string.error_14));
        }
        if((config & 0x4) == 0x4){
            errorList.add(getString(R.string.error_15));
        }
        if((config & 0x8) == 0x8){
            errorList.add(getString(R.string.error_16));
        }
        if((config & 0x10) == 0x10){
            errorList.add(getString(R.string.error_17));
        }
        if((config & 0x20) == 0x20){
            errorList.add(getString(R.string.error_18));
        }
        if((config & 0x40) == 0x40){
            errorList.add(getString(R.string.error_19));
        }
        if((config & 0x80) == 0x80){
            errorList.add(getString(R.string.error_20));
        }
    }

    /**
     * The single bits 0x20, 0x40 and 0x80 of byte 2 give messages 10 to 12. A pair counts only
     * when both of its bits are set: 0x18 gives 9 and 0x06 gives 8.
     */
    private void addErrorsGroupB() {
        byte config=app.toiletConfig.getHardState2();


        if((config & 0x20) == 0x20){
            errorList.add(getString(R.string.error_10));
        }
        if((config & 0x40) == 0x40){
            errorList.add(getString(R.string.error_11));
        }
        if((config & 0x80) == 0x80){
            errorList.add(getString(R.string.error_12));
        }
        //b3,b4
        if((config & 0x18) == 0x18){
            errorList.add(getString(R.string.error_9));
        }
        //b1,b2
        if((config & 0x06) == 0x06){
            errorList.add(getString(R.string.error_8));
        }
    }

    /**
     * Bits 0 to 6 of byte 1 give messages 1 to 7, and bit 7 gives message 24.
     */
    private void addErrorsGroupA() {
        byte config=app.toiletConfig.getHardState1();

        if((config & 0x1) == 0x1){
            errorList.add(getString(R.string.error_1));
        }
        if((config & 0x2) == 0x2){
            errorList.add(getString(R.string.error_2));
        }
        if((config & 0x4) == 0x4){
            errorList.add(getString(R.string.error_3));
        }
        if((config & 0x8) == 0x8){
            errorList.add(getString(R.string.error_4));
        }
        if((config & 0x10) == 0x10){
            errorList.add(getString(R.string.error_5));
        }
        if((config & 0x20) == 0x20){
            errorList.add(getString(R.string.error_6));
        }
        if((config & 0x40) == 0x40){
            errorList.add(getString(R.string.error_7));
        }

        if((config & 0x80) == 0x80){
            errorList.add(getString(R.string.error_24));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hard_state_list);

        app = (MyApplication) getApplication();
        // The list is filled before the adapter exists; the adapter created below wraps the
        // already populated list.
        loadErrors();

        TitleBarHelper.setTitleRes(app, this, R.string.hardware_status, true);

        ListView listView = (ListView) findViewById(R.id.lv_fault_info);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, errorList);
        listView.setAdapter(adapter);

        //状态变更广播
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction("com.elvenia.HARDWARE_STATE_CHANGE");
        // Registered as not exported and unregistered in onDestroy.
        ContextCompat.registerReceiver(this, stateReceiver, stateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
    }
}
