package com.elvenia.controller.bluetooth;

import android.content.Context;

import com.elvenia.controller.MyApplication;

/**
 * The toilet the older Bluetooth screens saved (package preferences "toiletname" and
 * "toiletaddr", written by the older MyApplication.saveDevicePrefs).
 */
public class DeviceCache {
    /**
     * Forgets the saved toilet.
     */
    public void clear() {
        Context context = MyApplication.getInstance();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .remove("toiletname").remove("toiletaddr").commit();
    }
}
