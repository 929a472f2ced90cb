package com.elvenia.controller.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;

import com.elvenia.controller.activity.MyApplication;

/**
 * Device search for the older Bluetooth screens, over the default adapter: which devices are
 * toilets, discovery, and the classic (serial port) connection of a found device.
 */
public class BluetoothService {
    public Context context;
    public BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public BluetoothService(Context context) {
        this.context = context;
    }

    /**
     * The names the program's Bluetooth screen keeps: "ELVENIA..." or a WC or RC_ marker, without
     * urinals.
     */
    public boolean isSupportedDevice(BluetoothDevice device) {
        String name = device.getName();
        if (name == null || PacketUtil.isExcludedName(name)) {
            return false;
        }
        return name.startsWith("ELVENIA") || name.contains("-WC") || name.contains("_WC")
                || name.contains(" WC") || name.contains("RC_");
    }

    public boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The saved toilet's address, null before one is saved. The older screens save one toilet
     * (section "toilet"), whichever link found it, so both links answer the same.
     */
    public String getSavedAddress(boolean classic) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("toiletaddr", null);
    }

    public void startDiscovery() {
        if (adapter != null) {
            adapter.startDiscovery();
        }
    }

    public void cancelDiscovery() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * Leaves the classic link to the toilet it holds and connects device in its place.
     */
    public void switchDevice(Context context, BluetoothDevice device) {
        MyApplication app = MyApplication.getInstance();
        if (app.bleConnection != null) {
            app.bleConnection.disconnect();
        }
        app.toiletAddress = device.getAddress();
        connectClassicDevice(device);
    }

    /**
     * A paired device is connected at once; any other is asked to pair, and the screen connects
     * it when pairing ends (ACTION_BOND_STATE_CHANGED).
     */
    public void connectClassicDevice(BluetoothDevice device) {
        cancelDiscovery();
        MyApplication app = MyApplication.getInstance();
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            device.createBond();
        } else if (app.bleConnection != null) {
            app.bleConnection.onDeviceBonded(device);
        }
    }
}
