package com.elvenia.controller.activity;

import androidx.core.app.ActivityCompat;

import android.Manifest;

public abstract class CallPhonePermissions {

    public static final String[] CALL_PHONE_PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE
    };

    public static void requestCallPhonePermission(SelfCheckActivity requester) {
        String[] permissions = CALL_PHONE_PERMISSIONS;
        // If the permission is already granted, the call is placed without asking.
        if (b5.a_2.c(requester, permissions)) {
            requester.callPhone();
            return;
        }
        // Request code 0 is the only one handled in handlePermissionResult.
        ActivityCompat.requestPermissions(requester, permissions, 0);
    }

    public static void handlePermissionResult(SelfCheckActivity requester, int requestCode, int[] grantResults) {
        if (requestCode != 0) {
            return;
        }
        if (b5.a_2.f(grantResults)) {
            requester.callPhone();
            return;
        }
        // A denial ends in one of two callbacks, chosen by this check.
        if (!b5.a_2.e(requester, CALL_PHONE_PERMISSIONS)) {
            requester.onPermissionDenied();
            return;
        }

        requester.onPermissionPermanentlyDenied();
    }
}
