/*
 * Reads a bundled asset into one string and converts objects to and from JSON with one shared
 * Jackson ObjectMapper. Each helper catches its own exception, prints the stack trace and returns
 * a fallback instead of throwing: partial or empty text for assets, null for JSON.
 */
package com.elvenia.controller.bluetooth;

import android.content.Context;
import android.content.res.AssetManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class AssetUtil {
    public static final ObjectMapper jsonMapper = new ObjectMapper();
    public static String readAssetText(Context context, String name) {
        StringBuilder builder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(name)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops line terminators and nothing adds them back, so lines are joined
                // directly: lines "ab" and "cd" become "abcd".
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On a missing asset or read error this holds whatever was read before the failure,
        // possibly an empty string.
        return builder.toString();
    }
    public static String toJson(Object object) {
        try {
            return jsonMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the text does not parse; fields the class lacks are skipped.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Each call configures a fresh copy, so disabling the unknown-property check never
            // alters jsonMapper as toJson sees it.
            return jsonMapper.copy().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json, type);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
