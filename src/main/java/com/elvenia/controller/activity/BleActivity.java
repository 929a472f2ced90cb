/*
 * Lets the user switch the Bluetooth adapter on and off, run a BLE scan that stops itself after
 * five seconds, and connect to or disconnect from listed devices, using two lists: devices found
 * in the current scan and devices reported as connected. Scan results reach scanCallback and go
 * into scannedDevices. A broadcast receiver registered in onCreate moves an entry to
 * connectedDevices when a "ble_device_connected" broadcast names its address, sends a query
 * command after a delay, and drops the entry on "ble_device_disconnected". The adapter, the
 * controller and the send and save helpers all come from the shared MyApplication instance.
 */
package com.elvenia.controller.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.data.BleDeviceInfo;

import app.adapter.DeviceListAdapter;
import com.elvenia.controller.bluetooth.BluetoothHelper;
import com.elvenia.controller.bluetooth.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class BleActivity extends BaseActivity {

    /**
     * 当前页面的Activity的名称
     */
    public static final String TAG = BleActivity.class.getSimpleName();

    /**
     * Holds this activity so that inner listeners and callbacks, where `this` is the anonymous
     * object, can use it for toasts, dialogs and permission checks.
     */
    public Context context;
    public MyApplication app;


    public SwitchCompat bleSwitch;

    public Button scanButton;

    public ListView connectedListView;
    public ListView scannedListView;
    public DeviceListAdapter connectedAdapter;//适配器
    public DeviceListAdapter scannedAdapter;//适配器

    /**
     * initView gives these same list objects to the two adapters, and the code changes them in
     * place and then calls notifyDataSetChanged, so they are mutated rather than reassigned.
     */
    public List<BleDeviceInfo> connectedDevices = new ArrayList<>();
    public List<BleDeviceInfo> scannedDevices = new ArrayList<>();

    /**
     * 主页按键
     */
    public RelativeLayout homeLayout;

    public BluetoothHelper bleHelper;

    /**
     * Created while the activity is constructed, so it is bound to the main looper and
     * stopScanTask runs on the main thread.
     */
    public final Handler handler = new Handler();

    public BluetoothLeScanner bleScanner;

    /**
     * scanning drives the scan button's toggle; bleEnabled mirrors the adapter state, read in
     * onCreate and updated by bleEnabled(boolean) when state broadcasts arrive.
     */
    public boolean scanning = false;
    public boolean bleEnabled = false;

    /**
     * Posted 5000 ms after a scan starts; it stops the scan only while Bluetooth is still marked
     * on.
     */
    public Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            if(bleEnabled) {
                startScan(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = MyApplication.getInstance();

        setContentView(R.layout.activity_ble);

        bleHelper = new BluetoothHelper(this);
        // The helper's connection is initialised before permissions, scanner and receiver are set
        // up.
        bleHelper.initConnection();

        //检查位置权限
        checkAccessCoarseLocationPermission();

        AppLogger.log(TAG, "myApp.mBluetoothAdapter: " + app.bluetoothAdapter);
        // The adapter can be null on a device without Bluetooth; then bleScanner stays null,
        // bleEnabled stays false, and startScan only shows a toast.
        if (app.bluetoothAdapter != null) {
            bleScanner = app.bluetoothAdapter.getBluetoothLeScanner();
            AppLogger.log(TAG, "mBluetoothLeScanner：" + bleScanner);

            bleEnabled = app.bluetoothAdapter.isEnabled();
        }

        //注册BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("ble_device_connected");
        filter.addAction("ble_device_disconnected");
        // The receiver is not exported to other apps; it listens for the adapter state change plus
        // the two app-defined connect and disconnect actions.
        ContextCompat.registerReceiver(this, bleReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Views and adapters are created last; the receiver, scan callback and bleEnabled(boolean)
        // all rely on the fields set there.
        initView(); // 初始化布局
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(bleReceiver);

        scannedDevices.clear();
        connectedDevices.clear();

        // The last known toilet device is persisted under the key "toilet" only when an address
        // has been set.
        if(app.toiletAddr != null) {
            app.saveDeviceInfo(context, "toilet", app.toiletName, app.toiletAddr);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks this activity as the one currently in the foreground on the shared application
        // object.
        app.currentActivity = this;
    }


    /**
     * 开始/停止 扫描蓝牙设备
     */
    public final void startScan(boolean enable) {
        //先移除待执行的停止扫描任务
        handler.removeCallbacks(stopScanTask);

        // The pending stop task has already been cancelled above, so each call, including those
        // that return early here, discards the earlier 5-second timer.
        if(app.bluetoothAdapter == null || bleScanner == null) {
            Toast.makeText(context,"myApp.mBluetoothAdapter == null || mBluetoothLeScanner == null ", Toast.LENGTH_LONG).show();
            return;
        }
        // On Android 12 and later scanning needs BLUETOOTH_SCAN; without it the method returns
        // silently and the button keeps its state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (enable) {
            AppLogger.log(TAG, "startScan");
            scanning = true;
            // Starting a scan empties both lists, so connected entries also vanish until a new
            // connect broadcast arrives.
            connectedDevices.clear();
            scannedDevices.clear();
            scanButton.setText(R.string.ble_scanning);
            // Because the button is disabled while scanning, its click handler can only start a
            // scan; stopping comes from stopScanTask.
            scanButton.setEnabled(false);//正在搜索中设备不可点击

            // The scan then ends through stopScanTask, posted just below with a 5000 ms delay.
            bleScanner.startScan(scanCallback);

	        /*5秒之后停止扫描*/
            handler.postDelayed(stopScanTask, 5000L);

        } else {

            // 停止扫描，按键可以使用
            scanButton.setEnabled(true);
            scanButton.setText(R.string.ble_scan);
            AppLogger.log(TAG, "stopScan");
            scanning = false;
            // stopScan must receive the same callback object passed to startScan, which is why
            // scanCallback is kept as a field.
            bleScanner.stopScan(scanCallback);
        }
    }

    /**
     * 设备扫描回调
     */
    public ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            // Results are dropped while BLUETOOTH_SCAN is missing on Android 12 and later, since
            // reading the device name needs it.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S&& ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            AppLogger.log(TAG, "NAME: " + result.getDevice().getName() + ",MAC:" + result.getDevice().getAddress() + ", RSSI:" +
                    String.valueOf(result.getRssi()));

            // Unnamed devices are never listed.
            if (result.getDevice().getName() == null) return; //如果没有名字，则不显示

            // Duplicates are filtered by MAC address, e.g. ten adverts from one device add one
            // entry, keeping the name, RSSI and record bytes of the first result.
            for (BleDeviceInfo tmpBean : scannedDevices) {
                if (result.getDevice().getAddress().equals(tmpBean.device.getAddress())){
                    return; //如果设备已经存在，则返回，不添加到列表
                }
            }

            // Each entry stores the device, the name from the advert record, the RSSI and the raw
            // advert bytes.
            scannedDevices.add(new BleDeviceInfo(result.getDevice(), result.getScanRecord().getDeviceName(), result.getRssi(), result.getScanRecord().getBytes()));
            scannedAdapter.notifyDataSetChanged();
        }

    };

    /**
     * 广播接收器：处理 ble 相关行为
     */
    public final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            AppLogger.log(TAG, "action:" + action);

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // 检查蓝牙适配器状态
                int blState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Only ON and OFF are handled; TURNING_ON, TURNING_OFF and the ERROR default fall
                // through and change nothing.
                switch (blState) {
                    case BluetoothAdapter.STATE_ON:
                        // Turning on also starts a new scan through bleEnabled(true).
                        bleEnabled(true);
                        break;

                    case BluetoothAdapter.STATE_OFF:
                        bleEnabled(false);
                        break;
                }
            } else if (action.equals("ble_device_connected")) {
                // 在UI中标记已连接的设备
                String addr = intent.getStringExtra("device_addr");// 连接成功的设备地址
                AppLogger.log(TAG, "device_addr:" + addr);
                // The address from the broadcast is turned into a device through the controller's
                // adapter, so it can be matched against the scanned entries.
                final BluetoothDevice connectedDevice = app.bleController.getAdapter().getRemoteDevice(addr);
                if(connectedDevice == null){
                    AppLogger.log(TAG, "BluetoothDevice == null");
                    return;
                }

                // 标记已连接的设备
                for (int i = 0; i < scannedDevices.size(); i++) {
                    // A match by address moves the entry from the scanned list to the connected
                    // list and refreshes both list views.
                    if(scannedDevices.get(i).device.getAddress().equals(connectedDevice.getAddress())) {
                        BleDeviceInfo connected = scannedDevices.get(i);
                        connectedDevices.add(connected);
                        connectedAdapter.notifyDataSetChanged();

                        scannedDevices.remove(i);
                        scannedAdapter.notifyDataSetChanged();
                    }
                }

                // 延迟1200ms后发送查询指令
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on a separate thread so the 1200 ms wait does not block the
                            // main thread, where onReceive is called.
                            Thread.sleep(1200);

                            //开始发送数据
                            AppLogger.log(TAG, "发送查询指令");
                            // Sent once for each connect broadcast, from the background thread.
                            byte[] data = app.buildCommandBytes((byte)0x30,(byte)0x00);
                            app.sendBytes(data);

                        } catch (InterruptedException e) {
                            // If the thread is interrupted during the wait, the query is not sent.
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else if (action.equals("ble_device_disconnected")) {
                // 标记已断开连接的设备
                String addr = intent.getStringExtra("device_addr");
                BluetoothDevice disconnectedDevice =app.bleController.getAdapter().getRemoteDevice(addr);
                if(disconnectedDevice == null)
                    return;

                // Removes the matching connected entry; the toast below is shown even when no
                // entry matched.
                for (int i = 0; i < connectedDevices.size(); i++) {
                    if(connectedDevices.get(i).device.getAddress().equals(disconnectedDevice.getAddress())) {
                        connectedDevices.remove(i);
                        connectedAdapter.notifyDataSetChanged();//更新状态
                    }
                }
                Toast.makeText(BleActivity.this.context, disconnectedDevice.getAddress() + getString(R.string.bluetooth_disconnected), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 蓝牙状态改变
     */
    public final void bleEnabled(boolean enabled) {
        // Without an adapter nothing changes, including the switch.
        if (app.bluetoothAdapter == null) {
            return;
        }

        // The final setChecked fires the switch listener only when the checked state differs, and
        // that listener then asks the adapter for the state it is already in.
        if (enabled) {
            bleEnabled = true;

            // The scanner is fetched again because one obtained while Bluetooth was off may be
            // null.
            bleScanner = app.bluetoothAdapter.getBluetoothLeScanner();
            // 开始搜索设备
            startScan(true);
        } else {
            bleEnabled = false;

            // 清除显示
            connectedDevices.clear();
            connectedAdapter.notifyDataSetChanged();
            scannedDevices.clear();
            scannedAdapter.notifyDataSetChanged();
        }

        // 切换 Switch 按钮状态
        bleSwitch.setChecked(bleEnabled);
    }

    /**
     * 初始化控件
     */
    public void initView() {
        // BLE Switch 按钮，蓝牙开关设置
        bleSwitch = findViewById(R.id.ble_switch);
        // Starts from the state read in onCreate.
        bleSwitch.setChecked(bleEnabled);

        bleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {

                AppLogger.log(TAG, "onCheckedChanged: " + state);

                // 检查是否能获取到 蓝牙适配器
                if (app.bluetoothAdapter == null) {
                    // Returning here leaves the switch showing the user's toggle even though the
                    // adapter was not changed.
                    return;
                }

                // 控制蓝牙开关
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // enable and disable only request the change; the switch and lists are brought in
                // line later by the ACTION_STATE_CHANGED broadcast through bleEnabled(boolean).
                if (!state) {
                    app.bluetoothAdapter.disable();
                } else {
                    app.bluetoothAdapter.enable();
                }
            }
        });

        //搜索按键
        scanButton = findViewById(R.id.ble_scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning is refused while Bluetooth is marked off, so startScan is not reached
                // then.
                if (!bleEnabled) {
                    Toast.makeText(context, "蓝牙未打开，请先打开蓝牙", Toast.LENGTH_LONG).show();
                    return;
                }

                startScan(!scanning);
            }
        });
        //创建适配器，将设备信息保存到列表中
        connectedListView = findViewById(R.id.ble_list_connected);
        connectedListView.setEmptyView(findViewById(R.id.empty_connected));
        connectedAdapter = new DeviceListAdapter(this, connectedDevices, true);
        connectedListView.setAdapter(connectedAdapter);
        // Tapping a connected entry opens the disconnect confirmation for that device.
        connectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //点击后是否断开连接
                disconnectBle(connectedDevices.get(position).device);
            }
        });

        //将设备信息保存到列表中
        scannedListView = findViewById(R.id.ble_list_scanned);
        scannedListView.setEmptyView(findViewById(R.id.empty_scanned));
        scannedAdapter = new DeviceListAdapter(this, scannedDevices, false);
        scannedListView.setAdapter(scannedAdapter);
        // Tapping a scanned entry tries to connect; the entry moves to the connected list only
        // when the connect broadcast arrives.
        scannedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AppLogger.log(TAG, "点击设备：" + scannedDevices.get(position).device.getAddress());
                //默认点击后连接该设备
                connectBle(scannedDevices.get(position).device);
            }
        });

        //点击主界面按键，回到主界面
        homeLayout = findViewById(R.id.home_button_layout);
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FunctionMainActivity.class);
                startActivity(intent);

                // Finishing here runs onDestroy, which unregisters the receiver and saves the
                // toilet device.
                finish();
            }
        });
    }

    /**
     * 断开蓝牙连接
     */
    public final void disconnectBle(BluetoothDevice device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.titleBluetoothOperation);
        builder.setMessage(R.string.msgBluetoothOperation);
        //注意该处要使用BluetoothDevice
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // if this BLE is connected
                if (app.bleController != null && app.bleController.isConnected()) {
                    // Disconnect and GATT close happen only when the controller reports a
                    // connection; removal of the list entry below happens either way.
                    AppLogger.log(TAG, "disconnect: " + app.bleController.getDevice());
                    app.bleController.disconnect();//断开设备
                    app.bleController.closeGatt();
                }

                if(device == null)
                    return;

                // Removes the entry whose address matches the device passed to this dialog.
                for (int i1 = 0; i1 < connectedDevices.size(); i1++) {
                    if(connectedDevices.get(i1).device.getAddress().equals(device.getAddress())) {
                        connectedDevices.remove(i1);
                        connectedAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Cancel only closes the dialog; nothing is disconnected.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 连接蓝牙
     */
    public final void connectBle(BluetoothDevice device) {
        // Without a controller no connect is attempted.
        if (app.bleController == null){
            AppLogger.log(TAG, "myApp.mBleWrapper == null");
            return;
        }

        // The connect path also requires BLUETOOTH_SCAN on Android 12 and later and returns
        // silently without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // 如果 已经连接了蓝牙设备，再次点击连接蓝牙，执行断开连接对话框点击事件
        if (app.bleController.isConnected()) {
            // With a device already connected, tapping any scanned entry offers to disconnect the
            // current device, not the tapped one, and the tapped device is not connected.
            AppLogger.log(TAG,app.bleController.getDevice().getAddress() + "设备已连接，即将断开..");
            disconnectBle(app.bleController.getDevice());
            return;
        }

        // connect takes the MAC address; a true result is only logged, and the lists change later
        // through the connect broadcast.
        if(app.bleController.connect(device.getAddress())){
            AppLogger.log(TAG, device.getName() + "连接成功，" + device.getAddress());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AppLogger.log(TAG, "requestCode: " + requestCode);

        for (int i=0;i<grantResults.length;i++) {
            AppLogger.log(TAG, "grantResults-" + i + "-" + grantResults[i]);
            // Request code 1 comes from checkAccessCoarseLocationPermission; the first denied entry
            // re-requests when a rationale is allowed, otherwise shows a toast.
            if (requestCode == 1 && grantResults[i] != PackageManager.PERMISSION_GRANTED){
                // The rationale check always looks at coarse location, even when the denied entry
                // is fine location; because of the break, each callback gives at most one
                // re-request or toast.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    checkAccessCoarseLocationPermission();
                } else {
                    Toast.makeText(context, "没有蓝牙权限", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /*检查位置权限*/
    public final void checkAccessCoarseLocationPermission() {
        // If either location permission is missing, both are requested together under request code
        // 1, e.g. coarse granted but fine denied still asks for both.
        int coarseLocationCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (coarseLocationCheck != PackageManager.PERMISSION_GRANTED ||
                fineLocationCheck != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }


}
