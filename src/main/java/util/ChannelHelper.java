package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The build channel, given by the manifest's "CHANNEL" meta-data ("elvenia" for the maker's own
 * build; "gc", "oem", "special", "nooka", "googleplay" for the others the code tells apart).
 */
public class ChannelHelper {
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isDefaultChannel(Context context) {
        return "elvenia".equals(getChannel(context));
    }

    public static boolean isOemChannel(Context context) {
        return "oem".equals(getChannel(context));
    }

    public static boolean isSpecialChannel(Context context) {
        return "special".equals(getChannel(context));
    }

    public static boolean isSubBrand(Context context) {
        return "nooka".equals(getChannel(context));
    }

    /** OEM builds show their title text instead of the maker's logo. */
    public static boolean isLogoHidden(Context context) {
        return isOemChannel(context);
    }

    /** The "gc" build opens the update screen by itself, with no screen to go back to. */
    public static boolean shouldHideBack(Context context) {
        return "gc".equals(getChannel(context));
    }

    /** The "gc" build lists every Bluetooth device, not only the maker's toilets. */
    public static boolean showAllDevices(Context context) {
        return "gc".equals(getChannel(context));
    }
}
