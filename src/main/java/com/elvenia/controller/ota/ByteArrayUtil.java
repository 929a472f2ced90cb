/*
 * Joins byte arrays end to end into one new array, in argument order.
 */
package com.elvenia.controller.ota;

import java.util.Arrays;

public abstract class ByteArrayUtil {

    public static byte[] concat(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        for (byte[] array : rest) {
            totalLength += array.length;
        }
        // copyOf both sizes the result and fills its head with first, so {1,2} plus {3} and {4,5}
        // gives {1,2,3,4,5}.
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
