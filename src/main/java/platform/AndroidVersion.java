/*
 * Tells whether the device runs Android R (API 30) or later.
 */
package platform;

import android.os.Build;

public abstract class AndroidVersion {
    public static boolean isAndroidR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
