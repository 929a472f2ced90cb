/*
 * Barcode-scanning screen that inherits all capture behaviour from the journeyapps
 * CaptureActivity. Its only override passes the two-bundle onCreate straight through to the
 * parent.
 */
package com.elvenia.controller.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import androidx.annotation.Nullable;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanActivity extends CaptureActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
