package com.elvenia.controller.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the older application's SensorData sets in the preferences file "config_store", one entry
 * per name.
 */
public class ConfigStore {
    public Context context;

    public ConfigStore(Context context) {
        this.context = context;
    }

    /**
     * The set saved under name, or a new one of type 0 when none was saved.
     */
    public SensorData load(String name) {
        SensorData data = new SensorData();
        data.name = name;
        data.setType(preferences().getInt(name, 0));
        return data;
    }

    public void save(SensorData data) {
        preferences().edit().putInt(data.name, data.type).apply();
    }

    public final SharedPreferences preferences() {
        return context.getSharedPreferences("config_store", Context.MODE_PRIVATE);
    }
}
