/*
 * Gates two actions of HardStateErrorActivity behind runtime permissions. Each entry point checks
 * its whole permission set with granted and either runs the action at once or asks for the set.
 * onRequestPermissionsResult takes the answer and runs the action that matches the request code,
 * only when every permission was granted.
 */
package com.elvenia.controller.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions of the older error screen: location before it locates the phone (request
 * code 0), the phone permission before it calls the service line (request code 1). Granted
 * permissions run the action at once; a refusal runs nothing.
 */
public abstract class PermissionHelper {
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] CALL = {Manifest.permission.CALL_PHONE};

    public static void startLocatingWithPermissionCheck(HardStateErrorActivity target) {
        if (granted(target, LOCATION)) {
            target.startLocating();
        } else {
            ActivityCompat.requestPermissions(target, LOCATION, 0);
        }
    }

    public static void callServiceWithPermissionCheck(HardStateErrorActivity target) {
        if (granted(target, CALL)) {
            target.callService();
        } else {
            ActivityCompat.requestPermissions(target, CALL, 1);
        }
    }

    public static void onRequestPermissionsResult(HardStateErrorActivity target, int requestCode, int[] grantResults) {
        // An empty result array runs nothing; without this check the loop below would pass and the
        // action would run with no grant at all.
        if (grantResults.length == 0) {
            return;
        }
        // Every entry must be granted, so granting coarse but not fine location still returns
        // without locating.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // The codes match the 0 and 1 passed to requestPermissions above; any other code is
        // ignored.
        if (requestCode == 0) {
            target.startLocating();
        } else if (requestCode == 1) {
            target.callService();
        }
    }

    /**
     * True only when each listed permission is already granted; an empty array gives true.
     */
    public static boolean granted(HardStateErrorActivity target, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(target, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
