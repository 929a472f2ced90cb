/*
 * Reports a file's size in bytes, creating the file empty when it does not exist.
 */
package com.elvenia.controller.ota;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileHelper {
    public String TAG = "FileManager";

    public long sizeOrCreate(File file) {
        long bytes = 0;

        FileInputStream fis;
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                try {
                    // For a file just opened, available gives the full length; a missing file or
                    // an IOException leaves the result 0.
                    bytes = fis.available();
                } finally {
                    fis.close();
                }
            } else {
                file.createNewFile();
                System.out.println("文件不存在");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }


}
