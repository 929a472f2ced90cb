/*
 * Holds the Bluetooth devices a scan reports, each listed once by address, with the latest signal
 * value per address, and shows them as two-line rows. addDevice fills devices and rssiValues.
 * setDeviceState can add a device too, then records which address the connection state refers to
 * and redraws the list. getView reads all three: a row shows the connecting text only when
 * connectionState is 1 and its address equals stateAddress.
 */
package com.elvenia.controller.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvenia.controller.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices the older BLE settings screen found: name above address and signal, with the
 * screen's connection state (0 idle, 1 connecting) and the device it concerns.
 */
public class DeviceListAdapter extends BaseAdapter {
    public Context context;
    /**
     * Keeps first-seen order, and no two entries share an address, since addDevice only appends
     * unknown addresses.
     */
    public List<BluetoothDevice> devices = new ArrayList<>();
    public Map<String, Integer> rssiValues = new HashMap<>();
    public int connectionState;
    /**
     * Address of the device connectionState refers to; rows for any other address never show the
     * connecting text.
     */
    public String stateAddress;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A device already listed keeps its place and takes the new signal value.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        // Stored before the duplicate check so that a repeat report still updates the shown
        // signal: a device seen at -70 and then at -55 keeps its row and shows -55 dBm.
        rssiValues.put(device.getAddress(), rssi);
        for (BluetoothDevice listed : devices) {
            if (listed.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        // addDevice does not call notifyDataSetChanged, so callers other than setDeviceState must
        // refresh the list for a new row to appear.
        devices.add(device);
    }

    public void clearDevices() {
        devices.clear();
        rssiValues.clear();
    }

    public BluetoothDevice getDevice(int position) {
        // A position past the end gives null instead of throwing, unlike getItem.
        return position < devices.size() ? devices.get(position) : null;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Unlike setDeviceState, this neither changes stateAddress nor redraws the list.
     */
    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * Records state for device, adding it to the list first when add is set.
     */
    public void setDeviceState(BluetoothDevice device, int rssi, boolean add, int state) {
        if (add) {
            addDevice(device, rssi);
        }
        stateAddress = device.getAddress();
        connectionState = state;
        // Redraws once, after both the list and the state are updated.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered; the platform two-line layout supplies text1
        // and text2.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        BluetoothDevice device = devices.get(position);
        String address = device.getAddress();
        // With state 1 and a matching address, the second line reads address, signal, "dBm" and
        // then the connecting string; otherwise it ends at "dBm".
        String state = connectionState == 1 && address.equals(stateAddress)
                ? " " + context.getString(R.string.bt_connecting) : "";
        ((TextView) view.findViewById(android.R.id.text1)).setText(device.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(address + " " + rssiValues.get(address) + " dBm" + state);
        return view;
    }
}
