package com.elvenia.controller.bluetooth;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class AssetUtil {
    public static final r2.r_2 jsonMapper = new r2.r_2();
    /**
     * readLine strips line terminators, so the lines are joined with no separators. On
     * IOException, returns whatever was read so far, possibly "".
     */
    public static String readAssetText(Context context, String name) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(name)));
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
    /**
     * Returns null when serialization throws, so callers must handle null.
     */
    public static String toJson(Object object) {
        try {
            return jsonMapper.g(object);
        } catch (k2.h_2 e) {
            e.printStackTrace();
        }
        return null;
    }
}
