package com.elvenia.controller.activity;

import org.greenrobot.eventbus.EventBus;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.DimensionHelper;
import com.elvenia.controller.bluetooth.FunctionCommandCtl;
import com.elvenia.controller.bluetooth.HexUtils;
import com.elvenia.controller.bluetooth.LocaleUtil2;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.PacketUtil;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.BlackBoxEventMessage;
import com.elvenia.controller.data.MessageEvent;
import com.elvenia.controller.data.OTADownloadUrlData;
import com.elvenia.controller.data.OTAUpdateMessage;
import com.elvenia.controller.data.UsedData;
import com.elvenia.controller.ota.FileDownloadThread;
import com.elvenia.controller.ota.FileHasher;
import com.elvenia.controller.ota.HexFile;
import com.elvenia.controller.ota.HttpGetThread;
import com.elvenia.controller.ota.HttpPostThread;
import com.elvenia.controller.ota.OtaCallback;
import com.elvenia.controller.ota.OtaUpdateManager;
import com.elvenia.controller.view.DivideView;
import com.elvenia.controller.view.ItemOtaVersionLayout;

import app.dialog.LoadingDialog;
import app.dialog.ProgressDialog2;
import app.dialog.TitleBarHelper;
import app.listener.StatusCallback;
import ble.BleConfig;
import otable.OtaBleConnection;
import otamodel.OtaRequest;
import otamodel.OtaState;
import dialog.ConfirmDialog;
import app.dialog.InputDialog2;
import util.ChannelHelper;
import theme.ThemeUtil;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Implements OtaCallback and StatusCallback so that app.bleController, after
 * setOtaAndCallback(this, this), delivers raw replies to onData and onInfo here; most of the other
 * callbacks are left empty.
 */
public class OTAUpdateActivity extends BaseActivity implements OtaCallback, StatusCallback {

    public static final String TAG = "OTAUpdateActivity";
    /**
     * Message code for otaHandler's connection poll in the direct BLE transfer; startBleOta posts
     * it first, and onDestroy removes any pending copies.
     */
    private static final int MSG_UPDATE = 14;

    public MyApplication app;
    public Context context;
    public ProgressDialog2 progressDialog;

    public ItemOtaVersionLayout localVersionItem;
    public ItemOtaVersionLayout newVersionItem;

    public Button checkButton, inputVersionButton;
    /**
     * True while the refresh icon spins. getOldVersion sets it, stopCheckingAnimation clears it,
     * and the 10 s watchdog in getOldVersion acts only while it is still true.
     */
    public boolean checking = false;
    public ImageView refreshImage;
    public DivideView divideView;
    public Button updateButton;
    public HttpGetThread mainVersionThread, bleVersionThread, waveVersionThread;//主控、蓝牙、小波版本查询线程
    public HttpGetThread byCodeThread;
    public HttpPostThread postThread;
    public SharedPreferences prefs;
    public FileDownloadThread downloadThread;
    public String mainVersion, waveVersion, bleVersion;//主控版本号，小波版本号，蓝牙版本号
    public String inputVersion; //手动输入的版本号
    /**
     * Expected SHA-1 hex of the file being downloaded, copied from the chosen pendingList entry.
     * downloadHandler compares it with the saved file's hash by exact string equality.
     */
    public String fileHash;

    public int fileCheckResult = 0;// 是否可以升级标志,0不升级，1升级

    /**
     * Number of version queries still outstanding: getNewVersion adds one per request and
     * handleVersionResponse subtracts one per parsed reply. Example: with main and wave queried,
     * the first no-update reply leaves 1 and shows nothing, and the second brings it to 0 and may
     * show the dialog.
     */
    public int pendingRequests = 0;
    /**
     * Once any reply carries an update, later no-update replies no longer show the no-new-version
     * dialog.
     */
    public boolean gotNewVersion;//是否已获取到新版本
    public boolean mainHasUpdate;//主控是否有新版本
    public boolean bleHasUpdate;//蓝牙是否有新版本
    public boolean waveHasUpdate;//小波是否有新版本
    /**
     * Copied from the pendingList entry at otaIndex. A value of 3 selects the direct BLE transfer
     * in startBleOta; any other value goes through otaManager.prepareUpdate.
     */
    public int otaType;//升级类型

    /**
     * Used only on the ota-type-3 path: startBleOta resolves otaDevice from app.toiletAddr and
     * reads the firmware into otaFileData, and otaConnection sends it once otaConnected is true.
     */
    public BluetoothDevice otaDevice;
    public OtaUpdateManager otaManager;
    public OtaBleConnection otaConnection;
    public byte[] otaFileData;

    /**
     * Written by otaConnectionListener on each connection state change and read by the MSG_UPDATE
     * poll; only BluetoothProfile.STATE_CONNECTED makes it true.
     */
    public boolean otaConnected = false;
    /**
     * Index into app.pendingList of the entry being flashed. findUrlData sets it, and it goes back
     * to 0 after every removal from the list.
     */
    public int otaIndex = 0;

    /**
     * Receives the result of the record upload sent on 'ota_update_init'. what 1 means a response
     * arrived, and only its code is logged; what -1 means the request failed.
     */
    public Handler postHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject obj = postThread.getResponse();
                    if (obj == null) return;
                    try {
                        int code = obj.getInt("code");
                        AppLogger.debug(TAG, "code=" + code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    AppLogger.info(TAG, "上传失败");
                    break;
            }
        }
    };

    /**
     * Keeps the screen on during the long transfer, picks the title from the app mode, builds the
     * views and OtaUpdateManager, then starts the first version check. onDestroy unregisters both
     * the receiver and EventBus, so these registrations must stay paired with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = MyApplication.getInstance();
        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_ota_update);
        // dialogShown takes precedence over busy when both are set; the same two flags relax the
        // connection checks elsewhere in this class.
        if (app.dialogShown) {
            TitleBarHelper.setTitleRes(app, this, R.string.user_mode_2, true);
        } else if (app.busy) {
            TitleBarHelper.setTitleRes(app, this, R.string.taiwan_mode, true);
        } else {
            TitleBarHelper.setTitleRes(app, this, R.string.common_mode, true);
        }
        // initView must run before getOldVersion, because getOldVersion writes to
        // localVersionItem, newVersionItem, checkButton and refreshImage.
        initView();
        otaManager = new OtaUpdateManager(this);

        // Set here without checking the link and cleared again in onDestroy.
        app.bleConnected = true;
        getOldVersion();

        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ble_device_disconnected");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // From Android 13, RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps out. System
        // broadcasts such as the adapter state change still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bluetoothReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bluetoothReceiver, filter);
        }
    }

    /**
     * On the app's own disconnect broadcast, reports status 2 for app.pendingAddr if an update had
     * started, then cancels the manager's update. When the adapter turns off, it cancels without
     * reporting. Both paths clear app.otaUpgrading, so the next onUpdateOTA shows the confirm
     * dialog again.
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.debug(TAG, "action=" + action);
            if (action.equals("ble_device_disconnected")) {
                if (app.otaActive) {
                    otaManager.reportStatus(app.pendingAddr, 2);
                }
                otaManager.cancelUpdate();
                app.otaUpgrading = false;

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        otaManager.cancelUpdate();
                        app.otaUpgrading = false;
                        break;
                }
            }
        }
    };

    /**
     * Wires the three buttons and applies theme colours. Each colour ternary picks its first
     * colour only when neither dark mode nor night mode is on.
     */
    private void initView() {
        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setColorFilter(getColor(!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode() ?
                R.color.white : R.color.black3));
        if (ChannelHelper.shouldHideBack(this)) imgBack.setVisibility(View.GONE);

        RelativeLayout layout = findViewById(R.id.layout_ota);
        layout.setBackgroundColor(getColor(!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode() ?
                R.color.gray_00 : R.color.black_tran));

        localVersionItem = findViewById(R.id.ota_local_version);
        localVersionItem.setBackgroundColor(getColor(!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode() ?
                R.color.green_f0 : R.color.black_tran));

        newVersionItem = findViewById(R.id.ota_new_version);
        newVersionItem.setRightText("");
        newVersionItem.setBackgroundColor(getColor(!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode() ?
                R.color.green_f0 : R.color.black_tran));
        newVersionItem.setLeftTextColor(getColor(R.color.black));

        refreshImage = findViewById(R.id.img_refresh);
        refreshImage.setColorFilter(getColor(!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode() ?
                R.color.gray_09 : R.color.black3));

        divideView = findViewById(R.id.ota_divide);
        checkButton = findViewById(R.id.btn_check);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the update flags and, further down, the pending list before a fresh
                // check, so entries from the previous check are not downloaded again.
                app.otaActive = false;
                app.otaUpgrading = false;
                newVersionItem.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                // Points the controller's context and callbacks at this activity, as onResume also
                // does, before the check sends anything.
                if (app.useBleProtocol) {
                    if (app.bleController != null) {
                        app.bleController.setContext(OTAUpdateActivity.this);
                        app.bleController.setOtaAndCallback(OTAUpdateActivity.this, OTAUpdateActivity.this);
                    }
                }
                app.pendingList.clear();
                getOldVersion();
            }
        });

        inputVersionButton = findViewById(R.id.btn_select_file);
        inputVersionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the busy and remote-dialog modes, a disconnected controller only gets
                // the connect prompt; in those two modes a version can be entered without a live
                // link.
                if (!app.bleController.isConnected() && !app.busy && !app.dialogShown) {
                    app.showConnectPrompt();
                    return;
                }
                // Below API 32 both storage permissions must already be granted. Otherwise the
                // explanation dialog appears and this click is dropped, so the user has to tap
                // again after granting.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(OTAUpdateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(OTAUpdateActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission();
                        return;
                    }
                }
                app.otaActive = false;
                app.otaUpgrading = false;
                // A manually entered version always starts from the first list entry.
                otaIndex = 0;
                InputDialog2 inputDialog = new InputDialog2(context, getString(R.string.text_this_HandVersion), getString(R.string.text_this_HandVersion_PromptText));
                inputDialog.setListener(new InputDialog2.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputText) {
                        // Version codes must be exactly 12 characters, the same length the stored
                        // and reported versions are checked against. Any other input, including
                        // empty input, only shows a hint.
                        if (inputText == null || inputText.length() != 12) {
                            app.showToast(OTAUpdateActivity.this.context, OTAUpdateActivity.this.getResources().getString(R.string.please_input_HandVersionText));
                            return;
                        }
                        inputVersion = inputText;
                        // A code with the wave prefix is refused, with a toast, while the main
                        // controller reports this one specific version.
                        if (inputVersion.startsWith("6200000310") && mainVersion != null && mainVersion.equals("620000021002")) {
                            app.showToast(OTAUpdateActivity.this.context, "请先升级主控软件到最新版本！");
                            return;
                        }
                        // Looks up the published build with exactly this code in the device's
                        // locale. byCodeHandler then replaces the pending list with that build and
                        // starts its download.
                        RequestParams params = new RequestParams("https://ota.vendor.example/software/byCode");
                        params.addQueryStringParameter("code", inputText);
                        params.addQueryStringParameter("state", "Published");
                        params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(OTAUpdateActivity.this.context));

                        byCodeThread = new HttpGetThread(OTAUpdateActivity.this.context, params, byCodeHandler);
                        byCodeThread.start();
                    }
                });
                inputDialog.show();
            }
        });

        updateButton = findViewById(R.id.btn_update);
        updateButton.setTextColor(getColor(R.color.black3));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(OTAUpdateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(OTAUpdateActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission();
                        return;
                    }
                }

                // Unlike the manual-entry button, the update button needs a live link in every
                // mode.
                if (!app.bleController.isConnected()) {
                    app.showConnectPrompt();
                    return;
                }

                // Starts with the highest-priority flagged module; any remaining modules follow
                // through the 'ota next' event, which calls this method again.
                downloadSelectedModule();//选择对应模块
            }
        });
    }

    /**
     * Shows an explanation dialog only while a storage permission is still missing. Its confirm
     * button requests both permissions, and the answer arrives in onRequestPermissionsResult with
     * request code 1001.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(OTAUpdateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(OTAUpdateActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ConfirmDialog dialog = new ConfirmDialog(this, context.getString(R.string.title_prompt),
                    context.getString(R.string.text_requirement_permission_hint));
            dialog.setConfirmText(context.getString(R.string.set));
            dialog.setCancelText(context.getString(R.string.action_cancel));
            dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    List<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!permissions.isEmpty()) {
                        String[] permissionsArray = permissions.toArray(new String[0]);
                        ActivityCompat.requestPermissions(OTAUpdateActivity.this, permissionsArray, 1001);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Posts all of its work to the UI thread, so handlers and background threads can both call it;
     * it stops the spin, clears checking and re-enables the check button.
     */
    private void stopCheckingAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshImage.clearAnimation();
                checking = false;
                refreshImage.setImageResource(2131230806);
                refreshImage.setColorFilter(getColor(!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode() ?
                        R.color.gray_09 : R.color.black3));
                checkButton.setEnabled(true);
                checkButton.setText(2131755123);
            }
        });
    }

    /**
     * Sends one version query per known module and counts each one in pendingRequests. If the
     * stored entry for this address already contains the module's version, the query asks for that
     * exact published build; otherwise the version goes to the update lookup. Urinal devices query
     * only the main version. Other devices query main, wave and BLE, then call
     * downloadSelectedModule 1 s later.
     */
    private void getNewVersion() {
        // Example: a stored value '123456789012_MAIN,' contains a mainVersion of '123456789012',
        // so the by-code lookup is used for main.
        String saveString = (String) SharedPreferencesUtil.getInstance().getMap("otaSoftwareVersion").get(app.toiletAddr);
        // Urinal devices use their own update path and send no wave or BLE query.
        if (PacketUtil.isUrinalDevice(app.toiletName)) {
            if (mainVersion != null) {
                pendingRequests++;
                if (saveString != null && saveString.contains(mainVersion)) {
                    RequestParams params = new RequestParams("https://ota.vendor.example/software/byCode");
                    params.addQueryStringParameter("code", mainVersion);
                    params.addQueryStringParameter("state", "Published");
                    params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(context));
                    mainVersionThread = new HttpGetThread(context, params, mainVersionHandler);
                    mainVersionThread.start();
                } else {
                    RequestParams params = new RequestParams("https://ota.vendor.example/software/urial/update");
                    params.addQueryStringParameter("code", mainVersion);
                    params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(this));
                    mainVersionThread = new HttpGetThread(this, params, mainVersionHandler);
                    mainVersionThread.start();
                }
            }
        } else {
            if (mainVersion != null) {
                pendingRequests++;
                if (saveString != null && saveString.contains(mainVersion)) {
                    RequestParams params = new RequestParams("https://ota.vendor.example/software/byCode");
                    params.addQueryStringParameter("code", mainVersion);
                    params.addQueryStringParameter("state", "Published");
                    params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(context));
                    mainVersionThread = new HttpGetThread(context, params, mainVersionHandler);
                    mainVersionThread.start();
                } else {
                    RequestParams params = new RequestParams("https://ota.vendor.example/software/update");
                    params.addQueryStringParameter("code", mainVersion);
                    params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(context));
                    mainVersionThread = new HttpGetThread(this, params, mainVersionHandler);
                    mainVersionThread.start();
                }
            }
            if (waveVersion != null) {
                pendingRequests++;
                if (saveString != null && saveString.contains(waveVersion)) {
                    RequestParams params = new RequestParams("https://ota.vendor.example/software/byCode");
                    params.addQueryStringParameter("code", waveVersion);
                    params.addQueryStringParameter("state", "Published");
                    params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(context));
                    waveVersionThread = new HttpGetThread(context, params, waveVersionHandler);
                    waveVersionThread.start();
                } else {
                    RequestParams params = new RequestParams("https://ota.vendor.example/software/update");
                    params.addQueryStringParameter("code", waveVersion);
                    params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(context));
                    waveVersionThread = new HttpGetThread(this, params, waveVersionHandler);
                    waveVersionThread.start();
                }
            }
            // BLE always goes to the update lookup: no entry labelled BLE is ever written to the
            // stored value.
            if (bleVersion != null) {
                pendingRequests++;
                RequestParams params = new RequestParams("https://ota.vendor.example/software/update");
                params.addQueryStringParameter("code", bleVersion);
                params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(context));
                bleVersionThread = new HttpGetThread(this, params, bleVersionHandler);
                bleVersionThread.start();
            }
            Log.d(TAG, "getNewVersion=" + pendingRequests);
            // Calls downloadSelectedModule on the UI thread 1 s after the queries are sent; it
            // does nothing unless a reply has set an update flag by then.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadSelectedModule();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Paths ending in .HEX (any case) run with binTransfer false. Any other file is read here and
     * handed to otaManager with binTransfer true. onInfo and onData ignore input while
     * binTransfer is true.
     */
    private void prepareOta() {
        if (BleConfig.firmwarePath.toUpperCase().endsWith(".HEX")) {
            app.binTransfer = false;
            app.otaActive = true;
        } else {
            app.binTransfer = true;
            app.otaActive = true;
            HexFile file = new HexFile(BleConfig.firmwarePath);
            otaManager.setPendingFrame(file.readBytes());
        }
        Log.d(TAG, "getOTAMode=" + app.binTransfer);
        // onUpdateOTA decides whether to ask first or to continue an update already under way.
        onUpdateOTA();
    }

    /**
     * Resets all version state, starts the spinner and rebuilds mainVersion and waveVersion from
     * the stored 'otaSoftwareVersion' entry for app.toiletAddr, then triggers the new-version
     * query by one of two routes. Serial-number events handled by onGetSerialMessage may overwrite
     * these versions afterwards.
     */
    private void getOldVersion() {
        // In BLE-protocol mode outside the busy and remote-dialog states, this only shows the
        // connect prompt and checks nothing.
        if (app.isUsingBleProtocol(context) && !app.busy && !app.dialogShown) {
            app.showConnectPrompt();
            return;
        }

        bleVersion = null;
        waveVersion = null;
        mainVersion = null;
        localVersionItem.setVisibility(View.VISIBLE);
        localVersionItem.setRightText("");
        newVersionItem.setVisibility(View.GONE);
        newVersionItem.setRightText("");

        // The counter and flags go back to zero, so only replies from this check decide what is
        // shown and downloaded.
        pendingRequests = 0;

        mainHasUpdate = false;
        bleHasUpdate = false;
        waveHasUpdate = false;

        gotNewVersion = false;

        checkButton.setEnabled(false);
        checkButton.setText(R.string.ota_version_check_ing);
        refreshImage.setImageResource(R.drawable.icon_refresh);
        refreshImage.setColorFilter(app.themeColor);
        // One full turn takes 10 s and repeats until stopCheckingAnimation runs, either from a
        // reply or from the 10 s watchdog below.
        Animation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(10000);
        animation.setRepeatCount(Animation.INFINITE);
        refreshImage.startAnimation(animation);
        checking = true;
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        Map<String, String> map = (Map) sp.getMap("otaSoftwareVersion");
        String versionString = map.get(app.toiletAddr);

        // Two-part form 'main_MAIN,wave_MWAVE': each part keeps the text before '_' and is used
        // only if that text is 12 characters long. Example: ',123456789012_MWAVE' splits into ''
        // and '123456789012_MWAVE', so main stays null and waveVersion becomes '123456789012'.
        // '123456789012_MAIN,' splits into a single part, because String.split drops trailing
        // empty strings, so only main is set.
        if (versionString != null && versionString.contains(",")) {
            String main, wave;
            AppLogger.debug(TAG, "getOldVersion saveString=" + versionString);
            String[] parts = versionString.split(",");
            main = parts[0];
            if (main != null && main.contains("_")) {
                main = main.substring(0, main.indexOf("_"));
            } else {
                main = null;
            }
            if (main != null && main.length() == 12) {
                mainVersion = main;
            }
            if (parts.length > 1) {
                wave = parts[1];
                if (wave != null && wave.contains("_")) {
                    wave = wave.substring(0, wave.indexOf("_"));
                } else {
                    wave = null;
                }
                AppLogger.debug(TAG, "main=" + main + "wave=" + wave);
                if (wave != null && wave.length() == 12) {
                    waveVersion = wave;
                }
            }
        } else if (versionString != null && !versionString.contains(",") && versionString.length() == 12) {//主控
            mainVersion = versionString;
        }
        // In remote mode the status request stamps lastWaveTime, and getSettingSuccess measures
        // the reply against it. Otherwise the MTU request goes out first and the version query
        // follows 1 s later.
        if (app.dialogShown) {
            PacketUtil.sendStatusRequest();
            BaseActivity.lastWaveTime = System.currentTimeMillis();
        } else {
            FunctionCommandCtl.requestMtuAfterDelay();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getNewVersion();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // 10秒后若仍在检查则停止动画
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                    if (checking) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopCheckingAnimation();
                                // When the link is gone, the watchdog only stops the spinner;
                                // otherwise it also logs the transfer mode and the list size.
                                if (!app.bleController.isConnected()) {
                                    return;
                                }
                                AppLogger.debug(TAG, "getOldVersion newOTA" + app.binTransfer);
                                AppLogger.debug(TAG, "getOldVersion list" + app.pendingList.size());
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    /**
     * Needs the storage permissions below API 32, as the buttons do. FileDownloadThread then
     * reports to downloadHandler with what 11 for progress, 12 for finished or 13 for failure.
     */
    public final void startDownload(String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
                return;
            }
        }

        downloadThread = new FileDownloadThread(url, downloadHandler);
        downloadThread.start();
    }

    /**
     * Called after a download passes its hash check. If app.otaUpgrading is already true, the
     * update continues without asking; otherwise the confirm dialog decides. Either way, the
     * pendingList entry at otaIndex picks the transfer: type 3 goes to startBleOta, other types to
     * otaManager.prepareUpdate on a background thread after 1 s.
     */
    private void onUpdateOTA() {

        // For non-urinal devices that are idle and have a known main version, a two-zero-byte
        // command is sent before the update proceeds.
        if (!PacketUtil.isUrinalDevice(app.toiletName)) {
            if (!app.busy && !app.tracking && mainVersion != null && !app.otaUpgrading) {
                byte[] command = app.buildCommandBytes((byte) 0x00, (byte) 0x00);
                app.sendBytes(command);
            }
        }
        app.updating = false;
        AppLogger.debug(TAG, "onUpdateOTA isOTAUpgrading=" + app.otaUpgrading);
        if (app.otaUpgrading) {
            // fileCheckResult is 1 only after downloadHandler has matched the file hash, so 0 here
            // stops with a toast.
            if (fileCheckResult == 0) {
                app.showToastOnUi(this.context, R.string.ota_no_full_version);
                return;
            } else {
                // Precondition: otaIndex points into a non-empty pendingList.
                otaType = app.pendingList.get(otaIndex).getOtaType();
                app.pendingAddr = app.pendingList.get(otaIndex).getNewVersion();
                Log.d(TAG, "mOtaType: " + otaType);
                if (otaType == 3) {
                    startBleOta();//ota3
                } else {
                    // The 1 s pause runs off the UI thread before prepareUpdate. This path does
                    // not call registerCallbacks; showUpdateConfirmDialog calls it just before
                    // setting otaUpgrading to true.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                otaManager.prepareUpdate();
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }).start();

                }
            }

        } else {
            showUpdateConfirmDialog(); //弹出升级确认框
        }
    }

    /**
     * Asks before the first flash. On confirm, an empty list does nothing. Type 3 starts
     * startBleOta without setting otaUpgrading; other types register the manager's callbacks and
     * set otaUpgrading to true, so later modules in the same run skip this dialog.
     */
    private void showUpdateConfirmDialog() {
        ConfirmDialog dialog;
        String text = getString(R.string.upgrade_hand);
        if (PacketUtil.isUrinalDevice(app.toiletName)) {
            text = getString(R.string.upgrade_urial);
        }
        dialog = new ConfirmDialog(OTAUpdateActivity.this, getString(R.string.title_prompt), text);
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (fileCheckResult == 0) {
                    app.showToastOnUi(OTAUpdateActivity.this.context, R.string.ota_no_full_version);
                    return;
                } else {
                    // Guards the list lookups below against an empty list.
                    if (app.pendingList.size() == 0) return;
                    otaType = app.pendingList.get(otaIndex).getOtaType();
                    app.pendingAddr = app.pendingList.get(otaIndex).getNewVersion();
                    Log.d(TAG, "mOtaType: " + otaType);

                    if (otaType == 3) {
                        startBleOta();
                    } else {
                        otaManager.registerCallbacks();
                        app.otaUpgrading = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    otaManager.prepareUpdate();
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }).start();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Flashes through a direct GATT connection. BluetoothAdapter.getRemoteDevice throws
     * IllegalArgumentException for a malformed address rather than returning null. A non-null
     * progressDialog means a transfer is already running, so a second call does nothing; the
     * dialog is cleared when the transfer finishes or the user cancels.
     */
    public final void startBleOta() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        otaDevice = bluetoothAdapter.getRemoteDevice(app.toiletAddr);

        if (otaDevice == null) {
            return;
        }
        if (progressDialog == null) {
            // The whole firmware file is read into memory before connecting. Once MSG_UPDATE sees
            // the connection, it is sent in 8-byte packets.
            otaFileData = new HexFile(BleConfig.firmwarePath).readBytes();
            otaConnection = new OtaBleConnection(this);//设置蓝牙连接
            otaConnection.setListener(otaConnectionListener);
            otaConnection.connect(otaDevice);

            // Starts the transfer once the connection has reported STATE_CONNECTED; until then the
            // handler re-posts MSG_UPDATE every second while the progress dialog is shown.
            otaHandler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
            // app.mainTag, set by downloadSelectedModule, names the module in the dialog title; an
            // unknown tag leaves the name empty.
            String name = "";
            if (app.mainTag.equals("MAIN")) {
                name = this.context.getString(R.string.main_version);
            } else if (app.mainTag.equals("BLE")) {
                name = this.context.getString(R.string.ble_version);
            } else if (app.mainTag.equals("MWAVE")) {
                name = this.context.getString(R.string.ws_version);
            }
            progressDialog = new ProgressDialog2(this.context, name + context.getString(R.string.updating_firmware_text),
                    new ProgressDialog2.OnCancelClickListener() {
                        @Override
                        public void onCancel() {
                            ConfirmDialog dialog = new ConfirmDialog(OTAUpdateActivity.this.context, OTAUpdateActivity.this.context.getString(R.string.title_prompt), OTAUpdateActivity.this.context.getString(R.string.cancel_firmware_upgrade_text));
                            dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                    app.otaUpgrading = false;
                                    otaConnection.stopOta(true);
                                    otaManager.reportStatus(app.pendingList.get(otaIndex).getNewVersion(), 3);
                                }
                            });
                            dialog.show();
                        }
                    });
        }
    }

    /**
     * Appends 'typeText + text' as a new line in the installed-version cell and sizes the cell
     * from countLines, which counts '\n' characters. The first entry gives 0 and leaves the height
     * unchanged; a second gives 1 and sets 60 dp; a third gives 2 and sets 100 dp; further entries
     * keep 100 dp.
     */
    public final void setVersionText(String text, String typeText) {
        String textSave = this.localVersionItem.getRightText();
        String myText;
        if (!textSave.isEmpty()) {
            myText = textSave + "\n" + typeText + text;
        } else {
            myText = typeText + text;
        }
        Log.d(TAG, "dev setVersionText=" + myText);
        this.localVersionItem.setRightText(myText);
        DimensionHelper dp = new DimensionHelper(OTAUpdateActivity.this.context);
        int n = this.countLines(myText);
        if (n == 1) {
            this.localVersionItem.setHeight(dp.dpToPx(60.0f));
        } else if (n == 2) {
            this.localVersionItem.setHeight(dp.dpToPx(100.0f));
        }

    }

    /**
     * Applies the same layout rule as setVersionText to the new-version cell;
     * handleVersionResponse calls it once for each reply that carries an update.
     */
    public final void setNewVersionText(String version, String typeText) {
        String textSave = this.newVersionItem.getRightText();
        String newText;
        if (!textSave.isEmpty()) {
            newText = textSave + "\n" + typeText + version;
        } else {
            newText = typeText + version;
        }
        Log.d(TAG, "dev setNewVersionText=" + newText);
        this.newVersionItem.setRightText(newText);
        DimensionHelper dp = new DimensionHelper(OTAUpdateActivity.this.context);
        int n = this.countLines(newText);
        if (n == 1) {
            this.newVersionItem.setHeight(dp.dpToPx(60.0f));
        } else if (n == 2) {
            this.newVersionItem.setHeight(dp.dpToPx(100.0f));
        }
    }

    /**
     * 'a\nb' gives 1 and an empty string gives 0, the same as a single line, so callers cannot
     * tell those two apart by this count.
     */
    public final int countLines(String text) {
        // Count the number of newline characters in the text
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * Records the version about to be installed in the per-address 'otaSoftwareVersion' map as
     * 'version_MODULE', with main before the comma and wave after it. Any updateModule other than
     * 'MWAVE' is stored as MAIN. Without an address nothing is saved.
     */
    public final void saveOtaVersionInfo(String version, String updateModule) {
        String module = updateModule.equals("MWAVE") ? "MWAVE" : "MAIN";
        if (module.equals("BLE")) return;
        if (app.toiletAddr == null) return;

        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        Map<String, String> data = (Map) sp.getMap("otaSoftwareVersion");
        String saveString = data.get(app.toiletAddr);

        // A stored value without a comma is discarded and rebuilt in the two-part form.
        if (saveString != null) {
            if (!saveString.contains(",")) {
                saveString = null;
            }
        }

        // Example: version '123456789012' for MWAVE with nothing stored gives
        // ',123456789012_MWAVE'; for MAIN it gives '123456789012_MAIN,'.
        if (saveString == null) {
            saveString = version + "_" + module;

            saveString = module.equals("MWAVE") ? "," + saveString : saveString + ",";
            data.put(app.toiletAddr, saveString);
        } else {
            String entry = version + "_" + module;

            // With an existing value, an MWAVE entry already present makes the whole value just
            // ',entry'. Otherwise the entry is appended after the main part, so 'a_MAIN,' becomes
            // 'a_MAIN,b_MWAVE'. MAIN mirrors this by prepending, so ',b_MWAVE' becomes
            // 'a_MAIN,b_MWAVE'.
            if (module.equals("MWAVE")) {
                if (saveString.contains(module)) {
                    data.put(app.toiletAddr, "," + entry);
                } else {
                    data.put(app.toiletAddr, saveString + entry);
                }
            } else {
                if (saveString.contains(module)) {
                    data.put(app.toiletAddr, entry + ",");
                } else {
                    data.put(app.toiletAddr, entry + saveString);
                }
            }
        }
        // The whole map is written back under the same key, so entries for other addresses are
        // kept.
        sp.putMap("otaSoftwareVersion", (Map) data);
        AppLogger.debug(TAG, "saveOtaVersionInfo otaSoftwareVersion=" + data.get(app.toiletAddr));
    }

    /**
     * Drops one module's part of the stored entry for app.toiletAddr and keeps the other part. A
     * one-part value is cleared to ''. In 'a_MAIN,b_MWAVE', 'MWAVE' sits after the comma, so
     * 'a_MAIN,' stays; 'MAIN' sits before it, so ',b_MWAVE' stays. A module absent from the value
     * has index -1 and is handled like MAIN, so the wave part is kept.
     */
    public final void removeOtaInfo(String module) {
        if (module.equals("BLE")) return;
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        Map<String, String> data = (Map) sp.getMap("otaSoftwareVersion");
        String saveString = data.get(app.toiletAddr);
        if (saveString == null) return;

        String[] parts = saveString.split(",");
        AppLogger.debug(TAG, "removeOtaInfo saveString =" + saveString);

        if (parts.length == 1) {
            data.put(app.toiletAddr, "");
            sp.putMap("otaSoftwareVersion", (Map) data);
        } else {
            if (saveString.indexOf(module) > saveString.indexOf(",")) {
                data.put(app.toiletAddr, parts[0] + ",");
            } else {
                data.put(app.toiletAddr, "," + parts[1]);
            }
            sp.putMap("otaSoftwareVersion", (Map) data);
        }
    }

    /**
     * The three version handlers differ only in the thread they read and the label they pass. what
     * 1 hands a response to handleVersionResponse; what -1 shows a network error toast and leaves
     * pendingRequests unchanged.
     */
    public Handler mainVersionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleVersionResponse(mainVersionThread, context.getString(R.string.main_version));//主控最新版本
                    break;
                case -1:
                    app.showToast(context, getResources().getString(R.string.network_request_error));
                    break;
            }
        }
    };
    public Handler bleVersionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    handleVersionResponse(bleVersionThread, context.getString(R.string.ble_version));//蓝牙最新版本
                    break;
                case -1:
                    app.showToast(context, getResources().getString(R.string.network_request_error));
                    break;
            }
        }
    };
    public Handler waveVersionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleVersionResponse(waveVersionThread, context.getString(R.string.ws_version));//小波最新版本
                    break;
                case -1:
                    app.showToast(context, getResources().getString(R.string.network_request_error));
                    break;
            }
        }
    };

    /**
     * Parses one version-query reply. Code 3002 hides the manual-entry button, and any other code
     * shows it. Codes 200 and 3000 mean an update: 200 holds its build in data.software[0] with
     * the version under 'code', while 3000 holds it directly in data under 'new_version'. Each
     * update adds an OTADownloadUrlData to app.pendingList and sets the module flag and the
     * new-version text.
     */
    public final void handleVersionResponse(HttpGetThread thread, String typeText) {
        JSONObject obj = thread.getResponse();
        // A missing response or code returns before pendingRequests is decremented, so that query
        // stays counted.
        if (obj == null) return;
        if (obj.isNull("code")) return;
        AppLogger.debug(TAG, "obj = " + obj);
        UsedData ota = new UsedData();
        stopCheckingAnimation();
        pendingRequests--;
        try {
            ota.setCodeMsg(obj.getInt("code"));
            AppLogger.debug(TAG, "hasNewVersionCode:" + ota.getCodeMsg());

            if (ota.getCodeMsg() == 3002) {
                this.inputVersionButton.setVisibility(View.GONE);
            } else {
                this.inputVersionButton.setVisibility(View.VISIBLE);
            }

            // Any other code means no update. The no-new-version dialog appears only after the
            // last outstanding reply, and only if no earlier reply had an update.
            if (!(ota.getCodeMsg() == 3000 || ota.getCodeMsg() == 200)) {
                Log.d(TAG, "handler2=" + pendingRequests);
                if (pendingRequests > 0 || gotNewVersion) return;

                String message = getResources().getString(R.string.ota_version_check_end);		//没有最新版本
                divideView.setVisibility(View.GONE);
                newVersionItem.setVisibility(View.GONE);
                localVersionItem.setVisibility(View.VISIBLE);//显示本地版本

                if (!isFinishing()) {
                    new LoadingDialog(this.context, message, false);//显示无新版本
                }
                updateButton.setVisibility(View.GONE);
                return;
            }
            gotNewVersion = true;
            JSONObject data = obj.getJSONObject("data");

            if (ota.getCodeMsg() == 200) {
                // For code 200, the 'data' object read above is replaced by the first software
                // entry. An empty array throws JSONException, which is caught and logged, so
                // nothing is added.
                JSONArray jsonArray = (JSONArray) ((JSONObject) obj.get("data")).get("software");
                data = (JSONObject) jsonArray.get(0);
            }
            ota.setUrl(data.getString("download_link"));
            if (ota.getCodeMsg() == 200) {
                ota.setNewVersion(data.getString("code"));
            } else {
                ota.setNewVersion(data.getString("new_version"));
            }

            ota.setUpdateLog(data.getString("description"));
            ota.setHash(data.getString("fileHash"));
            ota.setOtaType(data.getInt("ota_type"));
            ota.setParts(data.getString("parts"));
            AppLogger.debug(TAG, "url:" + data.getString("download_link"));
            AppLogger.debug(TAG, "newVersion:" + ota.getNewVersion());

            AppLogger.debug(TAG, "ota_type:" + data.getInt("ota_type"));

            this.newVersionItem.setVisibility(View.VISIBLE);
            this.divideView.setVisibility(View.VISIBLE);
            this.localVersionItem.setVisibility(View.VISIBLE);
            setNewVersionText(ota.getNewVersion(), typeText);
            String url = ota.getUrl();
            String newVersion = ota.getNewVersion();
            String hash = ota.getHash();
            int otatype = ota.getOtaType();
            String parts = ota.getParts();
            // parts decides the module flag; any value other than BLE or MWAVE counts as MAIN,
            // through markModuleUpdate's default case.
            markModuleUpdate(parts);

            updateButton.setVisibility(View.VISIBLE);
            OTADownloadUrlData urlData = new OTADownloadUrlData();
            urlData.setDownloadUrl(url);
            urlData.setOtaType(otatype);
            urlData.setUpdateModule(parts);
            urlData.setHash(hash);
            urlData.setNewVersion(newVersion);
            app.pendingList.add(urlData);

            // BLE builds and type-3 builds are not written to the stored version entry.
            if (!(parts.equals("BLE") || otatype == 3)) {
                saveOtaVersionInfo(newVersion, parts);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets one update flag from a parts string. Unknown values fall through to MAIN, so
     * downloadSelectedModule treats them as the main module. A null parts throws
     * NullPointerException from the string switch.
     */
    public final void markModuleUpdate(String module) {
        switch (module) {
            case "MAIN": {
                mainHasUpdate = true;
                break;
            }
            case "BLE": {
                bleHasUpdate = true;
                break;
            }

            case "MWAVE": {
                waveHasUpdate = true;
                break;
            }
            default:
                mainHasUpdate = true;
                break;
        }
    }

    /**
     * Returns the first pendingList entry whose module equals wantedModule and records its
     * position in otaIndex, which the later flashing steps read. With no match it returns null and
     * leaves otaIndex unchanged.
     */
    public final OTADownloadUrlData findUrlData(String wantedModule) {
        for (int i = 0; i < app.pendingList.size(); ++i) {
            OTADownloadUrlData urlData = app.pendingList.get(i);
            String module = urlData.getUpdateModule();
            if (module != null && module.equals(wantedModule)) {
                otaIndex = i;
                return app.pendingList.get(i);
            }
        }
        return null;
    }

    /**
     * Picks the first flagged module in the order MAIN, MWAVE, BLE, stores it in app.mainTag, and
     * starts its download with the entry's hash saved in fileHash. Every caller runs on the main
     * thread, and the download finishes in downloadHandler on the main looper, so fileHash is set
     * before the hash check runs.
     */
    public final void downloadSelectedModule() {
        String module;
        if (mainHasUpdate) {
            module = "MAIN";//主控固件
        } else if (waveHasUpdate) {
            module = "MWAVE";//小波固件
        } else if (bleHasUpdate) {
            module = "BLE";//蓝牙固件
        } else {
            module = null;
        }
        if (module == null) return;

        app.mainTag = module;
        otaIndex = 0;
        List<OTADownloadUrlData> list = app.pendingList;
        // With exactly one entry, that entry is downloaded whatever its module and otaIndex stays
        // 0. With several, findUrlData chooses by module, and if none matches nothing starts.
        if (list != null && list.size() == 1) {
            OTADownloadUrlData data = app.pendingList.get(0);
            if (data != null) {
                startDownload(data.getDownloadUrl());
                fileHash = data.getHash();
            }
            return;
        }
        OTADownloadUrlData data = findUrlData(module);
        if (data != null) {
            AppLogger.debug(TAG, "otatype=" + data.getOtaType() + "version=" + data.getDownloadUrl());
            startDownload(data.getDownloadUrl());
            fileHash = data.getHash();
        }
    }

    /**
     * Urinal devices only. If the "recevieWaveCommand" reply arrives more than 1000 ms after
     * lastWaveTime, only the known main version is re-queried. Otherwise the event height is
     * formatted into the main version and shown after a nine-zero prefix.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSettingSuccess(MessageEvent event) {
        if (!PacketUtil.isUrinalDevice(app.toiletName)) {
            return;
        }
        String message = event.getMessage();
        if (message.equals("recevieWaveCommand")) {
            // tracking is cleared on every reply, which lets onUpdateOTA send its command again.
            app.tracking = false;
            long elapsed = System.currentTimeMillis() - BaseActivity.lastWaveTime;
            Log.d("xx", "time=" + elapsed);
            // Example: a reply 1500 ms after the status request counts as stale. The known main
            // version, if any, is re-queried, and the reply's value is ignored.
            if (elapsed > 1000) {
                stopCheckingAnimation();
                if (mainVersion != null) {
                    getNewVersion();
                }
                return;
            }
            int version = event.getValue();
            // If the previous main version starts with nine zeros, the stored MAIN entry is
            // dropped before mainVersion is replaced by the reply.
            if (mainVersion != null && mainVersion.startsWith("000000000")) {
                removeOtaInfo("MAIN");
            }
            AppLogger.info("xx", "urial version:" + version);
            // mainVersion holds the PacketUtil.bcdToDecimal result without the zeros, while the
            // label shows the nine zeros in front of it.
            mainVersion = PacketUtil.bcdToDecimal(version);
            localVersionItem.setRightText(getString(R.string.main_version) + "000000000" + mainVersion);
            getNewVersion();
        }
    }

    /**
     * The connection and frame callbacks below do nothing here; connection loss is handled by
     * bluetoothReceiver instead.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onWarning(String message) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onOtaFailed() {
    }

    @Override
    public void onDataFrameSent() {
    }

    @Override
    public void onFrame(byte[] data, boolean success) {
    }

    /**
     * Ignored while binTransfer is true. The byte pattern at index 3 and 4 is answered with
     * {15, 15}, and a reply starting with 15 stops the spinner. The length checks guard the
     * indexed reads.
     */
    @Override
    public void onData(byte[] data) {
        // The log call comes before the binTransfer check, so every reply appears in the log.
        AppLogger.debug(TAG, "receiveDataError=" + HexUtils.toHex(data));
        if (app.binTransfer) {
            return;
        }
        if (data.length > 4 && data[3] == 63 && data[4] == 16) {
            app.sendBytes(new byte[]{15, 15});
        } else if (data.length > 0 && data[0] == 15) {
            stopCheckingAnimation();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onDataReceived(String receiveString) {
        Log.d(TAG, "sendDataError receiveString=" + receiveString);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onProgressText(String progress) {
    }

    /**
     * Returns at once while binTransfer is true. Otherwise, for '0F', it reads this address's
     * stored version entry on the UI thread and changes no state.
     */
    @Override
    public void onInfo(final String data) {
        Log.d(TAG, "dev receiveData=" + data);
        if (app.binTransfer) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data.equals("0F")) {
                    String saveString = (String) SharedPreferencesUtil.getInstance().getMap("otaSoftwareVersion").get(app.toiletAddr);
                    if (saveString != null && saveString.contains("_")) {
                        saveString.substring(0, saveString.indexOf("_"));
                    }
                }
            }
        });
    }

    @Override
    public void onReadyForNextBlock(String message) {
    }

    /**
     * Each return to this screen makes it app.currentActivity, clears app.blocked, and points the
     * BLE controller's context and callbacks back here so replies reach onData and onInfo.
     */
    @Override
    public void onResume() {
        super.onResume();
        app.currentActivity = this;
        app.blocked = false;
        if (app.useBleProtocol) {
            if (app.bleController != null) {
                app.bleController.setContext(this);
                app.bleController.setOtaAndCallback(this, this);
            }
        }
    }

    /**
     * Shown when the system will no longer ask for the permission. The positive button opens this
     * app's details page in system settings through a package URI, and setCancelable(false) means
     * the back button does not close the dialog.
     */
    private void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_prompt).setMessage(2131755423)
                .setNegativeButton(2131755117,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(2131755494,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * For request 1001, the first denied result opens one dialog.
     * ActivityCompat.shouldShowRequestPermissionRationale on WRITE_EXTERNAL_STORAGE chooses between
     * asking again and the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLogger.debug(TAG, "requestCode: " + requestCode);
        for (int i = 0; i < grantResults.length; i++) {
            AppLogger.debug(TAG, "grantResults-" + i + "-" + grantResults[i]);
            if (requestCode == 1001) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestStoragePermission();
                    } else {
                        showPermissionSettingsDialog();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handles serial-number replies of type 0x10 on the main thread. Module 1 is labelled BLE and
     * module 2 wave; any other module is wave when the serial starts with '6200000310' and main
     * otherwise. Serials that are not exactly 12 characters are ignored. Each accepted serial is
     * appended to the installed-version cell and becomes that module's current version.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSerialMessage(BlackBoxEventMessage e) {
        if (e.getMessage().equals("get_serial_number")) {
            byte type = e.getType();
            int module = e.getModule();
            if (type == (byte) 0x10) {
                AppLogger.debug(TAG, "onGetSerialMessage=");
                if (module == 1) {
                    String receiveString = e.getSerialNumber();
                    if (receiveString.length() != 12) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setVersionText(receiveString, OTAUpdateActivity.this.getString(R.string.ble_version));
                        }
                    });
                    bleVersion = receiveString;
                } else if (module == 2) {
                    String receiveString = e.getSerialNumber();
                    if (receiveString.length() != 12) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setVersionText(receiveString, OTAUpdateActivity.this.getString(R.string.ws_version));
                        }
                    });
                    waveVersion = receiveString;
                } else {
                    String receiveString = e.getSerialNumber();
                    if (receiveString.length() != 12) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (receiveString.startsWith("6200000310")) {
                                setVersionText(receiveString, OTAUpdateActivity.this.getString(R.string.ws_version));
                            } else {
                                setVersionText(receiveString, OTAUpdateActivity.this.getString(R.string.main_version));
                            }
                        }
                    });
                    // When the stored version and the reported serial share their first 10
                    // characters, the stored entry for that module is removed; for example, a
                    // stored '123456789001' and a reported '123456789002' match. The reported
                    // serial then replaces the version read from preferences.
                    if (receiveString.startsWith("6200000310")) {
                        if (waveVersion != null && waveVersion.substring(0, 10).equals(receiveString.substring(0, 10))) {
                            removeOtaInfo("MWAVE");
                        }
                        waveVersion = receiveString;
                    } else {
                        if (mainVersion != null && mainVersion.substring(0, 10).equals(receiveString.substring(0, 10))) {
                            removeOtaInfo("MAIN");
                        }
                        mainVersion = receiveString;
                    }
                }
            }
        }
    }

    /**
     * Reacts to the manager's EventBus messages: a finished update, the start of one, a step to
     * the next module, and a cancel. Each path that removes a list entry resets otaIndex to 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishUpdateMessage(OTAUpdateMessage e) {
        if (e.getMessage().equals("ota sucess")) {
            app.tracking = false;
            app.otaActive = false;
            app.otaUpgrading = false;
            if (otaIndex < app.pendingList.size()) {
                app.pendingList.remove(otaIndex);
            }
            otaIndex = 0;
            // Stamping lastWaveTime lets a status reply that arrives within 1 s count as fresh in
            // getSettingSuccess.
            BaseActivity.lastWaveTime = System.currentTimeMillis();
            ConfirmDialog dialog = new ConfirmDialog(this,
                    getString(R.string.title_prompt), getString(R.string.text_OTAUpdateSuccess));
            dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // getOldVersion reads the stored entry synchronously, so it parses that entry
                    // before removeOtaInfo drops the finished module from it.
                    getOldVersion();
                    removeOtaInfo(app.mainTag);
                }
            });
            dialog.show();
        } else if (e.getMessage().equals("ota_update_init")) {
            if (app.dialogShown) {
                // Precondition: pendingList holds an entry at otaIndex; the lookup throws
                // otherwise.
                RequestParams params = new RequestParams("https://ota.vendor.example/ur/create");
                AppLogger.debug(TAG, "lastData=" + (app.pendingList.get(otaIndex)).getNewVersion());
                // The record holds type 'Update', the device name and the version being installed;
                // postHandler only logs the code it gets back.
                params.addParameter("type", "Update");
                params.addParameter("deviceName", app.toiletName);
                params.addParameter("lastData", (app.pendingList.get(otaIndex)).getNewVersion());
                postThread = new HttpPostThread(this, params, postHandler);
                postThread.start();
            }
        } else if (e.getMessage().equals("ota next")) {
            // The finished module's stored entry and list entry are removed and its flag cleared,
            // so downloadSelectedModule moves on to the next flagged module; an empty list ends
            // the chain. remove throws if the list has no entry at otaIndex.
            removeOtaInfo(app.mainTag);
            app.pendingList.remove(otaIndex);
            otaIndex = 0;
            if (app.mainTag.equals("MAIN")) {
                mainHasUpdate = false;
            } else if (app.mainTag.equals("BLE")) {
                bleHasUpdate = false;
            } else if (app.mainTag.equals("MWAVE")) {
                waveHasUpdate = false;
            }

            if (app.pendingList.size() != 0) {
                downloadSelectedModule();
            }
        } else if (e.getMessage().equals("ota_update_cancel")) {
            // Cancel clears the list and flags and rebinds the controller; a fresh check runs only
            // if the link is still up.
            app.otaActive = false;
            app.otaUpgrading = false;
            if (app.useBleProtocol) {
                if (app.bleController != null) {
                    app.bleController.setContext(this);
                    app.bleController.setOtaAndCallback(this, this);
                }
            }
            newVersionItem.setVisibility(View.GONE);
            app.pendingList.clear();
            updateButton.setVisibility(View.GONE);
            if (app.bleController.isConnected()) {
                getOldVersion();
            }
        }
    }

    /**
     * Undoes onCreate's registrations and clears the update flags and the pending list, which live
     * on the shared application object and outlive this screen. Removing MSG_UPDATE stops the
     * connection poll.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
        EventBus.getDefault().unregister(this);

        app.otaActive = false;
        app.otaUpgrading = false;
        app.binTransfer = false;
        app.bleConnected = false;
        app.tracking = false;
        app.updating = false;
        app.blocked = false;
        otaHandler.removeMessages(MSG_UPDATE);

        app.pendingList.clear();
    }

    /**
     * Moves the direct-BLE transfer events onto the main thread: what 11 carries progress, 12 an
     * OtaState, 13 a connection state, and MSG_UPDATE drives the connection poll.
     */
    public Handler otaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11: {
                    // Progress that arrives after the dialog was dismissed or cancelled is
                    // dropped.
                    int progress = (Integer) msg.obj;
                    if (progressDialog != null) progressDialog.setProgress(progress);
                    break;
                }
                case 12: {
                    OtaState info = (OtaState) msg.obj;
                    AppLogger.debug(TAG, "info==>" + info);
                    // A state that arrives after the dialog was cleared, for example after a user
                    // cancel, is ignored.
                    if (progressDialog == null) return;
                    if (info.isFinished()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        app.otaUpgrading = false;
                        // On success, status 1 is reported for the entry at otaIndex; the entry is
                        // then removed and its module flag cleared. Unlike the EventBus success
                        // path, confirming this dialog does not start a new check.
                        if (info == OtaState.SUCCESS) {
                            otaManager.reportStatus(app.pendingList.get(otaIndex).getNewVersion(), 1);
                            app.pendingList.remove(otaIndex);
                            otaIndex = 0;
                            if (app.mainTag.equals("MAIN")) {
                                mainHasUpdate = false;
                            } else if (app.mainTag.equals("BLE")) {
                                bleHasUpdate = false;
                            } else if (app.mainTag.equals("MWAVE")) {
                                waveHasUpdate = false;
                            }
                            ConfirmDialog dialog = new ConfirmDialog(OTAUpdateActivity.this,
                                    getString(R.string.title_prompt), getString(R.string.text_OTAUpdateSuccess));
                            dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                }
                            });
                            dialog.show();
                        } else {
                            // Any other finished state shows a toast and reports status 2, but
                            // only while otaIndex still points into the list.
                            Toast.makeText(OTAUpdateActivity.this, R.string.ota_last_version, Toast.LENGTH_SHORT).show();
                            int size = app.pendingList.size();
                            if (size < 1) {
                                return;
                            }
                            if (otaIndex > size - 1) {
                                return;
                            }
                            otaManager.reportStatus(app.pendingList.get(otaIndex).getNewVersion(), 2);
                        }
                    }
                    break;
                }
                case 13:
                    ((Integer) msg.obj).intValue();
                    break;
                case MSG_UPDATE:
                    Log.d(TAG, "MSG_UPDATE:" + otaConnected);
                    // Once connected, the request goes out once, to the fixed service and
                    // characteristic UUIDs with 8-byte packets. Until then the poll re-checks
                    // every second while progressDialog is non-null, so clearing the dialog ends
                    // the loop.
                    if (otaConnected) {
                        OtaRequest request = new OtaRequest();
                        request.setServiceUuid(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912"));
                        request.setCharacteristicUuid(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12"));
                        request.setData(otaFileData);
                        request.setPacketSize(8);
                        otaConnection.startOta(request);
                    } else if (progressDialog != null) {
                        sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards OtaBleConnection callbacks to otaHandler so the dialog is touched only on the main
     * thread; only otaConnected is written directly from the callback.
     */
    public OtaBleConnection.OtaConnectionListener otaConnectionListener = new OtaBleConnection.OtaConnectionListener() {
        @Override
        public void onProgress(int progress) {
            AppLogger.debug(TAG, "onOtaProgressUpdate: " + progress);
            otaHandler.obtainMessage(11, progress).sendToTarget();
        }

        @Override
        public void onConnectionStateChange(OtaBleConnection connection, int connectionState) {
            Log.d(TAG, "onConnectionStateChange: " + connectionState);
            otaHandler.obtainMessage(13, connectionState).sendToTarget();
            // Any state other than connected, including connecting, counts as not connected.
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                otaConnected = true;
            } else {
                otaConnected = false;
            }
        }

        @Override
        public void onOtaStateChanged(OtaBleConnection connection, OtaState state) {
            Log.d(TAG, "onOtaStateChanged: " + state);
            otaHandler.obtainMessage(12, state).sendToTarget();
        }
    };

    /**
     * Handles FileDownloadThread events on the main thread. what 12 hashes the saved file with
     * SHA-1 and compares the result, case-sensitively, with fileHash from the chosen entry.
     */
    public Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    FileDownloadThread thread = downloadThread;
                    if (thread == null) return;
                    //download 진행중
                    thread.getProgress();
                    break;
                case 12:
                    //download 완료
                    if (downloadThread == null) return;
                    AppLogger.info(TAG, "DOWNLOAD_FINISH");
                    File f = new File(downloadThread.getSavedPath());
                    String hash = FileHasher.sha1Hex(f);
                    // A match sets fileCheckResult to 1, which both onUpdateOTA and the confirm
                    // dialog require, and goes straight into prepareOta. A mismatch sets 0 and
                    // only shows a toast, so no flashing starts.
                    if (fileHash.equals(hash)) {
                        fileCheckResult = 1;
                        app.showToastOnUi(context, R.string.ota_full_version);
                        prepareOta();

                    } else {
                        fileCheckResult = 0;
                        app.showToastOnUi(context, 2131755121);
                    }
                    break;
                case 13:
                    app.showToastOnUi(context, R.string.ota_download_file_fail);
                    break;
            }
        }
    };

    /**
     * Handles the manual version lookup. It requires code 200 and a non-empty software array, then
     * makes that build the only pending entry, sets only its module flag and downloads it.
     */
    public Handler byCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject obj = byCodeThread.getResponse();
                    if (obj == null) return;
                    AppLogger.debug(TAG, "code obj: " + obj);
                    try {
                        if (((Integer) obj.get("code")) != 200) {
                            app.showToastOnUi(context, R.string.ota_network_request_error);
                            return;
                        }
                        JSONArray jsonArray = (JSONArray) ((JSONObject) obj.get("data")).get("software");
                        if (jsonArray.length() == 0) {
                            app.showToastOnUi(context, R.string.ota_network_request_error);
                            return;
                        }
                        JSONObject software = (JSONObject) jsonArray.get(0);
                        String url = software.getString("download_link");

                        // The version recorded is the 'code' preference if it is set, else the
                        // typed inputVersion.
                        String newVersion = prefs.getString("code", inputVersion);
                        int otatype = software.getInt("ota_type");
                        String hash = software.getString("fileHash");
                        String parts = software.getString("parts");

                        Log.d(TAG, "parts=" + parts);

                        // Clearing first means the download that follows uses this build: with a
                        // single entry, downloadSelectedModule takes it whatever its module.
                        app.pendingList.clear();

                        OTADownloadUrlData urlData = new OTADownloadUrlData();
                        urlData.setDownloadUrl(url);
                        urlData.setOtaType(otatype);
                        urlData.setHash(hash);
                        urlData.setNewVersion(newVersion);
                        urlData.setUpdateModule(parts);
                        app.pendingList.add(urlData);

                        mainHasUpdate = false;
                        bleHasUpdate = false;
                        waveHasUpdate = false;
                        markModuleUpdate(parts);

                        if (!(parts.equals("BLE") || otatype == 3)) {
                            saveOtaVersionInfo(newVersion, parts);
                        }

                        downloadSelectedModule();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case -1:
                    app.showToast(context, getResources().getString(R.string.network_request_error));
                    break;
            }
        }

    };

}
