package com.elvenia.controller.util;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * AMap's location client for the older error screen. When AMap refuses to make one (it does until
 * the user has agreed to its privacy terms), nothing is located.
 */
public class LocationHelper {
    public AMapLocationClient client;

    public LocationHelper(Context context) {
        try {
            client = new AMapLocationClient(context.getApplicationContext());
        } catch (Exception e) {
            Log.e("LocationHelper", "no location client: " + e);
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (client != null) {
            client.setLocationListener(listener);
        }
    }

    public void startLocation() {
        if (client != null) {
            client.startLocation();
        }
    }

    public void stopLocation() {
        if (client != null) {
            client.stopLocation();
        }
    }
}
