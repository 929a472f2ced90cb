package com.elvenia.controller.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.preference.Preference;

import com.elvenia.controller.R;

/**
 * One Bluetooth device in the older Bluetooth screen's list: its name as title, its address and
 * pairing state as summary, keyed by its address, with a signal level from 0 to 3.
 */
public class DevicePreference extends Preference {
    public BluetoothDevice device;
    public int rssiLevel;

    public DevicePreference(Context context, BluetoothDevice device) {
        super(context);
        this.device = device;
        setKey(device.getAddress());
        setTitle(device.getName());
        refresh();
    }

    public int getRssiLevel() {
        return rssiLevel;
    }

    public void setRssiLevel(int rssiLevel) {
        this.rssiLevel = rssiLevel;
    }

    /**
     * Shows the device's pairing state again and makes the row tappable again.
     */
    public void refresh() {
        boolean paired = device.getBondState() == BluetoothDevice.BOND_BONDED;
        setSummary(device.getAddress() + (paired ? " " + getContext().getString(R.string.bond_paired) : ""));
        setEnabled(true);
    }
}
