/*
 * Exposes Bugly setup and upgrade checks to JavaScript as a React Native module, and publishes the
 * app's channel name as a constant. getConstants calls getChannelName, which reads the
 * JPUSH_CHANNEL entry from the application's manifest meta-data, logs it and returns it under the
 * CHANNEL_NAME key.
 */
package com.elvenia.controller;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuglyModule extends ReactContextBaseJavaModule {

    /**
     * Returned by getName, so JavaScript looks the module up under this name.
     */
    public static final String REACTCLASSNAME = "BuglyModule";

    public static final String CHANNEL_NAME = "CHANNEL_NAME";

    /**
     * The same context that is passed to super, kept for Bugly.init and the package manager
     * lookup.
     */
    private ReactApplicationContext mContext;

    public BuglyModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return REACTCLASSNAME;
    }

    @ReactMethod
    public void init() {
        Bugly.init(mContext, "YOUR_BUGLY_APP_ID", false);
    }

    @ReactMethod
    public void checkUpdate() {
        Beta.checkUpgrade();
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    public String getChannelName() {
        // Stays null if the package lookup fails or the key is absent; for example, a
        // JPUSH_CHANNEL entry with value "store_a" yields "store_a".
        String channelName = null;
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) return null;
            channelName = appInfo.metaData.getString("JPUSH_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("wlj", String.valueOf(channelName));
        return channelName;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // The value may be null, in which case JavaScript sees a null CHANNEL_NAME.
        constants.put(CHANNEL_NAME, getChannelName() );
        return constants;
    }
}
