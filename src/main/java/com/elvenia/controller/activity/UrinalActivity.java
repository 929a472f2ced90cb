/*
 * Scans for BLE devices and connects one through the shared app.bleController, showing connected
 * devices and scan results in two lists. onCreate checks permissions and registers stateReceiver
 * for adapter state, bond state and the app's own connect and disconnect broadcasts; it also seeds
 * the connected list from the current connection. Scans run through setScanEnabled for five
 * seconds, scanCallback adds filtered, de-duplicated results, and tapping a row goes through
 * connectDevice, which may bond first. The receiver moves rows between the lists as broadcasts
 * arrive, and onDestroy restores and saves the previous device before disconnecting or
 * reconnecting.
 */
package com.elvenia.controller.activity;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

import app.adapter.DeviceListAdapter;
import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.BluetoothHelper;
import com.elvenia.controller.bluetooth.PacketUtil;
import com.elvenia.controller.bluetooth.PrivacyUtil;
import com.elvenia.controller.data.BleDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import dialog.ConfirmDialog;

/**
 * @function: 蓝牙设置Activity
 */
public class UrinalActivity extends BaseActivity {
    public static final String TAG = "UrinalActivity";
    public ListView connectedListView, scannedListView;
    public BluetoothLeScanner bleScanner;
    public Button scanButton;
    public Context context;
    /**
     * Created with the looper of the thread that builds the activity, and used only to post and
     * cancel stopScanTask.
     */
    public final Handler handler = new Handler();
    /**
     * scanning tracks whether a scan is running and drives the scan button. bluetoothEnabled
     * starts from the adapter state in onCreate, is updated by stateReceiver, and gates both the
     * scan button and stopScanTask.
     */
    public boolean scanning = false, bluetoothEnabled = false;
    public MyApplication app;
    /**
     * Index into scannedDevices of the last tapped row, reused to resume the connection once
     * bonding finishes.
     */
    public int clickedPosition = 0;
    /**
     * Raw lists of BleDeviceInfo shared by reference with the two adapters, so each change must be
     * followed by notifyDataSetChanged; reads cast their elements.
     */
    public List connectedDevices = new ArrayList<>();
    public List scannedDevices = new ArrayList<>();
    public DeviceListAdapter connectedAdapter, scannedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = MyApplication.getInstance();
        // Set here and again in onResume, so the application object points at this screen while it
        // is in front.
        app.currentActivity = this;
        setContentView(R.layout.activity_urinal);
        // The title reflects the mode set on the application object before launch: dialogShown
        // wins over busy, and with neither set the plain settings title is used.
        if(app.dialogShown) {
            TitleBarHelper.setTitleRes(app, this, R.string.pack_empty, true);
        }else if(app.busy){
            TitleBarHelper.setTitleRes(app, this, R.string.dispensing, true);
        }else{
            TitleBarHelper.setTitleRes(app, this, R.string.urinal_setting, true);
        }
        // This only shows dialogs when something is missing; the rest of onCreate continues
        // without waiting for an answer.
        checkBlePermissions();
        // With no adapter, bleScanner stays null and bluetoothEnabled stays false, so the scan
        // button only shows a toast and setScanEnabled goes no further than enableBluetooth.
        if(app.bluetoothAdapter!=null) {
            bleScanner = app.bluetoothAdapter.getBluetoothLeScanner();
            AppLogger.log(TAG, "mBluetoothLeScanner：" + bleScanner);
            bluetoothEnabled = app.bluetoothAdapter.isEnabled();
        }
        new BluetoothHelper(this).enableBluetooth();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("ble_device_connected");
        intentFilter.addAction("ble_device_disconnected");
        // From API 33 the receiver is registered as not exported, so only this app can deliver the
        // custom connect and disconnect actions; the disconnect broadcast sent in initViews is
        // addressed to this package. Earlier versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stateReceiver, intentFilter,RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateReceiver, intentFilter,0);
        }
        // When a connection already exists, the connected list starts with an entry built from
        // app.toiletAddr and app.toiletName, with RSSI 0 and no advertisement bytes.
        if(app.bleController!=null&&app.bleController.isConnected()){
            BluetoothDevice bluetoothDevice = app.bleController.getAdapter().getRemoteDevice(app.toiletAddr);
            BleDeviceInfo deviceInfo = new BleDeviceInfo(bluetoothDevice, app.toiletName, 0,null);
            connectedDevices.add(deviceInfo);
        }
        initViews();
        // Shown on every creation; its confirm button starts the first scan.
        showEnableBluetoothDialog();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both mode flags, so the next visit opens in the plain settings mode with
        // unfiltered scans.
        app.dialogShown = false;
        app.busy = false;
        unregisterReceiver(stateReceiver);
        scannedDevices.clear();
        connectedDevices.clear();
        // Whatever connectDevice stored in toiletName and toiletAddr is replaced by lastName and
        // lastAddr before being saved under "toilet", so leaving the screen persists the previous
        // device and not the one picked here.
        app.toiletName = app.lastName;
        app.toiletAddr = app.lastAddr;
        app.saveDeviceInfo(context,"toilet",app.toiletName,app.toiletAddr);
        // A live connection is dropped. Otherwise, if app.connecting is set and a controller
        // exists, a connection to the restored address is started.
        if(app.bleController!=null&&app.bleController.isConnected()){
            app.bleController.disconnect();
        }else if(app.connecting){
            if(app.bleController!=null){
                app.bleController.connect(app.toiletAddr);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLogger.log(TAG, "requestCode: " + requestCode);
        for (int i = 0; i < grantResults.length; i++) {
            AppLogger.log(TAG, "grantResults-" + i + "-" + grantResults[i]);
            // Only request code 1001 is handled. The first denied entry either re-runs the
            // permission check or shows the settings dialog.
            if (requestCode == 1001 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // 判断是否需要向用户解释为什么需要申请该权限
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN)) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // A rationale is still allowed, so the explanation dialog from
                    // checkBlePermissions is shown again and can re-request. On S and above this
                    // tests BLUETOOTH_SCAN or coarse location; below S it tests only coarse
                    // location.
                    checkBlePermissions();
                } else {
                    // 权限请求失败，显示失败提示
                    showPermissionDeniedDialog();
                }
                // Ends the loop, so at most one dialog follows a single result even when several
                // permissions were denied.
                break;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        app.currentActivity = this;
    }
    private void checkBlePermissions() {
        // The privacy step is handed this method as its callback, and when it returns false the
        // permission check stops here.
        if (!PrivacyUtil.ensurePrivacyAccepted(this, this::checkBlePermissions)) return;
        // 检查是否有位置权限、bluetooth权限
        boolean noBtPermissions =  ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED;
        boolean noLocationPermissions =  ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        // Each flag is true only when every permission of its group is missing. On S and above,
        // one granted Bluetooth permission, for example BLUETOOTH_CONNECT alone, already skips the
        // dialog; below S, either location permission does. The API level decides which group is
        // checked.
        if (( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && noBtPermissions )
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && noLocationPermissions )) {
            // The dialog explains the need, and only its confirm button requests anything.
            ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.permission_set), getString(R.string.ble_require_permission_hint));
            confirmDialog.setConfirmText(getString(R.string.go_setting));
            confirmDialog.setCancelText(getString(R.string.btn_cancel));
            confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    List<String> permissions = new ArrayList<>();
                    // S and above ask for the three Bluetooth runtime permissions and older
                    // versions for the two location permissions, all under request code 1001,
                    // which onRequestPermissionsResult handles.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                        permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                        permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                    }else{
                        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if(permissions.size()>0){
                        ActivityCompat.requestPermissions(UrinalActivity.this,permissions.toArray(new String[0]),1001);
                    }
                }
            });
            confirmDialog.show();
        }
    }
    public void initViews(){
        scanButton = findViewById(R.id.scanButton);
        // Refuses with a toast while Bluetooth is off. The button is disabled for the whole scan,
        // so a click only arrives when no scan runs and therefore starts one.
        scanButton.setOnClickListener(v->{
            if (!bluetoothEnabled) {
                Toast.makeText(context, R.string.please_open_bluetooth_and_try_again, Toast.LENGTH_LONG).show();
                return;
            }
            setScanEnabled(!scanning);
        });
        GradientDrawable drawable = (GradientDrawable) getDrawable(R.drawable.rounded_background);
        // viewState 1 is the blue theme and any other value uses green; the same test picks the
        // list backgrounds, text colours and selectors below.
        drawable.setColor(app.viewState==1? getColor(R.color.blue):getColor(R.color.green));
        scanButton.setBackground(drawable);
        //已连接
        connectedListView = findViewById(R.id.connectedListView);
        TextView connectedEmptyView = findViewById(R.id.checkStatus);
        connectedEmptyView.setBackgroundResource(app.viewState==1? R.drawable.rounded_background_steelblue: R.drawable.rounded_background_white);
        connectedEmptyView.setTextColor(app.viewState==1? getColor(R.color.white): getColor(R.color.gray));
        connectedListView.setEmptyView(connectedEmptyView);
        connectedListView.setSelector(app.viewState==1? R.drawable.selector_blue_radius : R.drawable.selector_radius);
        connectedAdapter = new DeviceListAdapter(this, connectedDevices, true);
        // The connected adapter's delete action opens OTAUpdateActivity.
        connectedAdapter.setDeleteClickListener(v->{
            Intent intent = new Intent(context, OTAUpdateActivity.class);
            startActivity(intent);
        });
        connectedListView.setAdapter(connectedAdapter);
        // Tapping a connected row asks for confirmation, and the confirm action disconnects
        // whatever app.bleController is connected to at that moment.
        connectedListView.setOnItemClickListener((parent, view, position, id) -> {
            showDisconnectDialog(((BleDeviceInfo) connectedDevices.get(position)).device);});
        //未连接
        scannedListView = findViewById(R.id.scannedListView);
        TextView scannedEmptyView = findViewById(R.id.scannedStatus);
        scannedEmptyView.setBackgroundResource(app.viewState==1? R.drawable.rounded_background_steelblue: R.drawable.rounded_background_white);
        scannedEmptyView.setTextColor(app.viewState==1? getColor(R.color.white): getColor(R.color.gray));
        scannedListView.setEmptyView(scannedEmptyView);
        scannedListView.setSelector(app.viewState==1? R.drawable.selector_blue_radius : R.drawable.selector_radius);
        scannedAdapter = new DeviceListAdapter(this, scannedDevices, false);
        scannedListView.setAdapter(scannedAdapter);
        // The row index is kept in clickedPosition before connecting, because connectDevice may
        // only start bonding and the bond broadcast resumes from that index.
        scannedListView.setOnItemClickListener((parent, view, position, id) -> {
            AppLogger.log(TAG, "click:" + ((BleDeviceInfo) scannedDevices.get(position)).device.getAddress());
            clickedPosition = position;
            connectDevice(position);
        });
        // The scanned adapter's edit action tears the connection down and sends the app's own
        // disconnect broadcast for the controller's device, restricted to this package.
        // stateReceiver turns that broadcast into a list removal and a toast.
        scannedAdapter.setEditClickListener(v->{
            AppLogger.log(TAG, "onClick: cancel");
            if (app.bleController != null) {
                AppLogger.log(TAG, "disconnect: " + app.bleController.getDevice());
                app.bleController.disconnect();
                app.bleController.closeGatt();
                scannedAdapter.setEditMode(false);
                Intent intent = new Intent("ble_device_disconnected");
                intent.putExtra("device_addr", app.bleController.getDevice().getAddress());
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });

    }
    private void connectDevice(int position){
        // Without a controller nothing connects: the adapter field is refreshed from the default
        // adapter, enableBluetooth is called, and the tap is dropped.
        if(app.bleController==null){
            AppLogger.log(TAG, "myApp.mBleWrapper == null");
            app.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            new BluetoothHelper(this).enableBluetooth();
            return;
        }
        // While any connection exists, tapping a scanned row offers to disconnect the current
        // device instead of connecting the tapped one.
        if(app.bleController.isConnected()){
            AppLogger.log(TAG, app.bleController.getDevice().getAddress() + "device will disconnect...");
            showDisconnectDialog(app.bleController.getDevice());
        }else {
            // Stops a running scan first, which also cancels the pending stopScanTask.
            if (scanning) {
                setScanEnabled(false);
            }
            // On S and above, a missing BLUETOOTH_CONNECT makes the tap do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S&& ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // In busy mode an unbonded device is only bonded here, and the BOND_BONDED case in
            // stateReceiver calls this method again with clickedPosition to connect. Outside busy
            // mode, connecting proceeds without bonding.
            if(app.busy&&((BleDeviceInfo) scannedDevices.get(position)).device.getBondState() == BluetoothDevice.BOND_NONE) {
                ((BleDeviceInfo) scannedDevices.get(position)).device.createBond();
                return;
            }
            // Highlights the tapped row; stateReceiver resets the selection to -1 once the device
            // shows up as connected.
            scannedAdapter.setSelectedPosition(position);
            scannedAdapter.notifyDataSetChanged();
            String address = ((BleDeviceInfo) scannedDevices.get(position)).device.getAddress();
            // The target address and name are stored even when connect returns false. The result
            // is only logged, and the lists change only when the connect broadcast arrives.
            boolean result = app.bleController.connect(address);
            app.toiletAddr = address;
            app.toiletName = ((BleDeviceInfo) scannedDevices.get(position)).deviceName;
            if(result) {
               AppLogger.log(TAG, address + "connect success");
            }
        }
    }
    private void showDisconnectDialog(BluetoothDevice device){
        ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.hint), getString(R.string.device_will_disconnect));
        // Re-checks the connection when confirmed, since it may have dropped while the dialog was
        // open; confirm is shown in red and cancel in gray.
        confirmDialog.setOnConfirmListener(() -> {
            if(app.bleController!=null&&app.bleController.isConnected()){
                AppLogger.log(TAG, "disconnect: " + app.bleController.getDevice());
                app.bleController.disconnect();
            }
        });
        confirmDialog.setConfirmTextColor(getColor(R.color.red));
        confirmDialog.setCancelTextColor(getColor(R.color.gray));
        confirmDialog.show();
    }
    /**
     * Static accessor used for logging from the anonymous callbacks below.
     */
    public static String getTag() { return TAG; }

    @SuppressLint("MissingPermission")
    private void setScanEnabled(boolean enable) {
        handler.removeCallbacks(stopScanTask);  // 移除所有待执行的停止扫描任务
        if (app.bluetoothAdapter == null || bleScanner == null) {  // 检查蓝牙扫描器是否可用
            new BluetoothHelper(this).enableBluetooth();
            return;
        }
        // On S and above, a missing BLUETOOTH_SCAN leaves everything unchanged, including the
        // button and the scanning flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S&& ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (enable) {  // 开始扫描
            AppLogger.log(TAG, "startScan");
            scanning = true;
            // Old results are cleared so the list shows only this scan, and the button stays
            // disabled until the scan stops.
            scannedDevices.clear();
            scanButton.setText(R.string.scanning);
            scanButton.setEnabled(false);
            bleScanner.startScan(scanCallback);  // 开始扫描
            // Earlier stop tasks were removed first, so at most one is pending. A scan started at
            // time 0 stops at 5 seconds unless a connect tap or another call stops it sooner.
            handler.postDelayed(stopScanTask, 5000);  //5秒后停止
        } else {  // 停止扫描
            // Stopping restores the button; apart from Bluetooth turning off, this is the only
            // place it becomes clickable again.
            scanButton.setEnabled(true);
            scanButton.setText(R.string.scan);
            AppLogger.log(TAG, "stopScan");
            scanning = false;
            bleScanner.stopScan(scanCallback);
        }
    }
    public Runnable stopScanTask  = new Runnable() {//停止扫描
        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            // Skipped while Bluetooth is off, when stateReceiver has already reset the button and
            // the flag.
            if (bluetoothEnabled) {
                setScanEnabled(false);
            }
        }
    };

    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        @SuppressLint("MissingPermission")
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            ScanRecord record = result.getScanRecord();
            // On S and above, results are ignored without BLUETOOTH_CONNECT, which the name
            // lookups below need.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(UrinalActivity.this, Manifest.permission.BLUETOOTH_CONNECT) !=  PackageManager.PERMISSION_GRANTED) {
                return;
            }
            AppLogger.log(getTag(), "DEVICENAME: " + record.getDeviceName() + ",NAME:" + result.getDevice().getName() + ",MAC:" + result.getDevice().getAddress() + ", RSSI:" + result.getRssi());
            // Devices with no name are dropped. The list then uses the name from the scan record,
            // which may still be null.
            if(result.getDevice().getName()==null) return ;
            String deviceName = record.getDeviceName();
            // Mode filters on the advertised name: dialogShown admits only names
            // PacketUtil.isUrinalDevice accepts, and busy admits only names containing "RC_". With
            // both flags a name must pass both, and with neither flag every named device is
            // admitted.
            if(app.dialogShown) {
                if (deviceName == null || !PacketUtil.isUrinalDevice(deviceName)) {
                    return;
                }
            }
            if(app.busy){
                if (deviceName == null || !deviceName.contains("RC_")) {
                    return;
                }
            }
            // De-duplicates by MAC address, so the first sighting wins and its RSSI is not
            // refreshed; for example, a device reported three times in one scan appears once.
            for(BleDeviceInfo info:(List<BleDeviceInfo>) scannedDevices){
                if (result.getDevice().getAddress().equals(info.device.getAddress())) {
                    return;
                }
            }
            // Stores the record's name, the RSSI and the raw advertisement bytes.
            scannedDevices.add(new BleDeviceInfo(result.getDevice(), result.getScanRecord().getDeviceName(), result.getRssi(),result.getScanRecord().getBytes()));
            scannedAdapter.notifyDataSetChanged();
        }
    };
    public final BroadcastReceiver stateReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.log(getTag(), "action:" + action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // Bluetooth turning off empties both lists and resets the scan button and
                    // flag.
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothEnabled = false;
                        scannedDevices.clear();
                        connectedDevices.clear();
                        connectedAdapter.notifyDataSetChanged();
                        scannedAdapter.notifyDataSetChanged();
                        scanButton.setEnabled(true);
                        scanButton.setText(R.string.scan);
                        scanning = false;
                        break;
                    // The scanner is fetched again because the adapter returns none while off, and
                    // then a scan starts automatically.
                    case BluetoothAdapter.STATE_ON:
                        bluetoothEnabled = true;
                        if (app.bluetoothAdapter != null) {
                            bleScanner = app.bluetoothAdapter.getBluetoothLeScanner();
                        }
                        setScanEnabled(true);
                        break;
                }
            }else if( action.equals("ble_device_connected")) {
                String bluetoothDeviceAddress = intent.getStringExtra("device_addr");
                AppLogger.log(getTag(), "device_addr:" + bluetoothDeviceAddress);
                // Resolves the broadcast address through the controller's adapter before matching
                // it against the scanned rows.
                BluetoothDevice bluetoothDevice = app.bleController.getAdapter().getRemoteDevice(bluetoothDeviceAddress);
                if(bluetoothDevice==null){
                    AppLogger.log(getTag(), "BluetoothDevice == null");
                    return;
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S&& ContextCompat.checkSelfPermission(UrinalActivity.this, Manifest.permission.BLUETOOTH_CONNECT) !=  PackageManager.PERMISSION_GRANTED) {
                    return;
                }
               // A matching scanned row moves to the connected list, and the selection is cleared.
               for(int i = 0;i<scannedDevices.size();i++){
                   if (((BleDeviceInfo)scannedDevices.get(i)).device.getAddress().equals(bluetoothDevice.getAddress())) {
                       BleDeviceInfo deviceInfo = (BleDeviceInfo)scannedDevices.get(i);
                       connectedDevices.add(deviceInfo);
                       connectedAdapter.notifyDataSetChanged();
                       scannedDevices.remove(i);
                       scannedAdapter.setSelectedPosition(-1);
                       scannedAdapter.notifyDataSetChanged();
                   }
               }
               // If no scanned row matched and nothing is listed as connected, an entry is built
               // from app.toiletAddr and app.toiletName instead, as in onCreate.
               if(connectedDevices.size()==0){
                   BluetoothDevice toiletDevice = app.bleController.getAdapter().getRemoteDevice(app.toiletAddr);
                   BleDeviceInfo deviceInfo = new BleDeviceInfo(toiletDevice, app.toiletName, 0,null);
                   connectedDevices.add(deviceInfo);
                   connectedAdapter.notifyDataSetChanged();
               }
            }else if (action.equals("ble_device_disconnected")) {
                String bluetoothDeviceAddress = intent.getStringExtra("device_addr");
                BluetoothDevice bluetoothDevice = app.bleController.getAdapter().getRemoteDevice(bluetoothDeviceAddress);
                if(bluetoothDevice==null){
                    return;
                }
                // Removes the matching connected rows. The device is not put back into the scanned
                // list, which fills again only on the next scan.
                for(int i = 0;i<connectedDevices.size();i++){
                    if (((BleDeviceInfo)connectedDevices.get(i)).device.getAddress().equals(bluetoothDevice.getAddress())) {
                        connectedDevices.remove(i);
                        connectedAdapter.notifyDataSetChanged();
                    }
                }
                Toast.makeText(UrinalActivity.this.context, bluetoothDevice.getAddress()+getString(R.string.disconnected), Toast.LENGTH_SHORT).show();
                scannedAdapter.setEditMode(false);
            }else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // requireNonNull throws if the broadcast carries no device.
                switch (Objects.requireNonNull(device).getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        AppLogger.log(getTag(), "BOND_NONE");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        AppLogger.log(getTag(), "BOND_BONDING");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // A bond completed after createBond() resumes the connection. It uses the
                        // scanned row remembered in clickedPosition, only when that row still holds
                        // the bonded device and nothing is connected yet.
                        if(!app.bleController.isConnected() && clickedPosition < scannedDevices.size()
                                && ((BleDeviceInfo) scannedDevices.get(clickedPosition)).device.getAddress().equals(device.getAddress())) {
                            connectDevice(clickedPosition);
                        }
                        break;
                }
            }
        }
    };

    /**
     * The message depends on the mode and is empty in plain mode; confirming starts a scan.
     */
    public final void showEnableBluetoothDialog() {
        String message;
        if(app.dialogShown) {
            message= getString(R.string.remind_pack_empty);
        }else if(app.busy){
            message= getString(R.string.remind_dispensing);
        }else{
            message = "";
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.permission_set),message);
        confirmDialog.setOnConfirmListener(() -> setScanEnabled(true));
        confirmDialog.hideCancelButton();
        confirmDialog.show();
    }
    private void showPermissionDeniedDialog() {
        // Shown when a denial can no longer be explained in-app. It cannot be dismissed with back
        // or an outside tap, only with its two buttons.
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_set)
                .setMessage(R.string.permission_set_content)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens this app's details page in system Settings, built from a package
                        // URI, where permissions can be granted by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
