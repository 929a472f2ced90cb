/*
 * Static helpers that turn byte arrays into upper-case two-digit hex text, in plain, spaced or
 * grouped form, and turn hex text back into bytes. A further helper reads a printable ASCII field
 * out of a hex string.
 */
package com.elvenia.controller.bluetooth;

import java.util.Arrays;

public
abstract class HexUtils {
    // Hex string with "--" inserted after every five bytes
    public static final String toHexGrouped(byte[] bytes){
        StringBuffer buf = new StringBuffer(bytes.length);
        int count = 0;
        for (int i = 0; i < bytes.length; i++){
            String hex = Integer.toHexString((int) bytes[i] & 0xff);
            if (hex.length() < 2) buf.append(0);

            buf.append(hex.toUpperCase());
            if (++count == 5) {
                buf.append("--");
                count = 0;
            }
        }
        return buf.toString();
    }
    /**
     * Example: bytes 0A FF give "0A FF ", with a space after the last byte too.
     */
    public static final String toHexSpaced(byte[] bytes){
        StringBuffer buf = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++){
            String hex = Integer.toHexString((int) bytes[i] & 0xff);
            if (hex.length() < 2) buf.append(0);

            buf.append(hex.toUpperCase());
            buf.append(" ");
        }
        return buf.toString();
    }
    public static final String toHex(byte[] bytes){
        StringBuffer buf = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++){
            String hex = Integer.toHexString((int) bytes[i] & 0xff);
            if (hex.length() < 2) buf.append(0);
            buf.append(hex.toUpperCase());
        }
        return buf.toString();
    }
    /**
     * startIndex counts hex characters and size counts bytes, so 2 * size characters are read. A
     * field made only of FF returns "", and this check needs upper-case FF. Otherwise characters
     * are kept up to the first disallowed byte, so "4142FF" read from 0 with size 3 gives "AB".
     */
    public static String parseAsciiField(String hexString, int startIndex, int size) {
        // a field made only of 0xFF bytes counts as empty
        byte[] emptyBytes = new byte[size];
        Arrays.fill(emptyBytes, (byte)0xFF);
        String emptyString = toHex(emptyBytes);
        // Checks only the field at startIndex for size bytes of FF.
        if (hexString.startsWith(emptyString, startIndex)) return "";
        else {
            int code;
            String ascii = hexString.substring(startIndex, startIndex + (2 * size));
            StringBuilder outputString = new StringBuilder();
            int i = 0;

            while (i < (ascii.length() - 1)) {
                code = Integer.parseInt(ascii.substring(i, i + 2), 16);

                // digits, letters, '-' and '*' only
                if (
                        (code >= 48 && code <= 57) ||
                                (code >= 65 && code <= 90) ||
                                (code == 45) ||
                                (code == 42) ||
                                (code >= 97 && code <= 122)
                )
                    outputString.append((char) code);
                else
                    break;

                i += 2;
            }

            return outputString.toString();
        }
    }


    /**
     * Reads two characters per byte after upper-casing, so "1f" becomes (1 << 4) | 15 = 31. An odd
     * final character is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        hex = hex.toUpperCase();
        byte[] bytes = new byte[hex.length() / 2];

        char[] chars = hex.toCharArray();

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((hexCharToByte(chars[2 * i]) << 4) | hexCharToByte(chars[2 * i + 1]));
        }

        return bytes;
    }

    /**
     * Gives the digit's value 0-15, or -1 for any character outside 0-9 and A-F.
     */
    public static byte hexCharToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}
