/*
 * Hosts the React Native screen, keeps the display on, pre-initializes Umeng from manifest
 * meta-data, and reports resume and pause to MobclickAgent. It remembers the locale string, so a
 * configuration change calls i().d() only when the locale really differs.
 */
package com.elvenia.controller.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Locale;

import org.devio.rn.splashscreen.b_2;

public class MainActivity extends ReactActivity {
  /**
   * The locale string at construction, for example "en_US", compared against each new
   * configuration.
   */
  private String currentLocale = Locale.getDefault().toString();
  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String f() {
    return "ElveniaRemoteRN";
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      String newLocale = newConfig.locale.toString();
      // A change that keeps the locale skips the call; a switch from "en_US" to "de_DE" updates
      // the field first, then calls it.
      if (currentLocale == null || !currentLocale.equals(newLocale)) {
          currentLocale = newLocale;
          i().d();
      }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    b_2.a(this);
    super.onCreate(savedInstanceState);
    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    try {
      ApplicationInfo appInfo = getPackageManager()
              .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      // Without a meta-data bundle the method returns early and pre-init is skipped; a missing key
      // passes null for that argument.
      if(appInfo.metaData==null)return;
      UMConfigure.preInit(this, appInfo.metaData.getString("UMENG_APPKEY"), appInfo.metaData.getString("UMENG_CHANNEL"));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
