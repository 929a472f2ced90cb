package com.elvenia.controller.util;

import java.util.Locale;

/**
 * Play times of the older music screen.
 */
public abstract class TimeFormatter {
    /**
     * Milliseconds as minutes and seconds, e.g. 83000 gives "01:23".
     */
    public static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
