/*
 * Translates between a two-level model choice (a model index plus a sub-selection) and the host
 * model codes 70, 71 and 72. setDeviceModel turns a choice into a code and loads that code's
 * function list into the shared MyApplication. getModelSelection and getModelSummary read
 * MyApplication.hostModel back into a selection pair and a display label.
 */
package com.elvenia.controller.bluetooth;

import android.content.Context;
import android.util.Log;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.data.HostModalFunction;

import java.util.HashMap;
import java.util.Map;

public abstract class DeviceModelUtil {

    public static final String TAG = "s";

    /**
     * Model 0 gives 70; model 1 gives 71 for sub-selection 0 and 72 for 1. Any other pair leaves
     * the code at 0, and the function list is still fetched for 0. The code is returned but not
     * written to hostModel here, so the readers below see it only once a caller stores it.
     */
    public static int setDeviceModel(int model, int modle_sel) {
        int hostModel = 0;
        switch (model) {
            case 0:
                hostModel = 70;
                break;
            case 1:
                if (modle_sel == 0) {
                    hostModel = 71;
                } else if (modle_sel == 1) {
                    hostModel = 72;
                }
                break;

        }
        // update current function list
        MyApplication myApplication = MyApplication.getInstance();
        myApplication.currentFunction = HostModalFunction.getCurrentFunctionList(hostModel);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("device_model",hostModel);
        params.put("change_source", "manual");

        return hostModel;
    }

    /**
     * Inverse of setDeviceModel: hostModel 71 gives {1, 0} and 72 gives {1, 1}; 70 and any unknown
     * code give {0, 0}.
     */
    public static int[] getModelSelection() {

        int[] sels = {0,0};
        MyApplication myApplication = MyApplication.getInstance();
        int hostModel = myApplication.hostModel;
        switch (hostModel){
            case 70:
                sels[0] = 0;
                break;
            case 71:
                sels[0] = 1;
                sels[1] = 0;
                break;
            case 72:
                sels[0] = 1;
                sels[1] = 1;
                break;
        }

        return sels;
    }

    /**
     * Builds the label from a factory_model entry plus a sub-model suffix, so 72 yields entry 1
     * followed by " 2". Unknown codes fall back to entry 0 with no suffix, and "" is returned if
     * the array lacks the chosen entry.
     */
    public static String getModelSummary(Context context) {
        String[] modelNames = context.getResources().getStringArray(R.array.factory_model);
        Log.d(TAG, "getSummary: "+MyApplication.getInstance().hostModel);
        int model = MyApplication.getInstance().hostModel;
        int model_text = 0;
        String code = "";
        switch (model) {
            case 70:
                model_text = 0;
                break;
            case 71:
                model_text = 1;
                code = " 1";
                break;
            case 72:
                model_text = 1;
                code = " 2";
                break;
        }
        if (model_text < modelNames.length)
            return modelNames[model_text] + code;

        return "";
    }

    /**
     * True only for model index 1, the index that takes a sub-selection in setDeviceModel.
     */
    public static boolean isSecondModel(int deviceModel){
        switch (deviceModel){
            case 1:
                return true;
            default:
                return false;
        }
    }
}
