/*
 * Sets up the application-wide host object and localizes Bugly's upgrade texts at startup. The
 * host is an anonymous subclass of o, built once with the application and returned by every a()
 * call. Its overrides return false from a(), a package list from b(), and "index" from c().
 * onCreate runs the superclass setup, then SoLoader.a, then initBetaStrings, so the Beta texts are
 * assigned while the application is being created.
 */
package com.elvenia.controller;

import android.app.Application;

import com.elvenia.controller.activity.R;
import com.facebook.react.f;
import com.facebook.react.j;
import com.facebook.react.o;
import com.facebook.react.p;
import com.facebook.soloader.SoLoader;
import com.tencent.bugly.beta.Beta;

import java.util.List;

public class MainApplication extends Application implements j {

  /**
   * Created together with the application object, so every caller of a() shares this one instance.
   */
  private final o mReactNativeHost =
      new o(this) {
        @Override
        public boolean a() {
          return false;
        }

        @Override
        protected List<p> b() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<p> packages = new f(this).a();
          packages.add(new a_2());
          packages.add(new c_2());
          packages.add(new b_2());
          packages.add(new com.elvenia.controller.opensettings.a_2());
          packages.add(new com.elvenia.controller.umeng.a_2());
          return packages;
        }

        @Override
        protected String c() {
          return "index";
        }
      };

  @Override
  public o a() {
    return mReactNativeHost;
  }

  /**
   * Sets the Bugly upgrade UI texts from the app's localized string resources.
   */
  public void initBetaStrings(){
    // Each text is resolved once through getString, in the locale active when this runs; nothing
    // in this file reassigns the texts after a later locale change.
    Beta.strToastYourAreTheLatestVersion = getString(R.string.strToastYourAreTheLatestVersion);
    Beta.strToastCheckUpgradeError = getString(R.string.strToastCheckUpgradeError);
    Beta.strToastCheckingUpgrade = getString(R.string.strToastCheckingUpgrade);

    // notification texts
    Beta.strNotificationDownloading = getString(R.string.strNotificationDownloading);
    Beta.strNotificationClickToView = getString(R.string.strNotificationClickToView);
    Beta.strNotificationClickToInstall = getString(R.string.strNotificationClickToInstall);
    Beta.strNotificationClickToRetry = getString(R.string.strNotificationClickToRetry);
    Beta.strNotificationDownloadSucc = getString(R.string.strNotificationDownloadSucc);
    Beta.strNotificationDownloadError = getString(R.string.strNotificationDownloadError);
    Beta.strNotificationHaveNewVersion = getString(R.string.strNotificationHaveNewVersion);

    // network tip texts
    Beta.strNetworkTipsMessage = getString(R.string.strNetworkTipsMessage);
    Beta.strNetworkTipsTitle = getString(R.string.strNetworkTipsTitle);
    Beta.strNetworkTipsConfirmBtn = getString(R.string.strNetworkTipsConfirmBtn);
    Beta.strNetworkTipsCancelBtn = getString(R.string.strNetworkTipsCancelBtn);

    // upgrade dialog texts
    Beta.strUpgradeDialogVersionLabel = getString(R.string.strUpgradeDialogVersionLabel);
    Beta.strUpgradeDialogFileSizeLabel = getString(R.string.strUpgradeDialogFileSizeLabel);
    Beta.strUpgradeDialogUpdateTimeLabel = getString(R.string.strUpgradeDialogUpdateTimeLabel);
    Beta.strUpgradeDialogFeatureLabel = getString(R.string.strUpgradeDialogFeatureLabel);
    Beta.strUpgradeDialogUpgradeBtn = getString(R.string.strUpgradeDialogUpgradeBtn);
    Beta.strUpgradeDialogInstallBtn = getString(R.string.strUpgradeDialogInstallBtn);
    Beta.strUpgradeDialogRetryBtn = getString(R.string.strUpgradeDialogRetryBtn);
    Beta.strUpgradeDialogContinueBtn = getString(R.string.strUpgradeDialogContinueBtn);
    Beta.strUpgradeDialogCancelBtn = getString(R.string.strUpgradeDialogCancelBtn);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.a(this, /* native exopackage */ false);
    initBetaStrings();
  }
}
