/*
 * Wraps the default SharedPreferences behind a lazily created singleton. put and get choose the
 * typed editor or getter from the runtime simple class name of the value or default, and maps are
 * stored as Gson JSON strings. Every write method commits synchronously before it returns.
 */
package com.elvenia.controller.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvenia.controller.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesUtil {
    /**
     * getInstance creates this on first use from the application context and returns the same
     * object afterwards.
     */
    public static SharedPreferencesUtil instance = null;
    public SharedPreferences preferences = null;

    public SharedPreferencesUtil(Context context) {
        // A null context leaves preferences null, so the other methods need an instance built with
        // a real context.
        if(context == null) return;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized SharedPreferencesUtil getInstance(){
        if(instance == null){
            MyApplication application = MyApplication.getInstance();
            instance = new SharedPreferencesUtil(application.getApplicationContext());
        }
        return instance;
    }

    public void put(String key, Object object) {
        if(object == null) return;

        // Only String, Integer, Boolean, Float and Long are written; any other type, such as
        // Double, writes nothing, although the empty edit is still committed.
        String type = object.getClass().getSimpleName();
        SharedPreferences.Editor editor = preferences.edit();

        if( "String".equals(type) ){
            editor.putString(key, (String)object);
        }else if( "Integer".equals(type) ){
            editor.putInt(key, (Integer)object);
        }else if( "Boolean".equals(type) ){
            editor.putBoolean(key, (Boolean)object);
        }else if( "Float".equals(type) ){
            editor.putFloat(key, (Float)object);
        }else if( "Long".equals(type) ){
            editor.putLong(key, (Long)object);
        }
        editor.commit();
    }

    public void putMap(String key, Map<Object, Object> map) {
        if (map == null || map.isEmpty()) return;
        if (map.size() < 1) return;

        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        // The whole map becomes one JSON string under key, replacing any earlier value.
        String json = gson.toJson(map);
        editor.putString(key, json);
        editor.commit();
    }

    public void remove(String key) {
        if(key == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * The default's type chooses the getter. If the stored value has another type, the getter
     * throws and the default is returned.
     */
    public Object get(String key, Object defaultObject) {
        if(defaultObject == null) return null;

        // For example, a default of 0 is autoboxed to Integer and read with getInt, returning the
        // stored int or 0 when the key is absent.
        String type = defaultObject.getClass().getSimpleName();
        try {
            if( "String".equals(type) ){
                return preferences.getString(key, (String)defaultObject);
            }else if( "Integer".equals(type) ){
                return preferences.getInt(key, (Integer)defaultObject);
            }else if( "Boolean".equals(type) ){
                return preferences.getBoolean(key, (Boolean)defaultObject);
            }else if( "Float".equals(type) ){
                return preferences.getFloat(key, (Float)defaultObject);
            }else if( "Long".equals(type) ){
                return preferences.getLong(key, (Long)defaultObject);
            }
        }catch(Exception e) {
            return defaultObject;
        }
        // Reached only when the default's type is none of the five handled ones.
        return null;
    }

    public Map<Object, Object> getMap(String key) {

        Map<Object, Object> map = new HashMap<Object, Object>();
        String json = preferences.getString(key, null);
        // A missing key gives a new empty HashMap, never null.
        if (json == null) return map;

        Type type = new TypeToken<Map<Object, Object>>(){}.getType();
        Gson gson = new Gson();
        // Under Gson's default handling for Object values, numbers come back as Double, so a
        // stored 3 is read as 3.0.
        return gson.fromJson(json, type);
    }

    public void clear(Context context) {
        SharedPreferences.Editor editor = preferences.edit(); //获取编辑器
        // Removes every key in the default preferences file, including ones written by other code
        // through the same file.
        editor.clear();
        editor.commit(); //提交修改
    }
}
