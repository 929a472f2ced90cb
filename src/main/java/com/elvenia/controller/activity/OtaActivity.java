/*
 * Runs a firmware upgrade for a Bluetooth device. It reads the version, download URL and MAC
 * address from the launching intent and starts the download in onCreate. On every resume it drops
 * any existing BleManager and connects a new one to the device. Connection events come back
 * through the shared otaCallback, while the download and the timer report through two Handlers
 * built around this activity. Pressing upgrade needs the firmware bytes to be present, switches
 * the layout into progress mode and hands the bytes to the manager in an OtaRequest.
 */
package com.elvenia.controller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvenia.controller.R;
import com.elvenia.controller.task.DownloadTask;
import com.ota.ble.core.BleManager;
import com.ota.ble.core.OtaCallback;
import com.ota.ble.request.OtaRequest;

import java.util.UUID;

public class OtaActivity extends Activity implements View.OnClickListener {
    // rc-ota
    Button btnBack;
    ImageView ivToggle;

    // upgrade
    ProgressBar progressBar;
    TextView tvPercent;
    TextView tvVersion;
    LinearLayout layoutUpgrade;
    Button btnCancel;
    Button btnUpgrade;
    Button btnUpgrading;

    // params
    private BluetoothDevice device;
    String softVersion;
    String mac;
    String downloadUrl;

    // ble manager
    BleManager bleManager;
    boolean connected = false;

    // state
    boolean toggleOn = false;
    int state = 0;

    // task
    DownloadTask downloadTask;

    /**
     * Firmware image to send to the device; while it is null the upgrade button only shows a toast
     * and changes nothing else.
     */
    byte[] firmware;

    /**
     * Given to every BleManager this screen creates, so events keep arriving here after a
     * reconnect replaces the manager.
     */
    public OtaCallback otaCallback = new OtaListener(this);

    @SuppressLint("HandlerLeak")
    Handler timerHandler = new TimeoutHandler(this);

    /**
     * Passed to DownloadTask in onCreate; it is created with the activity on the main thread, so
     * its messages are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler downloadHandler = new DownloadHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys match the ones RcOtaModule.openRcOta puts into the intent; any extra that is
        // missing reads as null.
        softVersion = getIntent().getStringExtra("rcSoftVersion");
        downloadUrl = getIntent().getStringExtra("downloadUrl");
        mac = getIntent().getStringExtra("mac");
        Log.d("OtaActivity", "rcSoftVersion:" + softVersion + ", downloadUrl:" + downloadUrl + ", mac:" + mac);

        setContentView(R.layout.activity_ota);
        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated.
        initViews();

        // 根据MAC地址获取蓝牙设备
        device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);

        // 下载升级包
        downloadTask = new DownloadTask(downloadUrl, downloadHandler);
        // Started in onCreate rather than onResume, so coming back to the screen reconnects
        // without downloading again.
        downloadTask.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("OtaActivity", "onDestroy: ");
        // The link is released when the screen is destroyed, with the same flag used before each
        // reconnect.
        if (bleManager != null) {
            bleManager.disconnect(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("OtaActivity", "onPause: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("OtaActivity", "onResume: ");

        // Any manager from an earlier resume or toggle press is disconnected first, so each resume
        // works with one new manager.
        if (bleManager != null) {
            bleManager.disconnect(true);
        }
        bleManager = new BleManager(this);
        bleManager.setCallback(otaCallback);
        bleManager.connect(device);

        // 启动蓝牙连接超时检测定时器
        timerHandler.sendEmptyMessageDelayed(14, 1000);
    }

    /**
     * Binds the views and sends every clickable one to onClick; the toggle starts grey, matching
     * the colour of state 0 in updateToggleIcon.
     */
    private void initViews() {
        // rc-ota
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(OtaActivity.this);
        ivToggle = findViewById(R.id.ivToggle);
        ivToggle.setColorFilter(getResources().getColor(R.color.gray));
        ivToggle.setOnClickListener(OtaActivity.this);

        // upgrade
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);
        tvPercent = findViewById(R.id.tvPercent);
        tvVersion = findViewById(R.id.tvVersion);
        layoutUpgrade = findViewById(R.id.layoutUpgrade);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(OtaActivity.this);
        btnUpgrade = findViewById(R.id.btnUpgrade);
        btnUpgrade.setOnClickListener(OtaActivity.this);
        btnUpgrading = findViewById(R.id.btnUpgrading);
        btnUpgrading.setOnClickListener(OtaActivity.this);
    }

    /**
     * 更新开关图标：0、1 为关，2、3 为开，其他值不处理
     *
     * @param type 图标状态
     */
    public void updateToggleIcon(int type) {
        // Only the settled states 0 and 2 change toggleOn; states 1 and 3 only apply the
        // connecting colour and leave the flag as it was.
        switch (type) {
            case 0:
                toggleOn = false;
                ivToggle.setImageResource(R.drawable.ic_btn_off);
                ivToggle.setColorFilter(getResources().getColor(R.color.gray));
                break;

            case 1:
                ivToggle.setImageResource(R.drawable.ic_btn_off);
                ivToggle.setColorFilter(getResources().getColor(R.color.connecting));
                break;

            case 2:
                toggleOn = true;
                ivToggle.setImageResource(R.drawable.ic_btn_on);
                ivToggle.setColorFilter(getResources().getColor(R.color.gray));
                break;

            case 3:
                ivToggle.setImageResource(R.drawable.ic_btn_on);
                ivToggle.setColorFilter(getResources().getColor(R.color.connecting));
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            // Both buttons behave exactly like the back button.
            case R.id.btnUpgrading:
            case R.id.btnCancel:
                onBackPressed();
                break;

            // Repeats the reconnect from onResume: the old manager is disconnected, and a new one
            // gets the shared callback and connects to the same device.
            case R.id.ivToggle:
                if (bleManager != null) {
                    bleManager.disconnect(true);
                }
                bleManager = new BleManager(OtaActivity.this);
                bleManager.setCallback(otaCallback);
                bleManager.connect(device);
                break;

            case R.id.btnUpgrade:
                Log.d("OtaActivity", "onClick: 升级");
                // This check comes before any UI change, so a tap without firmware leaves the
                // layout as it was.
                if (firmware == null) {
                    Toast.makeText(OtaActivity.this, "下载升级包失败，请先确认是否联网", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Progress mode shows the bar and percent text, hides the upgrade layout and
                // version, and shows the upgrading button disabled.
                progressBar.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.VISIBLE);
                layoutUpgrade.setVisibility(View.GONE);
                tvVersion.setVisibility(View.GONE);
                btnUpgrading.setText("升级中");
                btnUpgrading.setEnabled(false);
                btnUpgrading.setVisibility(View.VISIBLE);

                // send firmware
                OtaRequest overOtaRequest = new OtaRequest();
                overOtaRequest.setServiceUuid(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912"));
                overOtaRequest.setCharacteristicUuid(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12"));
                overOtaRequest.setFirmware(firmware);
                overOtaRequest.setMode(8);
                bleManager.startOta(overOtaRequest);
                break;
        }
    }
}
