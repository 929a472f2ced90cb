package com.elvenia.controller.util;

import android.content.Context;

import com.elvenia.controller.activity.MyApplication;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.data.ToiletDataService;

/**
 * The older maintenance screen's nozzle and reset actions. The nozzle commands are the ones the
 * program's MaintainActivity sends.
 */
public abstract class NozzleController {
    /**
     * Cleans the wash nozzle (0x3A/0x01) or, with wash false, the dryer nozzle (0x9A/0x01).
     */
    public static void startNozzleClean(Context context, boolean wash) {
        if (wash) {
            FunctionCommandCtl.setHostVolumeFlag(true);
        } else {
            FunctionCommandCtl.setDeodorizerEnable(true);
        }
    }

    /**
     * The nozzle cleans itself (0x2A/0x02).
     */
    public static void startAutoCleanNozzle(Context context) {
        FunctionCommandCtl.setSelfCleanEnable(true);
    }

    /**
     * The user's wash settings back to their defaults, in use and stored.
     */
    public static void restoreDefaults(Context context) {
        MyApplication app = MyApplication.getInstance();
        ToiletDataService store = new ToiletDataService(context);
        app.deviceConfig = store.getDefaultToiletData(app.deviceName);
        store.saveObject(app.deviceConfig);
    }
}
