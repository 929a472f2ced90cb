package com.elvenia.controller.util;

/**
 * Serial numbers the toilet reports (reply 0x3F/0x12).
 */
public abstract class SerialValidator {
    /**
     * A serial counts once the toilet has reported one: not null and not blank.
     */
    public static boolean isValid(String serial) {
        return serial != null && !serial.trim().isEmpty();
    }
}
