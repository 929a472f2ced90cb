package com.huawei.hms.hmsscankit;

import android.app.Activity;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Stand-in for the Huawei scan kit's ScanUtil, which is not served by the package registry. The
 * real class opens a camera scanner; a camera scanner can't run here, so startScan opens nothing
 * and returns a non-zero code. A scan result reaches RegisterActivity.onActivityResult as an
 * Intent with an HmsScan under RESULT, as from the real scanner.
 */
public class ScanUtil {
    /** Extra under which the scanner returns its HmsScan. */
    public static final String RESULT = "SCAN_RESULT";

    /** Returns a non-zero code: no scanner is started here. */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        return -1;
    }
}
