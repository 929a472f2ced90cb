/*
 * Bundles a scanned Bluetooth device with its name, signal strength and raw scan record so it can
 * pass between components as a Parcelable. writeToParcel and the Parcel constructor must write and
 * read the same fields in the same order.
 */
package com.elvenia.controller.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDeviceInfo implements Parcelable {
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;
    public String deviceName;

    public BleDeviceInfo(BluetoothDevice device, String deviceName,int rssi, byte[] scanRecord){
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.deviceName = deviceName;
    }

    /**
     * Reads in writeToParcel's order: device, rssi, the array length, the bytes, then the name;
     * the length comes first so the array can be sized before readByteArray fills it.
     */
    public BleDeviceInfo(Parcel in) {
        device = in.readParcelable(getClass().getClassLoader());
        rssi = in.readInt();
        scanRecord = new byte[in.readInt()];
        in.readByteArray(scanRecord);
        deviceName = in.readString();
    }

    public static final Creator<BleDeviceInfo> CREATOR = new Creator<BleDeviceInfo>() {
        @Override
        public BleDeviceInfo createFromParcel(Parcel in) {
            return new BleDeviceInfo(in);
        }

        @Override
        public BleDeviceInfo[] newArray(int size) {
            return new BleDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device,0);
        dest.writeInt(rssi);
        // scanRecord must not be null here, since its length is written ahead of the bytes.
        dest.writeInt(scanRecord.length);
        dest.writeByteArray(scanRecord);
        dest.writeString(deviceName);

    }
}
