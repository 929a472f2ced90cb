/*
 * Lets JavaScript lock the current activity to landscape or portrait.
 */
package com.elvenia.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DeviceOrientation extends ReactContextBaseJavaModule {
  public DeviceOrientation(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "DeviceOrientation";
  }

  @ReactMethod
  public void orientation(String orientation) {
    Activity aty = getCurrentActivity();
    if(aty == null)return;
    // Only the exact, case-sensitive string "landscape" selects landscape, so "Landscape" or
    // "portrait" both lock portrait; with no current activity the call does nothing.
    if(orientation.equals("landscape")){
      aty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }else{
      aty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }
}
