/*
 * Factory-menu debug settings, stored as one JSON string under key "debugValues" in the private
 * preferences file of the same name. load builds an instance from that JSON or returns defaults.
 * save writes MyApplication.debugValues rather than any passed object, so edits reach storage only
 * after they are applied to that shared instance.
 */
package com.elvenia.controller.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvenia.controller.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class FactoryMenuDebugValues {

    private int distanceValue = 0;
    private int coverOpenValue = 0;
    private int coverCloseValue = 0;
    private int seatOpenValue = 0;
    private int seatCloseValue = 0;
    private int linminduValue = 30;

    /**
     * With no stored string the defaults apply: 30 for linminduValue and 0 for the rest. Gson sets
     * fields directly, bypassing setters, so a stored distanceValue outside 0 to 2 is not reset on
     * load. Fields absent from the JSON keep their defaults because Gson runs the no-argument
     * constructor.
     */
    public static FactoryMenuDebugValues load(Context context) {
        FactoryMenuDebugValues fmdv = new FactoryMenuDebugValues();
        String configString;
        SharedPreferences settings = context.getSharedPreferences("debugValues", Context.MODE_PRIVATE);
        configString = settings.getString("debugValues", null);
        if (configString != null) {
            Gson gson = new Gson();
            fmdv = gson.fromJson(configString, new TypeToken<FactoryMenuDebugValues>() {}.getType());
        }
        return fmdv;
    }

    public static void save(Context context) {
        String configString;
        SharedPreferences settings = context.getSharedPreferences("debugValues", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        configString = gson.toJson(MyApplication.getInstance().debugValues);
        editor.putString("debugValues", configString);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Out-of-range input becomes 0, not the nearest bound: with limit 2, -1 and 3 both give 0,
     * while 2 stays 2.
     */
    private int valueRangeLimit(int value, int limit) {
        if (value < 0 || value > limit) {
            return 0;
        }
        return value;
    }

    public int getCoverCloseValue() {
        return coverCloseValue;
    }

    public int getCoverOpenValue() {
        return coverOpenValue;
    }

    public int getDistanceValue() {
        return distanceValue;
    }

    public int getLinminduValue() {
        return linminduValue;
    }

    public int getSeatCloseValue() {
        return seatCloseValue;
    }

    public int getSeatOpenValue() {
        return seatOpenValue;
    }

    public void setCoverCloseValue(int coverCloseValue) {
        this.coverCloseValue = coverCloseValue;
    }

    public void setCoverOpenValue(int coverOpenValue) {
        this.coverOpenValue = coverOpenValue;
    }

    /**
     * The only setter that limits its input; the other values are stored as given.
     */
    public void setDistanceValue(int distanceValue) {
        this.distanceValue = valueRangeLimit(distanceValue, 2);
    }

    public void setLinminduValue(int linminduValue) {
        this.linminduValue = linminduValue;
    }

    public void setSeatCloseValue(int seatCloseValue) {
        this.seatCloseValue = seatCloseValue;
    }

    public void setSeatOpenValue(int seatOpenValue) {
        this.seatOpenValue = seatOpenValue;
    }
}
