/*
 * Serves as the common base for screens: on creation it binds the shared application object,
 * applies a theme, registers a receiver for the app's own Bluetooth connection broadcasts and
 * adapter state changes, and loads a persisted list of serial-number and time records. The
 * receiver updates the title-bar Bluetooth icon and, on connect, starts a background thread that
 * either opens an update screen or sends a timed sequence of device commands. EventBus subscribers
 * react to OTA status, wave-command, activation-state and serial-number events, and some of them
 * start an HTTP query whose JSON reply comes back through the shared updateHandler and may show an
 * update prompt. The location listener reverse-geocodes one fix and posts an activation record,
 * and a successful reply is saved back into the persisted list. onResume records the resumed
 * screen in the application object, and the other handlers read it to decide which screen opens
 * dialogs and new screens.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.BluetoothHelper;
import com.elvenia.controller.bluetooth.AssetUtil;
import com.elvenia.controller.bluetooth.LocaleUtil2;
import com.elvenia.controller.bluetooth.PacketUtil;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.bluetooth.TimeUtil;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.data.ActivationEvent;
import com.elvenia.controller.data.ActivationInfoBean;
import com.elvenia.controller.data.BlackBoxEventMessage;
import com.elvenia.controller.data.MessageEvent;
import com.elvenia.controller.data.ReportLocationTimeBean;
import com.elvenia.controller.data.UsedData;
import com.elvenia.controller.ota.HttpGetThread;
import com.elvenia.diviceconnect.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dialog.ConfirmDialog;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.TitleBarHelper;
import util.ChannelHelper;
import util.ServerBase;
import theme.ThemeUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaseActivity extends AppCompatActivity {
    public static final String TAG = "BaseActivity";

    // 上次收到波形指令的时间
    public static long lastWaveTime;

    /**
     * Set in onCreate from the application singleton; every handler below reads the shared
     * connection flags and currentActivity through it, so none of them may run before onCreate.
     */
    public MyApplication myApp;
    /**
     * Raw list whose elements are cast to ReportLocationTimeBean; loadReportLocationList replaces
     * it wholesale when stored JSON exists, otherwise it stays the empty list created here.
     */
    public List reportLocationList = new ArrayList<>();// 上报位置列表

    /**
     * Obtained in onCreate; the location listener removes itself from this manager after its first
     * fix.
     */
    public LocationManager activationLocationManager;

    /**
     * Kept in a field so the command thread in connectionReceiver can dismiss the dialog that the
     * UI thread created while the thread slept.
     */
    public ConfirmDialog offlineTipDialog;

    /**
     * Dispatches on the intent action: three app-defined strings for connected, disconnected and
     * connecting, plus the system adapter state change; the icon codes passed to TitleBarHelper
     * are 2, 0 and 1 respectively, and 0 again when the adapter turns off.
     */
    public final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.info(TAG, "action=" + action);
            if (action.equals("ble_device_connected")) {
                AppLogger.info(TAG, "ON_DEVICE_CONNECTED change TitleBar status");
                TitleBarHelper.updateBluetoothIcon(BaseActivity.this, 2); // 已连接状态

                // The cast assumes an Activity context. toShortString yields the component in
                // braces, so the contains test against the current screen's local class name lets
                // only the front screen's receiver start the command thread, although every open
                // BaseActivity receives the broadcast.
                String curActivityName = ((Activity) context).getComponentName().toShortString();
                if (curActivityName.contains(myApp.currentActivity.getLocalClassName())) {
                    AppLogger.info(TAG, "ON_DEVICE_CONNECTED send command");
                    // Runs off the main thread because it sleeps between steps; branches are tried
                    // in order: the dialog-shown flag, then the busy flag, then the channel name,
                    // then the default command sequence.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The dialog-shown and busy branches differ only in the wait
                                // before the tip is dismissed and the update screen is started
                                // from this thread: 2000 ms versus 3000 ms.
                                if (myApp.dialogShown) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            offlineTipDialog = new ConfirmDialog(BaseActivity.this, getString(R.string.title_tip), getString(R.string.ota_exit_offline_tip));
                                            offlineTipDialog.init();
                                            offlineTipDialog.setupListeners();
                                            offlineTipDialog.show();
                                        }
                                    });
                                    // The sleep gives the posted UI runnable time to create and
                                    // show the dialog before this thread reads the field and
                                    // dismisses it.
                                    Thread.sleep(2000);
                                    offlineTipDialog.dismiss();
                                    Intent intent1 = new Intent(myApp.currentActivity, OTAUpdateActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                } else if (myApp.busy) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            offlineTipDialog = new ConfirmDialog(BaseActivity.this, getString(R.string.title_tip), getString(R.string.ota_exit_offline_tip));
                                            offlineTipDialog.init();
                                            offlineTipDialog.setupListeners();
                                            offlineTipDialog.show();
                                        }
                                    });
                                    Thread.sleep(3000);
                                    offlineTipDialog.dismiss();
                                    Intent intent1 = new Intent(myApp.currentActivity, OTAUpdateActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                } else if ("gc".equals(ChannelHelper.getChannel(BaseActivity.this))) {
                                    Thread.sleep(2000);
                                    Intent intent1 = new Intent(myApp.currentActivity, GcOtaActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                } else {
                                    // Default sequence: self-test, reset, an optional MTU request
                                    // and the drain cycle, with the connection checked before each
                                    // step, so a disconnect during any sleep ends the thread
                                    // before the next command.
                                    Thread.sleep(2000);
                                    if (!myApp.bleController.isConnected()) return;

                                    FunctionCommandCtl.startSeatSelfTest();
                                    Thread.sleep(500);
                                    if (!myApp.bleController.isConnected()) return;
                                    FunctionCommandCtl.sendResetCommand();

                                    if (!myApp.bleController.isConnected()) return;
                                    // The MTU request and its extra 1000 ms are skipped while the
                                    // update screen is in front; with it the drain cycle starts
                                    // about 2000+500+1000+500 = 4000 ms after the broadcast,
                                    // without it about 3000 ms.
                                    if (!(myApp.currentActivity instanceof OTAUpdateActivity)) {
                                        Thread.sleep(1000);
                                        FunctionCommandCtl.requestMtuAfterDelay();
                                    }
                                    Thread.sleep(500);
                                    if (!myApp.bleController.isConnected()) return;
                                    FunctionCommandCtl.startDrainCycle();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            } else if (action.equals("ble_device_disconnected")) {// 设备断开连接
                TitleBarHelper.updateBluetoothIcon(BaseActivity.this, 0); // 断开状态

                // Clearing pendingName stops the location listener from posting an activation,
                // because it requires a non-empty name.
                myApp.pendingName = "";

                // 重新连接
                if (myApp.connecting &&
                        !myApp.dialogShown &&
                        !myApp.busy && myApp.bleController != null) {
                    // connecting is cleared before connect, so this broadcast triggers a single
                    // reconnect; nothing reconnects while a dialog is shown, the app is busy or no
                    // controller exists.
                    myApp.connecting = false;
                    myApp.bleController.connect(myApp.toiletAddr);
                }
            } else if (action.equals("ble_device_connecting")) {
                // 设备连接中
                TitleBarHelper.updateBluetoothIcon(BaseActivity.this, 1); // 连接中状态
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The ERROR default means a missing extra matches neither case and nothing
                // happens.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // A STATE_OFF handled below nulls the controller, so the next STATE_ON
                        // goes through this branch unless the controller was rebuilt in between.
                        if (myApp.bluetoothAdapter == null || myApp.bleController == null) {
                            myApp.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            BluetoothHelper bluetoothHelper = new BluetoothHelper(BaseActivity.this);
                            bluetoothHelper.enableBluetooth();
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        myApp.bleController = null;
                        TitleBarHelper.updateBluetoothIcon(BaseActivity.this, 0); // 断开状态
                        myApp.pendingName = "";
                        break;
                }
            }
        }
    };

    /**
     * updateHandler reads the response from whichever thread this field holds when the message
     * arrives, so a new query started before the earlier reply is handled replaces the thread that
     * gets read.
     */
    public HttpGetThread updateThread;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread; what value 1 is the only one acted on, and it reads the reply from updateThread.
     */
    public Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject object = updateThread.getResponse();

                    // A missing or null code ends handling quietly, and so does any code other
                    // than 3000; a non-numeric code makes getInt throw JSONException, which the
                    // catch below logs.
                    if (object == null || object.isNull("code")) {
                        return;
                    }
                    UsedData usedData = new UsedData();

                    try {
                        usedData.setCodeMsg(object.getInt("code"));
                        if (usedData.getCodeMsg() == 3000) { // 标记需要更新

                            // Each getString throws if its key is absent, so a reply missing any
                            // of the four data fields shows no prompt.
                            JSONObject dataObject = object.getJSONObject("data");

                            // 获取下载地址
                            String url = dataObject.getString("download_link");
                            usedData.setUrl(url);

                            // 获取 new_version
                            String newVersion = dataObject.getString("new_version");
                            usedData.setNewVersion(newVersion);

                            // 获取 description
                            String description = dataObject.getString("description");
                            usedData.setUpdateLog(description);

                            String fileHash = dataObject.getString("fileHash");
                            usedData.setHash(fileHash);

                            // Ignored versions are stored as keys of a map in preferences; a
                            // matching new version stops here, before any dialog.
                            Map ignoreMap = SharedPreferencesUtil.getInstance().getMap("ignore_software_version"); // 获取指定的map对象
                            if (ignoreMap.containsKey(usedData.getNewVersion())) {
                                // 已经忽略
                                return;
                            }

                            // handleMessage already runs on the main thread, so runOnUiThread runs
                            // the block at once; the OTA screen check inside skips the prompt
                            // while the update screen is in front.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (myApp.currentActivity instanceof OTAUpdateActivity) {
                                        return;
                                    }

                                    // The new version text sits between the two tip strings, and
                                    // the dialog opens on the current screen rather than on this
                                    // activity.
                                    String content = getString(R.string.ota_tip1) + usedData.getNewVersion() + getString(R.string.ota_tip2);
                                    ConfirmDialog confirmDialog = new ConfirmDialog(myApp.currentActivity, getString(R.string.title_tip), content);
                                    confirmDialog.setConfirmText(getString(R.string.ota_update_now));
                                    confirmDialog.setCancelVisible();
                                    confirmDialog.setCancelText(getString(R.string.ota_ignore_new_version));
                                    // The cancel button is labelled as ignore: pressing it reloads
                                    // the map, adds the version as both key and value and saves
                                    // it, so later replies for that version stop at the check
                                    // above.
                                    confirmDialog.setOnCancelListener(new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {

                                            Map ignoreMap = SharedPreferencesUtil.getInstance().getMap("ignore_software_version"); // 获取指定的map对象
                                            ignoreMap.put(usedData.getNewVersion(), usedData.getNewVersion());
                                            SharedPreferencesUtil.getInstance().putMap("ignore_software_version", ignoreMap);
                                        }
                                    });
                                    confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            Intent intent = new Intent(myApp.currentActivity, OTAUpdateActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    });
                                    confirmDialog.show();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles one fix: it unregisters itself first so later fixes are not delivered, then
     * reverse-geocodes with a Chinese locale and posts an activation with the first full address
     * line.
     */
    public LocationListener activationLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            AppLogger.info(TAG, "latitude: " + latitude + ", longitude: " + longitude);
            getLocationManager(BaseActivity.this).removeUpdates(activationLocationListener);

            // 逆地理编码
            Geocoder geocoder = new Geocoder(BaseActivity.this, Locale.CHINESE);
            // result stays null when the geocoder throws, so a failed lookup only logs and posts
            // nothing.
            List<Address> result = null;
            try {
                result = geocoder.getFromLocation(
                        latitude,
                        longitude,
                        1);
            } catch (IOException e) {
                Log.e(TAG, "Geocoder failed: " + e.getMessage());
            }

            if (result != null && !result.isEmpty()) {
                String address = result.get(0).getAddressLine(0); // 完整地址
                String streetNumber = result.get(0).getSubThoroughfare(); // 街道号

                AppLogger.info(TAG, "address: " + address);
                AppLogger.info(TAG, "streetNumber: " + streetNumber);

                // pendingName is sent as the serial (onlyCode) of the product being activated; the
                // post only happens while it is set and the address line is non-empty, and adcode
                // is sent empty.
                if (myApp.pendingName != null && !myApp.pendingName.isEmpty() && !address.isEmpty()) {
                    postActivationFor(BaseActivity.this, myApp.pendingName, address, "");
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Static forwarders take the activity explicitly; the inner listeners and callbacks call them
     * with BaseActivity.this.
     */
    public static void saveReportLocationFor(BaseActivity activity, String onlyCode, String activateTime) {
        activity.saveReportLocation(onlyCode, activateTime);
    }

    public static void postActivationFor(BaseActivity activity, String onlyCode, String address, String adcode) {
        activity.postActivation(onlyCode, address, adcode);
    }

    public static MyApplication getApp(BaseActivity activity) {
        return activity.myApp;
    }

    public static LocationManager getLocationManager(BaseActivity activity) {
        return activity.activationLocationManager;
    }

    public static String getTag() {
        return TAG;
    }

    // 查询软件更新
    public final void checkSoftwareUpdate(String serial) {
        // The serial and the locale code go out as query parameters, and the reply is handled by
        // updateHandler.
        String url = "https://ota.maker.example/software/update";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("code", serial);
        params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(BaseActivity.this));
        // The field is assigned before start because updateHandler reads updateThread when the
        // reply message arrives.
        updateThread = new HttpGetThread(BaseActivity.this, params, updateHandler);
        updateThread.start();
    }

    /**
     * Restores the list from JSON stored under report_location_time; with nothing stored the field
     * keeps its current contents. Gson needs the TypeToken to build ReportLocationTimeBean
     * elements instead of generic maps.
     */
    public final void loadReportLocationList() {
        String reportLoca = (String) SharedPreferencesUtil.getInstance().get("report_location_time", null);
        AppLogger.info(TAG, "mReportLocationList=" + reportLoca);
        if (reportLoca == null) {
            return;
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ReportLocationTimeBean>>() {
            }.getType();
            reportLocationList = gson.fromJson(reportLoca, type);
        }
    }

    public final void saveReportLocation(String onlyCode, String activateTime) {

        // 遍历mReportLocationList列表，如果有数据存在，则更新该对象的time
        int i = 0;
        // Upsert by serial: i stops at the first match, so only the first duplicate is updated;
        // with two entries and no match i ends at 2, which equals the size, and a new entry is
        // appended.
        for (; i < reportLocationList.size(); i++) {
            if (onlyCode.equals(((ReportLocationTimeBean) reportLocationList.get(i)).getSerialNumber())) {
                ((ReportLocationTimeBean) reportLocationList.get(i)).setTime(activateTime);
                break;
            }
        }
        if (i == reportLocationList.size()) {
            //如果没有找到，则新建一个对象，并添加到列表中
            ReportLocationTimeBean reportLocationTimeBean = new ReportLocationTimeBean();
            reportLocationTimeBean.setSerialNumber(onlyCode);
            reportLocationTimeBean.setTime(activateTime);
            reportLocationList.add(reportLocationTimeBean);
        }

        // 更新SharedPreferences
        String json = AssetUtil.toJson(reportLocationList);

        AppLogger.info(TAG, "json: " + json);
        // The whole list is serialized and written back, so preferences hold the same entries as
        // the in-memory list after each call.
        SharedPreferencesUtil.getInstance().put("report_location_time", json);
    }

    public final void postActivation(String onlyCode, String activateAddress, String adcode) {
        // Builds the activation body on a new thread and hands the post to xUtils; the callback
        // below reports the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String activateTime = TimeUtil.getCurrentTime();

                ActivationInfoBean.LocationData2 activationInfoBean = new ActivationInfoBean.LocationData2();
                activationInfoBean.setOnlyCode(onlyCode);
                activationInfoBean.setAdcode(adcode);
                activationInfoBean.setActivateAddress(activateAddress);
                activationInfoBean.setActivateTime(activateTime);

                Gson gson = new Gson();
                String jsonData = gson.toJson(activationInfoBean);
                AppLogger.info(TAG, "jsonData:" + jsonData);

                // ServerBase.map turns the relative path into the full address once the body and
                // headers are set.
                RequestParams params = new RequestParams("/productActivate/activate");
                params.setAsJsonContent(true);
                params.setBodyContent(jsonData);
                params.setHeader("Content-Type", "application/json;charset=UTF-8");
                params.setUri(ServerBase.map(params.getUri()));

                x.http().post(params, new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        // A null body or a code other than 200 leaves the stored list unchanged;
                        // on 200 the saved time is taken again at reply time, not the activateTime
                        // sent in the body.
                        if (obj == null) return;

                        Log.d(TAG, "obj: " + obj);

                        int code = 0;
                        try {
                            code = obj.getInt("code");
                            AppLogger.info(TAG, "code=" + code);
                            if (code == 200) {
                                // 保存或更新激活时间到SharedPreferences
                                saveReportLocationFor(BaseActivity.this, onlyCode, TimeUtil.getCurrentTime());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors are only logged; there is no retry, so the record is not saved.
                        AppLogger.error(TAG, "连接超时：" + ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }).start();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSettingSuccess(MessageEvent messageEvent) {
        String message = messageEvent.getMessage();
        switch (message) {
            case "urial_ota_status":
                // REORDER_TO_FRONT brings an existing OTA screen forward instead of stacking a new
                // one. Nothing opens while otaActive is set.
                if (!myApp.otaActive &&
                        !(myApp.currentActivity instanceof OTAUpdateActivity)) {
                    Intent intent = new Intent(myApp.currentActivity, OTAUpdateActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
                break;
            case "recevieWaveCommand":
                // Gap in milliseconds since the last wave command: if it was 2500 ms ago, 2500 >
                // 1000, so the failure dialog shows and no query is made; within 1000 ms the
                // version query proceeds. With lastWaveTime still 0 the gap is huge and the
                // failure path is taken.
                long time = System.currentTimeMillis() - lastWaveTime;

                AppLogger.info(TAG, "time=" + time);

                if (time > 1000) {
                    final ConfirmDialog failDlg = new ConfirmDialog(BaseActivity.this,
                            getString(R.string.title_tip),
                            getString(R.string.ota_upgrade_status_fail) + "," + getString(R.string.ota_status_offline));

                    failDlg.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming the failure dialog sends a status request to the device
                            // again.
                            PacketUtil.sendStatusRequest();
                        }
                    });
                    failDlg.show();

                    return;
                }

                // 先查询升级版本, 再请求更新
                String param2 = PacketUtil.bcdToDecimal(messageEvent.getValue());
                AppLogger.error(TAG, "urial version:" + param2);

                String baseURL = "https://ota.maker.example/software/urial/update";
                RequestParams params = new RequestParams(baseURL);
                params.addQueryStringParameter("code", param2);
                params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(BaseActivity.this));

                updateThread = new HttpGetThread(BaseActivity.this, params, updateHandler);
                updateThread.start();
                break;
            default:
                break;
        }
    }

    /**
     * The special channel overrides dark mode; onCreate calls this before subclasses set their
     * content, so the theme reaches their views.
     */
    public void applyTheme() {
        if (ChannelHelper.isSpecialChannel(this)) {
            setTheme(com.elvenia.diviceconnect.R.style.Theme_Elvenia_Special);
        } else {
            boolean isDarkMode = ThemeUtil.isDarkMode();
            setTheme(isDarkMode ? com.elvenia.diviceconnect.R.style.Theme_Elvenia_Dark : com.elvenia.diviceconnect.R.style.Theme_Elvenia);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取 MyApplication 的实例
        myApp = MyApplication.getInstance();

        applyTheme();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ble_device_connected");
        filter.addAction("ble_device_disconnected");
        filter.addAction("ble_device_connecting");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // On Android 13 and later the receiver is registered as not exported, so other apps cannot
        // send it the custom actions, while the system adapter broadcast still arrives; older
        // versions pass 0.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Context.RECEIVER_NOT_EXPORTED : 0;
        registerReceiver(connectionReceiver, filter, flag);

        activationLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Loads the stored list once per screen; each BaseActivity keeps its own copy, and every
        // save writes its copy back to preferences.
        loadReportLocationList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetActivationMessage(ActivationEvent message) {

        String msg = message.getMessage();
        if (msg.equals("com.elvenia.SET_ACTIVATION_STATE")) {
            AppLogger.info(TAG, "event.getState()" + message.getState());
            // State 1 shows nothing; any other state prompts, on the current screen, to open the
            // activation screen.
            if (message.getState() == 1) return;

            ConfirmDialog confirmDialog = new ConfirmDialog(myApp.currentActivity,
                    getString(R.string.title_tip),
                    getString(R.string.activation_go));
            confirmDialog.setConfirmText(getString(R.string.sure_go));
            confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(myApp.currentActivity, ProductActivationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            confirmDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSerialMessage(BlackBoxEventMessage message) {
        String msg = message.getMessage();
        int type = message.getType();

        if (msg.equals("get_serial_number") && type == 16) {
            String result = message.getSerialNumber();

            int module = message.getModule();

            // Only type 16 serial events from module 0 carrying exactly this serial start the
            // update query; every other serial is ignored.
            if (module == 0 && result.equals("620000021002")) {

                // 查询软件更新
                checkSoftwareUpdate(result);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; both stay in the base class, so subclasses must
        // call super on both.
        unregisterReceiver(connectionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resumed subclass records itself, so currentActivity names the last resumed screen;
        // the receiver's front-screen test and the dialogs and intents above depend on it.
        myApp.currentActivity = this;
    }
}
