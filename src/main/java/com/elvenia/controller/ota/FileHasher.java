/*
 * Returns the SHA-1 digest of a file's contents as upper-case hex, or null when the path is not a
 * regular file or reading fails.
 */
package com.elvenia.controller.ota;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public abstract class FileHasher {

    public static String sha1Hex(File file) {
        MessageDigest messageDigest = null;
        if (!file.isFile()) {
            return null;
        }
        byte buffer[] = new byte[1024];
        int len;
        try {
            messageDigest = MessageDigest.getInstance("SHA1");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The digest is read as a positive BigInteger (signum 1) so a set high bit does not make
        // the number negative.
        return new BigInteger(1, messageDigest.digest()).toString(16).toUpperCase();
    }
}
