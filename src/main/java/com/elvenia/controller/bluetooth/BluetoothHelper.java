/*
 * Turns Bluetooth on for an activity and then sets up the BLE controller kept on the shared
 * application object. enableBluetooth either sends the system enable request with requestCode, or,
 * when the adapter is already on, calls start, which goes through initConnection. The hosting
 * activity receives the request's result under requestCode and calls back into this helper, for
 * example onBluetoothEnableCanceled. The controller is created once per application and reused by
 * later helpers.
 */
package com.elvenia.controller.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import androidx.core.content.PermissionChecker;

public class BluetoothHelper {
    public MyApplication application;
    public Activity activity;
    /**
     * The activity matches the enable request's result against this value, 3.
     */
    public final int requestCode = 3;

    public BluetoothHelper(Activity context) {
        application = (MyApplication) context.getApplication();
        activity = context;
    }

    public void showUnsupportedToast() {
        Toast.makeText(activity, R.string.bluetooth_unsupported, Toast.LENGTH_LONG).show();
    }

    public void enableBluetooth(){
        if (application.bluetoothAdapter == null) {
            application.showToast(activity, "mBluetoothAdapter == null");
            return;
        }
        if (!application.bluetoothAdapter.isEnabled()) {
            // keepAlive is cleared before the permission check, so it is also false when the
            // method returns early below.
            application.keepAlive = false;

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // From Android 12 (API 31), launching the enable intent needs BLUETOOTH_CONNECT;
            // without it the method returns with no request and no message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            activity.startActivityForResult(enableBtIntent, requestCode);
        } else {
            // Bluetooth is enabled, do your work
            start();
        }
    }

    public void initConnection(){
        // Only the first call creates the controller; every call, including the first, reaches
        // initAdapter below, even after the unsupported toast.
        if (application.bleController == null) {
            application.bleController = new BleConnectionManager(activity);
            if (!application.bleController.isBluetoothSupported()) {
                showUnsupportedToast();
            }
        }
        application.bleController.initAdapter();
    }

    public void start(){
        initConnection();
    }

    /**
     * The user kept Bluetooth off: nothing is set up, and the toilet cannot be reached.
     */
    public void onBluetoothEnableCanceled() {
        Toast.makeText(activity, R.string.bluetooth_kept_off, Toast.LENGTH_LONG).show();
    }

    /**
     * The older settings screen switched from BLE to the classic link: the BLE link is closed.
     */
    public void onBleDisabled() {
        if (application.bleController != null) {
            application.bleController.closeGatt();
        }
    }
}
