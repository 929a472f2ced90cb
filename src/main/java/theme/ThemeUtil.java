package theme;

import com.elvenia.controller.MyApplication;

/**
 * The app's appearance, from MyApplication.viewState ("atheme_mode"): 0 classic, 1 modern (the
 * dark screens), 2 the OEM builds' look.
 */
public class ThemeUtil {
    public static boolean isDarkMode() {
        return MyApplication.getInstance().viewState == 1;
    }

    public static boolean isNightMode() {
        return MyApplication.getInstance().viewState == 2;
    }
}
