/*
 * Provides a send and receive console over MyApplication: typed text goes out as ASCII through
 * sendText or, in hex mode, as bytes through sendBytes, and each sent or received line is appended
 * to the log with a send: or receive: prefix. The receiver for RECEIVE_DATA broadcasts is
 * registered in onResume and removed in onPause, so incoming data is logged only while the screen
 * is in front. The chosen mode is saved under sendHexData and read back in onCreate.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvenia.controller.data.DataSettings;
import com.elvenia.controller.bluetooth.HexUtils;
import app.dialog.TitleBarHelper;
import androidx.core.content.ContextCompat;

public class DataCommunicationActiviy extends Activity {
    private TextView outputView;//收发的数据展示
    EditText inputField;//输入数据
    MyApplication app;
    ScrollView scrollView;
    Button modeButton;
    boolean hexMode = false;
    SharedPreferences preferences;

    //数据接收
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only RECEIVE_DATA is handled; the payload is read from the data extra.
            if (intent.getAction().equals("RECEIVE_DATA")) {
                String data = intent.getStringExtra("data");
                outputView.append("receive:" + data + "\n");
                scrollToBottom();
            }
        }
    };

    Handler handler = new Handler();

    //滚动到最底部
    private void scrollToBottom() {
        // Posted so the scroll runs after the appended text has been laid out; scrolling at once
        // could stop short of the new line.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    //数据发送
    public void OnDataSend(View view) {
        // Input is uppercased in both modes. In hex mode spaces are removed first, so "0a ff" is
        // sent as HexUtils.hexToBytes("0AFF"), while the log shows the uppercased text with its
        // spaces.
        String data = inputField.getText().toString().toUpperCase();
        if (hexMode)
            app.sendBytes(HexUtils.hexToBytes(data.replace(" ", "")));
        else
            app.sendText(data);

        outputView.append("send:" + data + "\n");
        scrollToBottom();
    }

    //清空输入
    public void clearData(View view) {
        inputField.setText("");
    }

    //设置数据发送模式
    public void dataSendMode(View view) {
        String modeString;
        // Each tap flips the mode and also updates DataSettings.hexMode; commit writes the
        // preference synchronously.
        hexMode = !hexMode;
        if (hexMode) {
            modeString = "数据处理方式：十六进制";
            DataSettings.hexMode = true;
        } else {
            modeString = "数据处理方式：ASCII";
            DataSettings.hexMode = false;
        }
        preferences.edit().putBoolean("sendHexData", hexMode).commit();
        modeButton.setText(modeString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (MyApplication) getApplication();
        setContentView(2131361831);
        TitleBarHelper.setTitleRes(app, this, 2131493043, true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        outputView = (TextView) findViewById(2131231090);
        inputField = (EditText) findViewById(2131230856);
        scrollView = (ScrollView) findViewById(2131231115);
        modeButton = (Button) findViewById(2131230855);

        //以此检查用户选择发送方式
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to ASCII when nothing has been saved yet.
        hexMode = preferences.getBoolean("sendHexData", false);

        if (hexMode) {
            modeButton.setText("数据处理方式：十六进制");
        } else
            modeButton.setText("数据处理方式：ASCII");

        //长按清空显示
        outputView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning true consumes the long press so no click follows.
                outputView.setText("");
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(dataReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("RECEIVE_DATA");
        // Not exported, so only broadcasts from inside the app reach this receiver.
        ContextCompat.registerReceiver(this, dataReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
