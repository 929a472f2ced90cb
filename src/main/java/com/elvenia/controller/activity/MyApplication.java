/*
 * Application subclass holding the state shared by all screens: connection objects, device and
 * configuration models, status flags, one reusable Toast and the reconnect dialog. onCreate stores
 * the static instance, initializes xUtils, sets the Bugly Beta upgrade texts, initializes Bugly
 * and parses assets/function.json into functionItems. sendBytes routes outgoing bytes to
 * sppConnection when useBleProtocol is true and to bleConnection otherwise. When sppConnection is
 * not connected, sendBytes either reconnects to toiletAddress or asks the user through
 * showReconnectDialog, which dereferences currentActivity. currentActivity must therefore be set,
 * as MainSettingActivity does in onResume, before any send can reach that dialog.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elvenia.controller.R;
import com.elvenia.controller.data.AlarmConfig;
import com.elvenia.controller.data.ToiletDataService;
import com.elvenia.controller.data.ConfigStore;
import com.elvenia.controller.data.ToiletStateData;
import com.elvenia.controller.data.HostModalFunction;
import com.elvenia.controller.data.MusicConfig;
import com.elvenia.controller.data.SensorData;
import com.elvenia.controller.data.HostStateData;
import com.elvenia.controller.util.BleCallbackHandler;
import com.elvenia.controller.util.BleConnection;
import com.elvenia.controller.bluetooth.AssetUtil;
import com.elvenia.controller.bluetooth.CommandBuilder;
import com.elvenia.controller.bluetooth.BleConnectionManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;

import org.xutils.x;

/**
 * 所有Activity共用的数据定义
 */
public class MyApplication extends com.elvenia.controller.MyApplication {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    public static MyApplication instance;
    /* 系统公共部分***********************************************************************************/
    public String deviceName, deviceAddress;  //设备名称和地址变量
    public boolean connected;                 // 是否已经连接到某设备
    public boolean scanning;                  // 是否处于搜索状态
    public boolean savePairedDevice;          // 允许保存设备信息
    public boolean bleReady;                 //蓝牙模块准备好
    public String logTag = "BidetLink";         //定义Log输出的标签
    public float scale = 1.0f;                //屏幕显示的缩放比例大小

    /* 洁身器部分*************************************************************************************/
    public BleConnectionManager sppConnection = null;

    /* BLE部分***************************************************************************************/
    public BluetoothGattCharacteristic writeCharacteristic = null;    //BLE数据通道（写数据）
    public BluetoothGattCharacteristic notifyCharacteristic = null;   //BLE数据通道（读通知）
    /**
     * Evaluated while the object is constructed; BluetoothAdapter.getDefaultAdapter returns null
     * on devices without Bluetooth.
     */
    public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public BleConnection bleConnection = null;
    public BleCallbackHandler bleCallbackHandler = null;

    //已连接洁身器信息（来自蓝牙）
    public BluetoothDevice connectedDevice = null;

    //已连接的Toilet信息
    public String toiletAddress = null;
    public String toiletName = null;
    public boolean reconnecting = false;
    public boolean logEnabled = true;            // 是否允许输出错误日志
    /* 所有连接部分参数******************************************************************************/
    public int rssiValue = 0;
    public int retryCount = 0;                // 当前记录已重试发送的次数
    public int sendCount = 0;
    public int receiveCount = 0;
    public int errorCount = 0;
    public int packetIndex = 0;
    /* 各类参数从这里指向 ***************************************************************************/
    public HostStateData toiletConfig = new HostStateData();    //洁身器的状态参数
    public AlarmConfig alarmConfig = new AlarmConfig();       //闹钟设置状态参数
    public ToiletStateData deviceConfig = new ToiletStateData();    //遥控器的状态参数
    public SensorData firstSensorData = new SensorData();
    public SensorData secondSensorData = new SensorData();
    /**
     * Built with this application during field initialization, which happens before onCreate runs.
     */
    public ConfigStore configStore = new ConfigStore(this);    // 参数文件存储器
    int maxRetry = 3;                       // 最大可重试次数参数
    public boolean fineWashing = false;
    public boolean useBleProtocol = true;
    public boolean commandPending = false;
    public boolean settingsChanged = false;
    public boolean dataSynced = false;
    public boolean selfCleaning = false;
    public boolean standardDisplay = true;
    /**
     * Host for showReconnectDialog and for the activity it starts from there.
     */
    public Activity currentActivity = null;    //当前激活的Activity
    public int connectionState = 0;
    public boolean bleFormat = true;
    public boolean autoConnect = true;
    public String protocolType = "BLE";           //通讯协议类型 SPP or BLE
    public boolean deviceFound = false;
    public MusicConfig musicConfig = new MusicConfig();               // 音乐播放状态参数
    public boolean firstStart = true;
    public boolean secondSensorDataReady = false;
    public boolean firstSensorDataReady = false;
    //功能列表
    public ArrayList<HostModalFunction> functionItems = null;
    public HostModalFunction.FunctionListBean deviceState = null;
    public AlertDialog alertDialog = null;
    /**
     * Remembers which activity hosts alertDialog, so a dialog whose host has been destroyed can be
     * dropped and a new one shown.
     */
    private Activity dialogActivity = null;
    // Flags the older screens set and read.
    public boolean initialized, keepBluetoothOn, syncWashOneKey, syncBidetOneKey;
    public boolean advancedTabShown, skipFirstModeCommand, skipSecondModeCommand;
    /**
     * One Toast shared by showToast and showToastOnUiThread. A new message replaces the text of
     * the current toast instead of queuing another one.
     */
    Toast toast = null;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 静态成员部分
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. The work is posted to
     * that activity's UI thread, so this can be called from Bluetooth callback threads.
     */
    public void showToastOnUiThread(final Context context, final int textId) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    // Created once with the application context. Later calls only change the
                    // text.
                    toast = Toast.makeText(context.getApplicationContext(), textId, Toast.LENGTH_LONG);
                } else {
                    toast.setText(textId);
                }
                toast.show();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 其它成员部分
    ///////////////////////////////////////////////////////////////////////////////////////////////

    void applyDeviceConfig(Context context, ToiletStateData deviceConfig) {
        // Saves the given config through ToiletDataService; the field this.deviceConfig is left
        // unchanged.
        ToiletDataService configLoader = new ToiletDataService(MyApplication.this);
        configLoader.saveObject(deviceConfig);

    }

    /**
     * Unlike showToastOnUiThread, this does not switch threads. It must be called on a thread with
     * a Looper, normally the main thread, because Toast.makeText needs one.
     */
    public void showToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    public void saveDevicePrefs(Context context, String section, String name, String addr) {
        // Nothing is saved when addr is null or savePairedDevice is false. The keys are section +
        // "name" and section + "addr". For example, section "toilet" gives "toiletname" and
        // "toiletaddr", the keys that loadToiletPrefs reads.
        if (addr != null && savePairedDevice) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(section + "name", name);
            editor.putString(section + "addr", addr);
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }

    /**
     * 按照当前协议发送字符串
     */
    public void sendText(String text) {
        // getBytes with no argument uses the platform default charset.
        sendBytes(text.getBytes());
    }

    void loadDeviceConfig(String address, Context context) {
        ToiletDataService configLoader = new ToiletDataService(MyApplication.this);
        // Replaces the whole deviceConfig field with the object stored for this address.
        this.deviceConfig = configLoader.getObject(address);
    }


    /**
     * 按照当前协议发送字节数组
     */
    public void sendBytes(byte[] bytes) {
        if (useBleProtocol) {
            if (sppConnection == null) {
                return;
            }
            // When not connected, these bytes are not sent or kept. The call only starts a
            // reconnect, or asks the user when no address is known, so the caller must send again
            // once connected.
            if (!sppConnection.isConnected()) {
                if (toiletAddress == null) {
                    showReconnectDialog();
                } else {
                    sppConnection.connect(toiletAddress);
                }
                return;
            }
            sppConnection.writeCharacteristicData(writeCharacteristic, bytes);
        } else {
            if (bleConnection == null) {
                return;
            }
            bleConnection.send(bytes);
        }
    }

    public boolean isSppDisconnected(Context context) {
        Log.d("xx", "IsSPPDisconnect useBleProtocol=" + useBleProtocol);
        // Under useBleProtocol, a missing sppConnection counts as connected (false). Otherwise the
        // result is true only when a callback handler exists and its state is not 3. For example,
        // state 3 gives false, state 0 gives true, and a null handler gives false.
        if (useBleProtocol) {
            if (sppConnection == null) {
                return false;
            }
            return !sppConnection.isConnected();
        } else
            return !(bleCallbackHandler == null || bleCallbackHandler.getConnectionState() == 3);

    }

    public byte[] buildCommand(byte type, byte code) {
        return CommandBuilder.buildCommand(type, code);
    }

    /**
     * Clears both sensor records and their ready flags together, so neither record is reported as
     * ready with cleared data.
     */
    public void clearSensorData() {
        firstSensorData.clearData();
        secondSensorData.clearData();
        firstSensorDataReady = false;
        secondSensorDataReady = false;
    }

    public void loadToiletPrefs(Context context) {
        // 获取当前的马桶地址信息
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        // Both stay null until saveDevicePrefs has stored them under section "toilet". With a null
        // toiletAddress, sendBytes opens the reconnect dialog instead of reconnecting directly.
        toiletAddress = sp.getString("toiletaddr", null);
        toiletName = sp.getString("toiletname", null);
    }

    /**
     * 输出错误到LOG
     *
     * @param message
     */
    public void logError(String message) {
        if (logEnabled) {
            Log.e(logTag, message);
        }

    }

    /**
     * 与洁身器连接断开后，提醒用户是否重连洁身器
     */
    public void showReconnectDialog() {
        // If the activity that hosted the previous dialog has been destroyed, the stale reference
        // is discarded so the check below does not block a new dialog.
        if (alertDialog != null && dialogActivity != null && dialogActivity.isDestroyed()) {
            alertDialog = null;
        }
        // No dialog is shown on the connection screen itself, on an activity that is finishing, or
        // while one is already open. currentActivity must be non-null here, because isFinishing is
        // called on it.
        if (currentActivity instanceof BluetoothSppSettingActivity
                || currentActivity.isFinishing() || alertDialog != null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        // Recorded so the destroyed-host check above can clear alertDialog on a later call.
        dialogActivity = currentActivity;
        // Not cancelable, so the dialog closes only through a button, and both buttons clear
        // alertDialog. A dialog whose activity was destroyed is dropped above.
        alertDialog = builder.setMessage(R.string.tipReconnect)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                alertDialog = null;
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                alertDialog = null;
                                Intent intent = new Intent(currentActivity,
                                        BluetoothSppSettingActivity.class);
                                // NEW_TASK is added because the intent is started from the
                                // activity held in the shared currentActivity field.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                currentActivity.startActivity(intent);
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * 设置软件升级UI
     */
    public void initBetaStrings() {

        // Copies each Bugly Beta upgrade text from string resources. These are read once, in the
        // locale that is active when the application is created.
        Beta.strToastYourAreTheLatestVersion = getString(R.string.demo_toast_you_are_the_latest_version);
        Beta.strToastCheckUpgradeError = getString(R.string.demo_toast_check_upgrade_error);
        Beta.strToastCheckingUpgrade = getString(R.string.demo_toast_checking_upgrade);
        Beta.strNotificationDownloading = getString(R.string.demo_notification_downloading);
        Beta.strNotificationClickToView = getString(R.string.demo_notification_click_to_view);
        Beta.strNotificationClickToInstall = getString(R.string.demo_notification_click_to_install);
        Beta.strNotificationClickToRetry = getString(R.string.demo_notification_click_to_retry);
        Beta.strNotificationDownloadSucc = getString(R.string.demo_notification_download_succ);
        Beta.strNotificationDownloadError = getString(R.string.demo_notification_download_error);
        Beta.strNotificationHaveNewVersion = getString(R.string.demo_notification_have_new_version);
        Beta.strNetworkTipsMessage = getString(R.string.demo_network_tips_message);
        Beta.strNetworkTipsTitle = getString(R.string.demo_network_tips_title);
        Beta.strNetworkTipsConfirmBtn = getString(R.string.demo_network_tips_confirm_btn);
        Beta.strNetworkTipsCancelBtn = getString(R.string.demo_network_tips_cancel_btn);
        Beta.strUpgradeDialogVersionLabel = getString(R.string.demo_upgrade_dialog_version_label);
        Beta.strUpgradeDialogFileSizeLabel = getString(R.string.demo_upgrade_dialog_file_size_label);
        Beta.strUpgradeDialogUpdateTimeLabel = getString(R.string.demo_upgrade_dialog_update_time_label);
        Beta.strUpgradeDialogFeatureLabel = getString(R.string.demo_upgrade_dialog_feature_label);
        Beta.strUpgradeDialogUpgradeBtn = getString(R.string.demo_upgrade_dialog_upgrade_btn);
        Beta.strUpgradeDialogInstallBtn = getString(R.string.demo_upgrade_dialog_install_btn);
        Beta.strUpgradeDialogRetryBtn = getString(R.string.demo_upgrade_dialog_retry_btn);
        Beta.strUpgradeDialogContinueBtn = getString(R.string.demo_upgrade_dialog_continue_btn);
        Beta.strUpgradeDialogCancelBtn = getString(R.string.demo_upgrade_dialog_cancel_btn);
    }

    /**
     * 特殊模式
     */
    public boolean isSpecialMode() {
        // True for connection states 10, 11 and 4. OneSetSettingActivity chooses its special
        // layout from this result.
        return connectionState == 10
                || connectionState == 11
                || connectionState == 4;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  初始化和主程序使用部分
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so everything that runs later in onCreate, and any caller of getInstance,
        // sees the application.
        instance = this;

        x.Ext.init(this);
        x.Ext.setDebug(true); // 输出debug日志
        // 设置软件升级UI
        initBetaStrings();
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);//初始化设置
        // functionItems stays null until this parse runs; it is filled from the text of the
        // function.json asset.
        functionItems = (ArrayList<HostModalFunction>) JSON.parseArray(AssetUtil.readAssetText(this, "function.json"), HostModalFunction.class);
        Log.d("xx", "functions size=" + functionItems.size());
    }
}
