/*
 * Requests the CALL_PHONE runtime permission for a SelfCheckActivity and routes the outcome back
 * to it. requestCallPhonePermission calls callPhone at once when the permission is already
 * granted; otherwise it asks the system with request code 0, and the activity's result callback
 * must pass the answer to handlePermissionResult.
 */
package com.elvenia.controller.activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.pm.PackageManager;

public abstract class CallPhonePermissions {

    public static final String[] CALL_PHONE_PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE
    };

    public static void requestCallPhonePermission(SelfCheckActivity requester) {
        String[] permissions = CALL_PHONE_PERMISSIONS;
        if (ContextCompat.checkSelfPermission(requester, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            requester.callPhone();
            return;
        }
        ActivityCompat.requestPermissions(requester, permissions, 0);
    }

    public static void handlePermissionResult(SelfCheckActivity requester, int requestCode, int[] grantResults) {
        if (requestCode != 0) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requester.callPhone();
            return;
        }
        // After a denial, a true rationale means the prompt can be shown again, while false is
        // treated as a permanent denial.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requester, CALL_PHONE_PERMISSIONS[0])) {
            requester.onPermissionDenied();
            return;
        }

        requester.onPermissionPermanentlyDenied();
    }
}
