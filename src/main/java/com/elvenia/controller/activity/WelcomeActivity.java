/*
 * Decides at launch whether to show the welcome pages or go straight to
 * ElveniaBluetoothControllerActivity, using the first-start flag from default shared preferences
 * and the toilet prefs loaded into the shared MyApplication object. On the welcome path it builds
 * a ScrollLayout pager, reopens it at the last saved page and sizes its views through LayoutUtil.
 * onDestroy stores the current page while the app is still in first start, so a restarted welcome
 * flow resumes there. The start button marks the application as reconnecting and hands over to the
 * controller screen.
 */
package com.elvenia.controller.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LayoutUtil;
import com.elvenia.controller.view.ScrollLayout;

public class WelcomeActivity extends Activity {

    ScrollLayout scrollLayout;
    Context context;
    SharedPreferences preferences;
    int screenIndex = 0;

    private MyApplication application = null;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        context = this;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Ratio of the baseline 160 dpi to the screen density; on a 320 dpi screen this gives 0.5
        // and on 480 dpi about 0.333, later used to turn pixel dimensions back toward
        // density-independent sizes.
        application.scale = 160.0f / metrics.densityDpi;

        // load preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to true when the key is absent, so a fresh install counts as a first start;
        // nothing in this class writes this key.
        application.firstStart = preferences.getBoolean("isfirstopen", true);
        application.savePairedDevice = true;

        // Must run before the check below, which reads application.toiletAddress after this call.
        application.loadToiletPrefs(this);

        // the welcome pages are only shown on first start without a known toilet
        if (!application.firstStart || application.toiletAddress != null) {
            // finish() follows so that Back from the controller does not return to this empty,
            // content-less activity.
            Intent openIntent = new Intent(context, ElveniaBluetoothControllerActivity.class);
            ((Activity) context).startActivity(openIntent);
            finish();

        } else {

            setContentView(R.layout.activity_welcome);
            scrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
            scrollLayout.setHapticFeedbackEnabled(false); //disable haptic feedback
            ImageView indicator = (ImageView) findViewById(R.id.img);
            Drawable d = indicator.getDrawable();
            scrollLayout.setIndicators(d);
            scrollLayout.setTabhost(false);
            // Key spelling must match the one used in onDestroy; default 0 opens the first page.
            screenIndex = preferences.getInt("welcomeSceenNum", 0);
            scrollLayout.setToScreen(screenIndex);

            // indicator size
            LayoutUtil.setViewSize((Activity) context, indicator, 107, 21);

            //screen_one_txt size
            ImageView screen_one_txt = (ImageView) findViewById(R.id.screen_one_txt);
            LayoutUtil.setViewSize((Activity) context, screen_one_txt, 300, 601);

            //screen_two_txt size
            ImageView screen_two_txt = (ImageView) findViewById(R.id.screen_two_txt);
            LayoutUtil.setViewSize((Activity) context, screen_two_txt, 300, 596);

            //screen_three_txt size
            ImageView screen_three_txt = (ImageView) findViewById(R.id.screen_three_txt);
            LayoutUtil.setViewSize((Activity) context, screen_three_txt, 299, 433);


            //start button size
            Button firstBtn = (Button) findViewById(R.id.start_btn);
            LayoutUtil.setViewSize((Activity) context, firstBtn, 256, 81);

            // font size
            int nextBtnFontSize = (int) (context.getResources().getDimension(R.dimen.tab_text_size) * application.scale);
            firstBtn.setTextSize(LayoutUtil.scaleWidth(context, nextBtnFontSize));

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // scrollLayout is only assigned on the welcome path, so the null check skips saving when
        // onCreate redirected; commit() writes synchronously.
        if (application.firstStart) {
            if (scrollLayout != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("welcomeSceenNum", scrollLayout.getCurScreen());
                editor.commit();
            }
        }
    }

    /*
     *  start using: open the controller screen
     */
    public void startUseClick(View paramView) {
        // Set before launching so the controller screen sees the flag when it starts.
        application.reconnecting = true;
        Intent connectIntent = new Intent(context, ElveniaBluetoothControllerActivity.class);
        ((Activity) context).startActivity(connectIntent);
        ((Activity) context).finish();
    }

}
