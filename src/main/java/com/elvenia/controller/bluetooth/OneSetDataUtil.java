/*
 * Builds, saves and loads one-key presets for each device. A list is stored as Gson JSON in the
 * "onekeyList" preferences under "onesetinfo" plus the serial number, so each sn has its own list.
 * getFunctionCode and getFunctionName translate between function names and the codes 1, 2, 4 and
 * 9. createOneSetData builds a new preset from the current toiletState held on the application.
 */
package com.elvenia.controller.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.data.OneSetData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class OneSetDataUtil {

    public static List<OneSetData> loadOneSetList(Context context, String sn) {
        SharedPreferences sharedData = context.getSharedPreferences("onekeyList", Context.MODE_PRIVATE);
        // A null sn still forms a key, "onesetinfonull", through string concatenation.
        String sp_value = sharedData.getString("onesetinfo"+ sn, null);

        List<OneSetData> setList = new ArrayList<>();
        // When nothing is stored for this sn, the caller gets an empty, mutable list rather than
        // null.
        if (sp_value != null) {
            Type type = new TypeToken<List<OneSetData>>() {
            }.getType();
            Gson gson = new Gson();
            setList = gson.fromJson(sp_value, type);
        }

        return setList;
    }

    public static int getFunctionCode(String functionName) {
        int code = 2;
        // Any name outside the four cases maps to 0, so the starting value 2 never reaches the
        // caller.
        switch (functionName) {
            case "wash":
                code = 1;
                break;
            case "bidet":
                code = 2;
                break;
            case "dry":
                code = 4;
                break;
            case "flush":
                code = 9;
                break;
            default:
                code = 0;
                break;
        }
        return code;
    }

    /**
     * Unknown codes, including the 0 from getFunctionCode, fall back to "wash", so "foo" goes to 0
     * and comes back as "wash".
     */
    public static String getFunctionName(int functionCode) {
        String name = "wash";
        switch (functionCode) {
            case 1: name = "wash"; break;
            case 2: name = "bidet"; break;
            case 4: name = "dry"; break;
            case 9: name = "flush"; break;
        }
        return name;
    }

    public static OneSetData createOneSetData(String functionName, int functionCode) {
        OneSetData oneSetData = new OneSetData();
        MyApplication application = MyApplication.getInstance();
        oneSetData.setName(functionName);
        oneSetData.setFunction(functionCode);

        // Flush, code 9, keeps OneSetData's own default time; every other code gets 180.
        if(functionCode != 9) {
            oneSetData.setTime(180);
        }

        // The settings are chosen by name, not code, so ("dry", 1) still receives the dry
        // settings. Dry takes the wind temperature with fixed position 2, water 2 and massage 1.
        if(functionName.equals("dry")) {
            oneSetData.setTemp(application.toiletState.getWindTemperature());
            oneSetData.setPosition(2);
            oneSetData.setWater(2);
            oneSetData.setMassage(1);
        }
        else if(functionName.equals("bidet")) {
            oneSetData.setTemp(application.toiletState.getBidetTemperature());
            oneSetData.setPosition(application.toiletState.getBidetPosition());
            oneSetData.setWater(application.toiletState.getBidetFlow());
            oneSetData.setMassage(application.toiletState.getBidetMassageMode());
        }
        else {
            // wash settings, also used for every other function
            oneSetData.setTemp(application.toiletState.getWashTemperature());
            oneSetData.setPosition(application.toiletState.getWashPosition());
            oneSetData.setWater(application.toiletState.getWashFlow());
            oneSetData.setMassage(application.toiletState.getMassageMode());
        }
        oneSetData.setStep(1);
        return oneSetData;
    }

    public static void saveOneSetList(Context context, List<OneSetData> regulateList, String sn){
        SharedPreferences sharedData = context.getSharedPreferences("onekeyList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedData.edit();
        // save oneset list to priferences
        Gson gson = new Gson();
        String json = gson.toJson(regulateList);
        editor.putString("onesetinfo"+ sn, json);
        // commit writes synchronously, so a loadOneSetList call made after this returns reads the
        // new list.
        editor.commit();
    }
}
