/*
 * Shows the progress of fingerprint enrolment by reacting to three broadcast actions while the
 * activity is alive. The receiver is registered in onCreate as not exported, so broadcasts from
 * other apps do not reach it, and it is unregistered in onDestroy. An error action swaps in
 * finger_2 with a retry message, and the OK action swaps in finger_3 and asks for a second scan.
 * The finish action shows a toast and closes the screen.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvenia.controller.R;
import androidx.core.content.ContextCompat;

public class FingerprintInputActivity extends Activity {
    TextView statusText;
    ImageView fingerImage;
    MyApplication appState;

    boolean isMale = true;

    private final BroadcastReceiver fingerprintReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Each action is compared against the fixed strings that the filter in onCreate
            // registers, so only those three strings reach this method.
            if (action.equals("fingerprint_input_error")) {
                fingerImage.setImageResource(R.drawable.finger_2);
                statusText.setText("指纹录入失败，请重试");
            } else if (action.equals("fingerprint_input_OK")) {
                fingerImage.setImageResource(R.drawable.finger_3);
                statusText.setText("第二遍指纹录入");
            } else if (action.equals("fingerprint_input_finish")) {
                Toast.makeText(FingerprintInputActivity.this, "指纹录入完成", Toast.LENGTH_SHORT)
                        .show();
                FingerprintInputActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_finger);
        appState = (MyApplication) getApplication();
        statusText = (TextView) findViewById(R.id.fingerStatusText);
        fingerImage = (ImageView) findViewById(R.id.fingerImage);
        // Defaults to true when the launching intent carries no finger_sex extra.
        isMale = getIntent().getBooleanExtra("finger_sex", true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fingerprint_input_error");
        intentFilter.addAction("fingerprint_input_OK");
        intentFilter.addAction("fingerprint_input_finish");
        ContextCompat.registerReceiver(this, fingerprintReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        // This also runs after the finish action calls finish().
        unregisterReceiver(fingerprintReceiver);
    }
}
