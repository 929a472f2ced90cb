/*
 * Lets React Native JavaScript, through the module name RcOta, open OtaActivity with the upgrade
 * parameters and write info-level log lines.
 */
package com.elvenia.controller.rcota;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.elvenia.controller.activity.OtaActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RcOtaModule extends ReactContextBaseJavaModule {
    public RcOtaModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return "RcOta";
    }

    /**
     * 遥控器升级
     *
     * @param rcSoftVersion 当前软件版本
     * @param downloadUrl 升级包下载地址
     * @param mac 蓝牙设备MAC
     */
    @ReactMethod
    public void openRcOta(String rcSoftVersion, String downloadUrl, String mac) {
        // If no activity is current, the call does nothing and JavaScript receives no error.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // These extra keys must stay in step with the ones OtaActivity.onCreate reads.
            final Intent intent = new Intent(activity, OtaActivity.class)
                    .putExtra("rcSoftVersion", rcSoftVersion)
                    .putExtra("downloadUrl", downloadUrl)
                    .putExtra("mac", mac);
            activity.startActivity(intent);
        }
    }

    /**
     * 日志打印
     *
     * @param TAG 标签
     * @param message 内容
     */
    @ReactMethod
    public void info(String TAG, String message) {
        // The tag and message come straight from JavaScript and are passed to Log.i unchanged.
        Log.i(TAG, message);
    }
}
