package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Stand-in for the Huawei scan kit's ScanUtil, which is not served by the package registry. The
 * real class opens its camera scanner for a result; here startScan asks the phone's scanner with
 * a SCAN intent for the same result (under test the phone stand-in plays it: standin.Phone.scan).
 * The scan comes back to the caller's onActivityResult as an Intent with an HmsScan under RESULT,
 * as from the real scanner.
 */
public class ScanUtil {
    /** Extra under which the scanner returns its HmsScan. */
    public static final String RESULT = "SCAN_RESULT";

    /** The intent that asks the phone's scanner for a code. */
    public static final String ACTION_SCAN = "com.huawei.hms.hmsscankit.SCAN";

    /** Starts the scanner for a result under requestCode; 0 once started. */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        activity.startActivityForResult(new Intent(ACTION_SCAN).putExtra("scanTypes", options.mode), requestCode);
        return 0;
    }
}
