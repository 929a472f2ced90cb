package com.elvenia.controller.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.elvenia.controller.activity.MyApplication;

import java.io.IOException;
import java.util.UUID;

/**
 * The older application's classic Bluetooth link (serial port profile), used when its BLE
 * protocol is switched off: one RFCOMM socket to the saved toilet.
 */
public class BleConnection {
    public static final String TAG = "BleConnection";
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public volatile BluetoothSocket socket;

    /**
     * Connects to the saved toilet (MyApplication.toiletAddress) on a background thread.
     */
    public void connect() {
        MyApplication app = MyApplication.getInstance();
        BluetoothAdapter adapter = app.bluetoothAdapter;
        if (adapter == null || app.toiletAddress == null) {
            return;
        }
        onDeviceBonded(adapter.getRemoteDevice(app.toiletAddress));
    }

    /**
     * Pairing with device finished: connects to it on a background thread.
     */
    public void onDeviceBonded(final BluetoothDevice device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket newSocket = null;
                try {
                    newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    newSocket.connect();
                    socket = newSocket;
                } catch (IOException | SecurityException e) {
                    Log.e(TAG, "connect failed: " + e);
                    if (newSocket != null) {
                        try {
                            newSocket.close();
                        } catch (IOException closeError) {
                            Log.e(TAG, "close failed: " + closeError);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Bytes sent while not connected are dropped.
     */
    public void send(byte[] bytes) {
        if (socket == null) {
            return;
        }
        try {
            socket.getOutputStream().write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "send failed: " + e);
        }
    }

    public void disconnect() {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed: " + e);
        }
        socket = null;
    }

    /**
     * Drops the link and the pairing with the saved toilet (BluetoothDevice.removeBond, which the
     * SDK hides).
     */
    public void cancelPairing() {
        disconnect();
        MyApplication app = MyApplication.getInstance();
        if (app.bluetoothAdapter == null || app.toiletAddress == null) {
            return;
        }
        BluetoothDevice device = app.bluetoothAdapter.getRemoteDevice(app.toiletAddress);
        try {
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "removeBond failed: " + e);
        }
    }
}
