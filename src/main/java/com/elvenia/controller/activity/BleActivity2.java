/*
 * Shows a Bluetooth LE screen with two lists: the device already connected through the shared
 * application object, and nearby devices found by a timed scan. onCreate asks for permissions,
 * gets the LE scanner, registers a receiver for adapter state changes and the app's own connect
 * and disconnect broadcasts, fills the connected list from saved state, and starts a scan. The
 * scan callback filters devices by advertised name and adds each new address to scannedDevices.
 * Tapping one calls app.bleController.connect, and the later "ble_device_connected" broadcast
 * moves that entry into connectedDevices and sets app.statusByte. Shared state lives in
 * MyApplication: the controller, the adapter, the remembered device address and name, and the
 * current activity.
 */
package com.elvenia.controller.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.BleConnectionManager;
import com.elvenia.controller.bluetooth.BluetoothHelper;
import com.elvenia.controller.bluetooth.PacketUtil;
import com.elvenia.controller.bluetooth.PrivacyUtil;
import com.elvenia.controller.data.BleDeviceInfo;

import app.adapter.DeviceListAdapter;
import dialog.ConfirmDialog;
import androidx.core.content.PermissionChecker;
import androidx.core.app.ActivityCompat;
import app.dialog.TitleBarHelper;
import util.ChannelHelper;
import theme.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>蓝牙连接</p>
 */
public class BleActivity2 extends BaseActivity {

    /**
     * Log tag passed to every AppLogger call in this class.
     */
    public static final String TAG = "BleActivity2";
    /**
     * Set to this activity in onCreate. The receiver uses it through BleActivity2.this.context
     * because its own context parameter shadows the field.
     */
    public Context context;
    /**
     * Stays null while no adapter exists or Bluetooth is off, since getBluetoothLeScanner returns
     * null then. It is re-read on STATE_ON and in scanDevices, and scanDevices will not scan while
     * it is null.
     */
    public BluetoothLeScanner bluetoothLeScanner;

    /**
     * Application singleton that holds the controller, the adapter and the remembered device
     * address and name shared with other screens.
     */
    public MyApplication app;
    public ListView connectedListView;
    public ListView scanListView;

    public DeviceListAdapter connectedAdapter;
    public Button scanButton;

    /**
     * Raw list of BleDeviceInfo backing connectedAdapter, so every read needs a cast. Index 0 is
     * treated as the current device by the rename button and the status-byte logic.
     */
    public List connectedDevices = new ArrayList<BleDeviceInfo>();
    /**
     * Backs scanAdapter. Addresses are unique because the scan callback rejects a known address,
     * and the list is cleared each time a scan starts.
     */
    public List scannedDevices = new ArrayList<BleDeviceInfo>();
    public DeviceListAdapter scanAdapter;
    /**
     * Bound to the looper of the thread that builds the activity. It is used only to post and
     * cancel stopScanRunnable.
     */
    public final Handler handler = new Handler();
    /**
     * True from scan start until scanDevices(false). The scan button toggles on it, and
     * connectOrDisconnect stops a running scan before it connects.
     */
    public boolean scanning = false;
    /**
     * Mirrors the adapter state. It is read in onCreate and updated by the receiver, and it gates
     * the scan button and stopScanRunnable.
     */
    public boolean bluetoothEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = BleActivity2.this;
        app = MyApplication.getInstance();
        // Marks this screen as the app's current activity. onResume repeats this so it is restored
        // after returning from another screen.
        app.currentActivity = BleActivity2.this;
        setContentView(R.layout.layout_dialog_ble2);
        //判断渠道号，应用标题
        String channel = ChannelHelper.getChannel(BleActivity2.this);
        // The "gc" channel passes false as the last title argument and asks to enable Bluetooth at
        // once. Every other channel passes true and enables nothing here.
        if("gc".equals(channel)){
            TitleBarHelper.setTitleRes(app, this ,R.string.USERMANUALADAPTERLIST, false);
            BluetoothHelper bluetoothHelper = new BluetoothHelper(this);
            bluetoothHelper.enableBluetooth();
        }else{
            TitleBarHelper.setTitleRes(app, this ,R.string.bluetooth_text, true);
        }

        // 检查蓝牙权限
        requestBlePermissions();
        // 初始化蓝牙扫描器
        if (app.bluetoothAdapter != null) {
            // The scanner is null when Bluetooth is off. In that case the first scanDevices call
            // asks to enable Bluetooth instead of scanning.
            bluetoothLeScanner = app.bluetoothAdapter.getBluetoothLeScanner();
            AppLogger.d(TAG, "mBluetoothLeScanner：" + bluetoothLeScanner);
            // Initial state for the scan button guard. After this, only adapter broadcasts change
            // it.
            bluetoothEnabled = app.bluetoothAdapter.isEnabled();
        }
        //注册蓝牙广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("ble_device_connected");
        filter.addAction("ble_device_disconnected");
        // Flag 0 is used below API 33. From API 33 the receiver is not exported, so it gets system
        // broadcasts and broadcasts from this app, such as the package-targeted one sent by the
        // cancel button.
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            flag = Context.RECEIVER_NOT_EXPORTED;
        }
        // Must stay paired with unregisterReceiver in onDestroy. Registering after the lists exist
        // but before initViews means an early broadcast would reach adapters that are still null.
        registerReceiver(bluetoothReceiver, filter, flag);
        // 已连接时把设备加入已连接列表
        if (app.bleController != null && app.bleController.isConnected()) {
            // Rebuilds an entry for a connection made before this screen opened, using the
            // remembered address and name, RSSI 0 and no advertisement bytes.
            BluetoothDevice device = app.bleController.getAdapter()
                    .getRemoteDevice(app.toiletAddr);
            BleDeviceInfo info = new BleDeviceInfo(device, app.toiletName, 0, null);
            connectedDevices.add(info);
        }

        // 初始化界面的点击事件
        initViews();
        // 开始扫描设备
        scanDevices(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. It runs first, so no broadcast touches the
        // lists while they are being cleared.
        unregisterReceiver(bluetoothReceiver);

        scannedDevices.clear();
        connectedDevices.clear();
        // Saves the remembered name and address under the key "toilet" whenever an address is set.
        // connectOrDisconnect sets it on each connect attempt.
        if (app.toiletAddr != null) {
            app.saveDeviceInfo(context, "toilet", app.toiletName, app.toiletAddr);
        }
        String channel = ChannelHelper.getChannel(BleActivity2.this);
        // Only the "gc" channel tears down the connection on leaving. Other channels leave the
        // controller connected.
        if (channel!=null && channel.equals("gc") && app.bleController!=null){
            app.bleController.disconnect();//断开连接
            app.bleController.closeGatt();
        }
    }

    @Override
    public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        AppLogger.d(TAG, "onNewIntent: " + intent.getAction());
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action == null) return;
        // A language-change intent recreates the screen so its strings reload, but only on the
        // "gc" channel.
        if (action.equals("com.elvenia.ACTION_CHNAGE_LANGUAGE")) {
            String channel = ChannelHelper.getChannel(BleActivity2.this);
            if (channel != null && channel.equals("gc")) {
                recreate();
            }
        }
    }

    /**
     * Broadcast Receiver that detects adapter state, connect and disconnect changes.
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            AppLogger.d(TAG, "action:" + action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra gives ERROR, which matches no case. Intermediate states such as
                // turning on or off also fall through and do nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Bluetooth off: both lists are emptied and the button is reset to its
                        // idle text and enabled state, matching the stop branch of scanDevices.
                        bluetoothEnabled = false;
                        scannedDevices.clear();
                        connectedDevices.clear();
                        connectedAdapter.notifyDataSetChanged();
                        scanAdapter.notifyDataSetChanged();
                        scanButton.setEnabled(true);
                        scanButton.setText(R.string.scan_device);
                        scanning = false;
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bluetoothEnabled = true;
                        // The scanner is fetched again because the one read while the adapter was
                        // off is null. Then a fresh scan starts.
                        scanning = true;
                        if (app.bluetoothAdapter != null) {
                            bluetoothLeScanner = app.bluetoothAdapter.getBluetoothLeScanner();
                        }
                        scanDevices(scanning);
                        break;
                }
            } else if (action.equals("ble_device_connected")) {
                String deviceAddress = intent.getStringExtra("device_addr");
                AppLogger.d(TAG, "device_addr:" + deviceAddress);
                // Looks up the device whose address came in the "device_addr" extra, using the
                // controller's adapter.
                BluetoothDevice device = app.bleController.getAdapter().getRemoteDevice(deviceAddress);
                if (device == null) {
                    AppLogger.d(TAG,"BluetoothDevice == null");
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (PermissionChecker.checkSelfPermission(BleActivity2.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                // Moves the matching scanned entry into the connected list and clears the
                // highlighted row. Scanned addresses are unique, so at most one entry moves.
                for (int i = 0; i < scannedDevices.size(); i++) {
                    BleDeviceInfo bleDeviceInfo = (BleDeviceInfo) scannedDevices.get(i);
                    if (bleDeviceInfo.device.getAddress().equals(device.getAddress())) {
                        BleDeviceInfo info = (BleDeviceInfo) scannedDevices.get(i);
                        connectedDevices.add(info);
                        connectedAdapter.notifyDataSetChanged();
                        scannedDevices.remove(i);
                        scanAdapter.setSelectedPosition(-1);
                        scanAdapter.notifyDataSetChanged();
                    }
                }
                // When the device was not in the scan list, the entry is built from app.toiletAddr
                // and app.toiletName, not from the broadcast address. Either way, index 0 exists
                // below.
                if (connectedDevices.size() == 0) {
                    BluetoothDevice savedDevice = app.bleController.getAdapter()
                            .getRemoteDevice(app.toiletAddr);
                    BleDeviceInfo info = new BleDeviceInfo(savedDevice, app.toiletName, 0, null);
                    connectedDevices.add(info);

                    connectedAdapter.notifyDataSetChanged();
                }
                //记录设备状态
                String deviceName = ((BleDeviceInfo) connectedDevices.get(0)).deviceName;
                // The status byte comes from the first connected name. A name starting with either
                // listed prefix gives 0xC0. Any other name gives 0xD0 when the channel shows all
                // devices, otherwise 0x30. For example, "DWC21R1-07" gives 0xC0.
                if (deviceName.startsWith("AQUAWASH") || deviceName.startsWith("DWC21R1")) {
                    app.statusByte = (byte) 0xC0;
                } else {
                    if (ChannelHelper.showAllDevices(BleActivity2.this.context)) {
                        app.statusByte = (byte) 0xD0;
                    } else {
                        app.statusByte = 0x30;
                    }
                }
            } else if (action.equals("ble_device_disconnected")) {
                String deviceAddress = intent.getStringExtra("device_addr");

                // Returns without changes when there is no controller or adapter to resolve the
                // address.
                if (app.bleController == null || app.bleController.getAdapter() == null) {
                    return;
                }

                BluetoothDevice device = app.bleController.getAdapter()
                        .getRemoteDevice(deviceAddress);
                if (device == null) {
                    return;
                }

                // Drops the connected entry whose address matches the disconnected device.
                for (int i = 0; i < connectedDevices.size(); i++) {
                    BleDeviceInfo bleDeviceInfo = (BleDeviceInfo) connectedDevices.get(i);
                    if (bleDeviceInfo.device.getAddress().equals(device.getAddress())) {
                        connectedDevices.remove(i);
                        connectedAdapter.notifyDataSetChanged();
                    }
                }
                //弹出断开
                Toast.makeText(BleActivity2.this.context, device.getAddress() + getString(R.string.disconnected), Toast.LENGTH_SHORT).show();

                // Takes the scan list out of edit mode after a disconnect, the same step the
                // cancel button performs.
                scanAdapter.setEditMode(false);
            }
        }
    };

    /**
     * 判断是否已授予需要的用戶权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLogger.d(TAG, "requestCode: " + requestCode);
        // Only request code 1001 from requestBlePermissions is handled. The break after the first
        // denied entry makes sure one denial leads to a single re-request or a single settings
        // dialog.
        for (int i = 0; i < grantResults.length; i++) {
            AppLogger.d(TAG, "grantResults-" + i + "-" + grantResults[i]);
            // At the first denied result, the permissions are requested again when a rationale may
            // still be shown for scan or coarse location. Otherwise the user is sent to the app
            // settings page.
            if (requestCode == 1001) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Android 12+: 需要 BLUETOOTH_SCAN 权限
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            // Goes back through requestBlePermissions. The explanation dialog
                            // shows again only if that method still counts the permissions as
                            // missing.
                            requestBlePermissions();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    } else {
                        // Android 12 以下: 需要位置权限
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            requestBlePermissions();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 提示用户打开应用程序设置，授予相关权限
     */
    private void showPermissionDeniedDialog() {
        // The dialog cannot be dismissed by tapping outside it. The positive button opens this
        // app's system details page using a package URI built from getPackageName.
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(R.string.permission_denied)
                .setNegativeButton(R.string.cancel_t, (dialog, which) -> {

                    dialog.dismiss();
                })
                .setPositiveButton(R.string.go_to_settings, (dialog, which) -> {
                    dialog.dismiss();
                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(settingsIntent);
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        app.currentActivity = BleActivity2.this;
    }

    /**
     * * 请求用戶蓝牙权限
     * */
    public final void requestBlePermissions() {
        // 1️⃣ 隐私检查
        if (!PrivacyUtil.ensurePrivacyAccepted(this, new Runnable() {
            @Override
            public void run() {
                // Calls this method again from the start, privacy check included.
                BleActivity2.this.requestBlePermissions();
            }
        })) {
            // Stops here while privacy has not been accepted. Nothing else in this method runs on
            // that path.
            return;
        }

        // 2️⃣ 权限检查
        boolean needBlePermission =
                PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED;

        // needBlePermission is true only when all three Bluetooth permissions are ungranted, and
        // needLocationPermission only when both location permissions are ungranted. So one granted
        // permission of the relevant group is enough to skip the dialog.
        boolean needLocationPermission =
                PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        // 3️⃣ 仅在权限不足时弹出弹窗
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && needBlePermission) ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && needLocationPermission)) {

            // An in-app explanation is shown before the system prompt. Only the confirm button
            // goes on to request permissions.
            ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.tips),
                    getString(R.string.permission_request_content));
            // 自定义确认和取消按钮文本
            confirmDialog.setConfirmText(getString(R.string.ok));
            confirmDialog.setCancelText(getString(R.string.cancel));
            confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // On API 31 and up the request includes the three Bluetooth permissions plus
                    // coarse location. Below that, coarse and fine location are requested.
                    List<String> permissionsToRequest = new ArrayList<>();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Android 12+: 请求所有蓝牙权限
                        permissionsToRequest.add(Manifest.permission.BLUETOOTH_SCAN);
                        permissionsToRequest.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                        permissionsToRequest.add(Manifest.permission.BLUETOOTH_CONNECT);
                        permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    } else {
                        // Android 12 以下: 请求位置权限
                        permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    // Request code 1001 is the value onRequestPermissionsResult checks for.
                    ActivityCompat.requestPermissions(BleActivity2.this, permissionsToRequest.toArray(new String[0]), 1001);
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * 连接或者断开连接
     *
     * @param position 扫描列表中的位置
     */
    public final void connectOrDisconnect(int position) {
        // With no controller, the tap only re-reads the default adapter and asks to enable
        // Bluetooth. No connection is attempted.
        if (app.bleController == null) {
            AppLogger.d(TAG, "myApp.mBleWrr appe== null");
            app.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // 开启蓝牙
            BluetoothHelper bluetoothHelper = new BluetoothHelper(this);
            bluetoothHelper.enableBluetooth();
        } else {
            // While connected, any scanned row asks to disconnect the controller's current device,
            // not the tapped one.
            if (app.bleController.isConnected()) {
                // 如果已经连接，则断开蓝牙连接
                AppLogger.d(TAG, app.bleController.getDevice().getAddress() + "device will disconnect...");
                showDisconnectConfirm(app.bleController.getDevice());
            } else {
                // 连接
                if (scanning) {
                    // A running scan is stopped first, which also re-enables the scan button.
                    scanDevices(false);
                }
                scanAdapter.setSelectedPosition(position);
                scanAdapter.notifyDataSetChanged();
                // position indexes scannedDevices, the list behind scanAdapter, so the two must
                // not be changed separately.
                String deviceAddr = ((BleDeviceInfo) scannedDevices.get(position)).device.getAddress();
                boolean success = app.bleController.connect(deviceAddr);
                // The address and name are remembered whether or not connect reports success.
                // onDestroy saves them, and the connected branch of the receiver falls back to
                // them.
                app.toiletAddr = deviceAddr;
                app.toiletName = ((BleDeviceInfo) scannedDevices.get(position)).deviceName;
                // A true result only logs. The list move happens when the "ble_device_connected"
                // broadcast arrives.
                if (success) {
                    AppLogger.d(TAG, deviceAddr +"connect success");
                }
            }
        }
    }

    /**
     * Asks before disconnecting. Confirming disconnects whatever device the controller holds, and
     * the list update arrives later through the "ble_device_disconnected" broadcast.
     */
    public final void showDisconnectConfirm(BluetoothDevice device) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.SENSORPANELTITLE), getString(R.string.cancel_back));
        confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Checked again inside the listener because the connection can change while the
                // dialog is open.
                if (app.bleController != null && app.bleController.isConnected()) {
                    AppLogger.d(TAG, "disconnect: " + app.bleController.getDevice());
                    app.bleController.disconnect();
                }
            }
        });
        confirmDialog.setCancelTextColor(getColor(R.color.color_disconnect_4));
        confirmDialog.setConfirmTextColor(getColor(R.color.color_disconnect_3));
        confirmDialog.show();
    }

    public void initViews() {
        // 初始化扫描按钮
        scanButton = findViewById(R.id.scan_button);
        // While Bluetooth is off, the tap only shows a toast. Otherwise it toggles scanning,
        // though the button is disabled for as long as a scan runs.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bluetoothEnabled) {
                    Toast.makeText(context, R.string.tip_bluetooth_disabled, Toast.LENGTH_LONG).show();
                    return;
                }
                scanDevices(!scanning);
            }
        });

        //自定义颜色
        GradientDrawable drawable = (GradientDrawable) getDrawable(R.drawable.btn_shape).mutate();
        // mutate gives this button its own drawable state, so setColor does not recolor other
        // views sharing the btn_shape resource. The dark-or-night colour is picked when the view
        // is set up.
        int color = (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) ? getColor(R.color.key_def_bkcolor) : getColor(R.color.key_def_bkcolor_org);
        drawable.setColor(color);
        scanButton.setBackground(drawable);

        // 初始化已连接设备列表
        connectedListView = findViewById(R.id.connected_list);
        TextView connectedEmptyView = findViewById(R.id.empty_connected);
        // The empty view stays visible while connectedDevices has no entries.
        connectedListView.setEmptyView(connectedEmptyView);
        connectedAdapter = new DeviceListAdapter(this, connectedDevices, true);
        // Opens the rename screen with the name and address of connectedDevices.get(0), whichever
        // row's button was pressed.
        connectedAdapter.setDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BluetoothNameEditActivity.class);
                intent.putExtra("device_name", ((BleDeviceInfo) connectedDevices.get(0)).deviceName);
                intent.putExtra("device_addr", ((BleDeviceInfo) connectedDevices.get(0)).device.getAddress());
                startActivity(intent);
            }
        });
        connectedListView.setAdapter(connectedAdapter);
        connectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a connected row asks to disconnect. The confirm action uses the
                // controller's device.
                showDisconnectConfirm(((BleDeviceInfo) connectedDevices.get(position)).device);
            }
        });

        // 初始化扫描设备列表
        scanListView = findViewById(R.id.scan_list);
        TextView scanEmptyView = findViewById(R.id.empty_scan);
        scanListView.setEmptyView(scanEmptyView);
        scanAdapter = new DeviceListAdapter(this, scannedDevices, false);
        scanListView.setAdapter(scanAdapter);
        scanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Logs the tapped address, then connects or disconnects based on the controller's
                // state.
                AppLogger.d(TAG, "click:" + ((BleDeviceInfo) scannedDevices.get(position)).device.getAddress());
                connectOrDisconnect(position);

            }
        });
        // The cancel control disconnects and closes GATT. It then sends "ble_device_disconnected"
        // limited to this package, so this screen's non-exported receiver can update the lists.
        scanAdapter.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 主要用于点击Cancel后断开连接
                AppLogger.d(TAG, "onClick: cancel");

                if (app.bleController != null) {
                    AppLogger.d(TAG, "disconnect: " + app.bleController.getDevice());
                    app.bleController.disconnect();
                    app.bleController.closeGatt();
                    scanAdapter.setEditMode(false);
                    final Intent intent = new Intent("ble_device_disconnected");
                    intent.putExtra("device_addr", app.bleController.getDevice().getAddress());
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            }
        });

    }

    /**
     * Posted five seconds after each scan starts. It does nothing when Bluetooth is off, because
     * STATE_OFF has already reset the scan state.
     */
    public Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (bluetoothEnabled) {
                scanDevices(false);
            }
        }
    };

    public final void scanDevices(final boolean enable) {
        // 先移除之前的停止扫描任务
        handler.removeCallbacks(stopScanRunnable);
        // With no adapter or scanner, this call only asks to enable Bluetooth and re-reads the
        // scanner. No scan starts, and the later STATE_ON broadcast starts one.
        if (app.bluetoothAdapter == null || bluetoothLeScanner == null) {
            AppLogger.e(TAG, "myApp.mBluetoothAdapter == null->" + (app.bluetoothAdapter == null));
            AppLogger.e(TAG, "mBluetoothLeScanner == null->" + (bluetoothLeScanner == null));
            // 主动开启蓝牙
            BluetoothHelper bluetoothHelper = new BluetoothHelper(this);
            bluetoothHelper.enableBluetooth();
            if (app.bluetoothAdapter != null) {
                bluetoothLeScanner = app.bluetoothAdapter.getBluetoothLeScanner();
            }
            return;
        }

        // On API 31 and up, the call returns quietly without BLUETOOTH_SCAN. The button and
        // scanning flag keep their current values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (enable) {
            AppLogger.d(TAG, "startScan");
            // The list is cleared before scanning, so every scan rebuilds it from fresh results.
            // Disabling the button means the scan ends only through the timer, a connect tap or
            // Bluetooth turning off.
            scanning = true;
            scannedDevices.clear();
            scanAdapter.setSelectedPosition(-1);
            scanAdapter.notifyDataSetChanged();
            scanButton.setText(R.string.scan_device_ing);
            scanButton.setEnabled(false);
            // Starts an unfiltered scan with default settings. Results reach scanCallback.
            bluetoothLeScanner.startScan(scanCallback);
            // 设置5秒后停止扫描
            handler.postDelayed(stopScanRunnable, 5000L);
        } else {
            scanButton.setEnabled(true);
            scanButton.setText(R.string.scan_device);
            AppLogger.d(TAG, "stopScan");
            scanning = false;
            // Stops the scan tied to the same callback instance that started it.
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }

    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            ScanRecord scanRecord = result.getScanRecord();

            // Reading device names needs BLUETOOTH_CONNECT on API 31 and up, so results are
            // dropped without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (PermissionChecker.checkSelfPermission(BleActivity2.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            AppLogger.d(TAG, "DEVICENAME: " + scanRecord.getDeviceName()
                    + ",NAME:" + result.getDevice().getName()
                    + ",MAC:" + result.getDevice().getAddress()
                    + ", RSSI:" + result.getRssi());
            // 尝试过滤马桶
            if (result.getDevice().getName() == null) return;//不使用getDeviceName()
            // Filtering, dedupe and the stored name all use the advertised name from the scan
            // record. A result without one is skipped even when the cached device name is set.
            String deviceName = scanRecord.getDeviceName();
            if (deviceName != null) {
                // 防止设备列表出现各种奇怪设备名
                boolean showAllDevices = ChannelHelper.showAllDevices(BleActivity2.this);
                // Unless the channel shows all devices, only names starting with "ELVENIA" or
                // containing one of the listed markers are kept.
                if (!showAllDevices &&
                        !(deviceName.startsWith("ELVENIA")
                                || deviceName.contains("-WC")
                                || deviceName.contains("_WC")
                                || deviceName.contains(" WC")
                                || deviceName.contains("ELVENIA_ONE")
                                || deviceName.contains("RC_")
                        )
                ) {
                    // For example, "BATH_WC2" passes through the "_WC" marker, while "Speaker" is
                    // rejected unless the channel shows all devices.
                    return;
                }
                // 排除特定设备名
                if (PacketUtil.isExcludedName(deviceName)) {
                    // The exclusion check runs after the marker filter, so it applies even when
                    // all devices are shown.
                    return;
                }
                // 检查是否已存在，如果存在则不添加
                for (BleDeviceInfo deviceInfo : (List<BleDeviceInfo>) scannedDevices) {
                    // A known address returns early, keeping one row per address no matter how
                    // often the device advertises.
                    if (result.getDevice().getAddress().equals(deviceInfo.device.getAddress())) {
                        return;
                    }
                }
                // 添加新设备
                scannedDevices.add(new BleDeviceInfo(result.getDevice(),
                        result.getScanRecord().getDeviceName(),
                        result.getRssi(),
                        result.getScanRecord().getBytes() // advData
                ));
                // Refreshes the list so the new row appears. Its index is the position a later tap
                // passes to connectOrDisconnect.
                scanAdapter.notifyDataSetChanged();
            }
        }
    };//实例化回调接口

}
