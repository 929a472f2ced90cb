/*
 * Drives a firmware update of a Bluetooth-connected device. A 12-character device version from
 * onMessage, or a typed 12-character code, is sent to an update service; the returned link,
 * version and SHA-1 hash go to fields and shared preferences, and the downloaded file must match
 * that hash. On the checksum path onFrame compares device checksums with the image, onComplete
 * sends ranges for differing blocks, onDataFrameSent sends their data, and a verification pass
 * follows. On the block path onConnected and onReadyForNextBlock send a header and 1 KB blocks.
 * The callbacks share otaState, progress, ignoreData and static BleConfig counters, which
 * otaHandler shows and resets.
 */
package com.elvenia.controller.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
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

import com.alibaba.fastjson.JSON;
import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.CommandBuilder;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.data.DeviceInfo;
import com.elvenia.controller.data.UsedData;
import com.elvenia.controller.ota.FileDownloadThread;
import com.elvenia.controller.ota.FileHasher;
import com.elvenia.controller.ota.FileHelper;
import com.elvenia.controller.ota.FrameInfo;
import com.elvenia.controller.ota.HexFile;
import com.elvenia.controller.ota.HttpGetThread;
import com.elvenia.controller.ota.OtaCallback;
import com.elvenia.controller.ota.OtaProtocol;
import com.elvenia.controller.view.DivideView;
import com.elvenia.controller.view.ItemOtaVersionLayout;

import app.dialog.TitleBarHelper;
import app.listener.FrameBuilder;
import app.listener.StatusCallback;
import ble.BleConfig;
import com.elvenia.controller.bluetooth.HexUtils;
import com.elvenia.controller.bluetooth.LocaleUtil2;
import dialog.ConfirmDialog;
import dialog.DownloadDialog;
import app.dialog.InputDialog2;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class GcOtaActivity extends BaseActivity implements OtaCallback, StatusCallback {
    /**
     * App-wide object whose flags (bleConnected, otaActive, binTransfer, otaUpgrading, updating,
     * blocked, sending) this screen sets while it runs; onDestroy clears all of them except
     * sending.
     */
    public MyApplication application;
    public Context context;
    public Button connectButton;
    public Button inputCodeButton;
    /**
     * Last code typed in the input dialog, stored even when its length is rejected;
     * softwareHandler uses it as the fallback version when preferences hold no "code" entry.
     */
    public String inputCode;
    public Button updateButton;
    public SharedPreferences preferences;
    public ItemOtaVersionLayout deviceVersionLayout;
    public ItemOtaVersionLayout newVersionLayout;
    public ImageView statusImage;
    public DivideView divider;
    /**
     * Device version reported through onMessage, 12 characters whenever it is set. While it is
     * null, beginOta skips its command, and the one-minute timeout in animationHandler ends the
     * screen if the device is connected.
     */
    public String oldVersion;
    /**
     * Link of the firmware image. onCreate reads it from preferences and derives binTransfer from
     * its suffix; updateHandler and softwareHandler replace it with the link from a server reply.
     */
    public String downloadUrl;
    public String newVersion;
    /**
     * Expected SHA-1 of the downloaded file as a hex string, set from a server reply or from the
     * "hash" preference; downloadHandler compares it with the computed hash using exact,
     * case-sensitive equality.
     */
    public String fileHash;
    public HttpGetThread httpThread;
    public FileDownloadThread downloadTask;
    public DownloadDialog downloadDialog;
    public ConfirmDialog promptDialog;
    public ConfirmDialog updateDialog;
    public static final String TAG = GcOtaActivity.class.getSimpleName();
    /**
     * Connection states. The code stores -1 literally in otaState for the inactive state, and
     * stateReady (1) marks the first checksum pass, which onFrame maps to the 0 to 20 progress
     * range.
     */
    public final int stateIdle = 0;
    public final int stateReady = 1;
    public final int stateError = -1;
    /**
     * Transfer stages read by otaHandler for the status text. stateFinished (6) ends a session:
     * onFrame, onComplete and onDataFrameSent ignore input while otaState holds it or -1.
     */
    public final int stateStart = 0;
    public final int stateHandshake = 1;
    public final int stateSendFirst = 2;
    public final int stateWrite = 3;
    public final int stateVerify = 4;
    public final int stateStartWrite = 5;
    public final int stateDone = 6;
    public final int stateFinished = 6;
    public final int stateCancelled = 7;
    /**
     * Current stage. It starts at -1, so onFrame, onComplete and onDataFrameSent drop any input
     * that arrives before a transfer starts.
     */
    public int otaState = -1;
    /**
     * Progress bounds in percent. The first checksum pass fills 0 to progressStart, the range
     * phase adds up to progressWriteSpan, the data phase runs from progressMiddle to twice that,
     * and the verification pass uses 80 to 100.
     */
    public final int progressStart = 20;
    public final int progressWriteSpan = 20;
    public final int progressMiddle = 40;
    public final int progressEnd = 20;

    /**
     * Collects one UsedData for each update reply with code 3000; entries are only added here.
     */
    public List updateList = new ArrayList<>();
    public OtaProtocol otaProtocol = null;
    /**
     * Image loaded by otaProtocol.loadImage on the checksum path. onFrame computes the expected
     * checksums from it, and onComplete and onDataFrameSent cut data frames from it; it is set to
     * null once a pass finds no differences.
     */
    public byte[] firmwareBytes = null;
    /**
     * Hex of the latest checksum reply from the device, compared in onFrame with the checksums
     * computed locally.
     */
    public String lastFrameHex = "";
    /**
     * One entry per erase block (eraseBlockCount entries). onFrame copies the diff bytes of
     * mismatching groups into it, buildRangesFromMap turns it into ranges, and resetWriteState
     * zeroes it before each pass.
     */
    public byte[] flashBuffer = null;
    public DeviceInfo deviceInfo;
    /**
     * Image bytes for the block path, read through HexFile in detectOtaMode; while this is null,
     * onReadyForNextBlock sends nothing.
     */
    public byte[] binaryBytes = null;
    /**
     * Number of block requests answered on the block path. It picks data block, terminator byte or
     * end frame in onReadyForNextBlock, and onDisconnected, exitYmodemOta and a confirmed cancel
     * reset it to 0.
     */
    public int frameCount = 0;
    /**
     * Stays true while each checksum reply of a pass matches; one mismatch clears it, and onFrame
     * sets it back to true after building ranges.
     */
    public boolean writeSuccess = true;
    /**
     * While true, onFrame, onComplete, onDataFrameSent and onReadyForNextBlock do nothing.
     * enterOtaMode and startWriteAction clear it; a confirmed cancel sets it again so replies
     * still in flight are dropped.
     */
    public boolean ignoreData = true;
    /**
     * Set by exitYmodemOta. showUpdateAlertDialog and onScanStarted check it so that no further
     * dialogs open while the screen is closing.
     */
    public boolean exiting = false;
    /**
     * onCreate can return before registering when storage permissions are missing. Unregistering a
     * receiver that was never registered throws IllegalArgumentException, so onDestroy checks this
     * flag first.
     */
    public boolean receiverRegistered = false;
    /**
     * Set when the user confirms the update-mode prompt. From then on onData echoes device bytes
     * back and onInfo ignores messages.
     */
    public boolean waitingForDevice = false;
    /**
     * Percentage that message 0 of otaHandler passes to the transfer dialog.
     */
    public int progress;
    /**
     * Timer from startTimeoutTimer; handleCancelOtaDialog cancels it when a cancel is confirmed in
     * stateStartWrite.
     */
    public Timer timeoutTimer = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is visible, so the device does not sleep during a
        // transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        application = MyApplication.getInstance();
        context = GcOtaActivity.this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_gc_ota);
        TitleBarHelper.setTitleRes(application, this, R.string.ota_update_title, false);
        initViews();
        // Fills the BleConfig sizes, flashBuffer and otaProtocol that both transfer paths use. It
        // runs before the permission check, so these exist even when onCreate returns early.
        initDeviceInfo();
        // Below S_V2 both storage permissions must be granted first. If either is missing,
        // onCreate returns before registering the receiver and before connecting;
        // onRequestPermissionsResult recreates the activity once both are granted, and onCreate
        // then runs in full.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
                return;
            }
        }
        // Receives adapter state changes and the app's own "ble_device_disconnected" broadcast. On
        // TIRAMISU and later, RECEIVER_NOT_EXPORTED keeps other apps from delivering to this
        // receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("ble_device_disconnected");
        registerReceiver(stateReceiver, intentFilter, android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? RECEIVER_NOT_EXPORTED : 0);
        receiverRegistered = true;
        // Set here and cleared in onDestroy, so these app-wide flags describe this screen only
        // while it exists.
        application.bleConnected = true;
        application.blocked = false;
        // Link stored by an earlier session or reply, null when none was stored; in that case
        // binTransfer keeps its previous value until detectOtaMode sets it.
        downloadUrl = preferences.getString("url", null);
        Log.d(TAG, "url: " + downloadUrl);
        if (downloadUrl != null) {
            // The URL suffix, compared case-insensitively, chooses the transfer path. binTransfer
            // true uses the 1 KB block transfer and the "a" start byte. binTransfer false uses the
            // checksum, range and data-frame protocol.
            application.binTransfer = downloadUrl.toUpperCase().endsWith(".BIN");
        }
        startConnecting();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + updateDialog);
        if (receiverRegistered) {
            unregisterReceiver(stateReceiver);
        }
        // Resets the OTA flags this screen may have set, so a later screen does not see a transfer
        // as active.
        application.otaActive = false;
        application.binTransfer = false;
        application.bleConnected = false;
        application.otaUpgrading = false;
        application.updating = false;
        application.blocked = false;
        // Detaches this activity from bleController so its callbacks stop arriving after
        // destruction.
        if (application.useBleProtocol && application.bleController != null) {
            application.bleController.setOtaAndCallback(null, null);
        }
        // Drops the queued device command and the one-minute timeout, whose handler would
        // otherwise touch the views of a destroyed activity.
        animationHandler.removeMessages(MSG_SEND_COMMAND);
        animationHandler.removeMessages(MSG_CLOSE_ANIMATION);
    }

    private void initViews() {
        ImageView back = findViewById(R.id.iv_return_gc_ota);
        back.setColorFilter(getColor(R.color.titleText1));
        RelativeLayout container = findViewById(R.id.container);
        container.setBackgroundColor(getColor(R.color.background));
        deviceVersionLayout = findViewById(R.id.layout_item_local);
        deviceVersionLayout.setBackgroundColor(getColor(R.color.background));
        newVersionLayout = findViewById(R.id.layout_item_latest);
        newVersionLayout.setBackgroundColor(getColor(R.color.background));
        newVersionLayout.setLeftTextColor(getColor(R.color.textColor3));
        back.setImageResource(R.drawable.icon_return);
        statusImage = findViewById(R.id.device_update_status);
        statusImage.setColorFilter(getColor(R.color.button_background_c2));
        divider = findViewById(R.id.divide_line1);
        // Hidden at start. A click re-attaches this activity to bleController, the same step
        // onResume takes, and then restarts connecting.
        connectButton = findViewById(R.id.btn_connect_device);
        connectButton.setVisibility(View.GONE);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (application.useBleProtocol && application.bleController != null) {
                    application.bleController.setOta(GcOtaActivity.this);
                    application.bleController.setOtaAndCallback(GcOtaActivity.this, GcOtaActivity.this);
                }
                startConnecting();
            }
        });
        inputCodeButton = findViewById(R.id.btn_enter_code);
        inputCodeButton.setVisibility(View.GONE);
        inputCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDialog2 inputDialog = new InputDialog2(GcOtaActivity.this, getString(R.string.ota_update_input_title), getString(R.string.ota_update_input_hint));
                inputDialog.setListener(new InputDialog2.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String input) {
                        inputCode = input;
                        // Codes must be exactly 12 characters, the same length onMessage accepts
                        // for a device version; any other length shows an error and sends no
                        // request.
                        if (input.length() != 12) {
                            application.showToast(context, getResources().getString(R.string.ota_update_code_error));
                            return;
                        }
                        // Looks up published software for the typed code in the user's locale.
                        // softwareHandler reads the reply from httpThread, so the field is
                        // assigned before the thread starts.
                        RequestParams params = new RequestParams("https://ota.firmware.example/software/byCode");
                        params.addQueryStringParameter("code", input);
                        params.addQueryStringParameter("state", "Published");
                        params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(context));
                        httpThread = new HttpGetThread(context, params, softwareHandler);
                        httpThread.start();
                    }
                });
            }
        });
        updateButton = findViewById(R.id.btn_new_version);
        updateButton.setTextColor(getColor(R.color.white));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads from the current downloadUrl; the finished file then goes through the
                // hash check in downloadHandler.
                startDownloadTask();
            }
        });
    }

    public final void startConnecting() {
        // With isUsingBleProtocol true, only a connect prompt is shown. Otherwise the status icon
        // spins, animationHandler sends the device command, and a timeout is scheduled.
        if (application.isUsingBleProtocol(context)) {
            application.showConnectPrompt();
        } else {
            connectButton.setEnabled(false);
            connectButton.setText(R.string.ota_update_status_connecting);
            statusImage.setImageResource(R.drawable.loading);
            statusImage.setColorFilter(getColor(R.color.button_background_d1));
            // One full turn around the icon's centre every 10 seconds, repeating until
            // clearAnimation stops it.
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(10000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            statusImage.startAnimation(rotateAnimation);

            // Removing first keeps a single command queued when the button is pressed again.
            animationHandler.removeMessages(MSG_SEND_COMMAND);
            animationHandler.sendEmptyMessage(MSG_SEND_COMMAND);

            // Give up waiting for the device after one minute
            animationHandler.removeMessages(MSG_CLOSE_ANIMATION);
            animationHandler.sendEmptyMessageDelayed(MSG_CLOSE_ANIMATION, 60 * 1000);
        }
    }

    /**
     * Codes for animationHandler: 0 sends the device command, 1 is the connect timeout.
     */
    private final static int MSG_SEND_COMMAND = 0;
    private final static int MSG_CLOSE_ANIMATION = 1;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, the main
     * thread, so these messages run on the UI thread.
     */
    public Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEND_COMMAND:
                    // Built from the values 63 and 16. onData answers device bytes 0x3F and 0x10
                    // at indexes 3 and 4, which is the same pair.
                    byte[] command = CommandBuilder.buildCommand((byte) 63, (byte) 16);
                    application.sendBytes(command);
                    break;
                case MSG_CLOSE_ANIMATION:
                    Log.d(TAG, "handleMessage: MSG_CLOSE_ANIMATION");
                    clearAnimation();
                    // Without a connection the timeout only stops the spinner. When connected but
                    // no version has reached onMessage, the screen ends with a failure prompt.
                    if (!application.bleController.isConnected()) {
                        return;
                    }
                    if (oldVersion == null) {
                        showPromptAndFinish(getString(R.string.ota_update_code_failure));
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Marks this as the current activity and re-attaches the callbacks each time the screen
        // returns to the foreground.
        application.currentActivity = this;
        if (application.useBleProtocol && application.bleController != null) {
            application.bleController.setOtaAndCallback(this, GcOtaActivity.this);
        }
    }

    /**
     * Runs on the worker thread started in showIdleAlertDialog. On the checksum path only the
     * flags and the message are set here; on the block path the transfer starts.
     */
    public void enterOtaMode() {
        application.bleConnected = true;
        application.sending = true;
        application.otaActive = true;
        // Sent on both paths. The AT+RF=1 counterpart is sent only on the binTransfer path, once
        // the session finishes.
        application.sendMessage("AT+RF=0");
        if (application.binTransfer) {
            // Resets the stage and the input filter before starting. startWriteAction shows a
            // dialog, so it has to run on the UI thread, hence runOnUiThread.
            otaState = -1;
            ignoreData = false;
            application.bleConnected = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startWriteAction();
                }
            });
        }
    }

    public final void showIdleAlertDialog() {
        Log.d(TAG, "showIdleAlertDialog: " + isFinishing());
        // A dialog cannot be shown for a finishing activity, so the prompt is skipped in that
        // case.
        if (isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.app_prompt), getString(R.string.ota_update_enter_mode));
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Set before the delay, so onData starts echoing device bytes while enterOtaMode
                // is still waiting.
                waitingForDevice = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // One-second pause on a worker thread, which leaves the UI thread
                            // free. An interrupt is rethrown as a RuntimeException.
                            Thread.sleep(1000);
                            enterOtaMode();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }).start();
            }
        });
        // Cancelling the prompt closes the screen.
        dialog.setOnCancelListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                ((Activity) context).finish();
            }
        });
        dialog.show();
    }


    /**
     * Requests both storage permissions after the user confirms. Request code 1001 is the one
     * onRequestPermissionsResult reacts to. Nothing is shown if both are already granted.
     */
    public final void requestStoragePermission() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.app_prompt), getString(R.string.ota_update_sd_permission));
            dialog.setConfirmText(getString(R.string.grant_permission));
            dialog.setCancelText(getString(R.string.app_deny));
            dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    List<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    ActivityCompat.requestPermissions(GcOtaActivity.this, permissions.toArray(new String[0]), 1001);
                }
            });
            dialog.show();
        }
    }

    public final void showNoPermissionDialog() {
        Log.d(TAG, "showNoPermissionDialog: " + isFinishing());
        if (isFinishing()) {
            return;
        }
        // Non-cancelable dialog. Its positive button opens this package's app-details page in
        // system settings, where the permissions can be granted by hand.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_prompt)
                .setMessage(R.string.ota_update_sd_permission_denied)
                .setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.app_set, new DialogInterface.OnClickListener() {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array skips the loop below, so no dialog opens and the activity is
        // not recreated.
        AppLogger.debug(TAG, "requestCode: " + requestCode);
        // The check runs at the first denied entry only, so one rationale or settings dialog opens.
        // Once every entry is granted the screen is created again, so that onCreate sets it up.
        for (int i = 0; i < grantResults.length; i++) {
            AppLogger.debug(TAG, "grantResults-" + i + "-" + grantResults[i]);
            if (requestCode == 1001) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale is true when the user may still be
                    // asked, so the request dialog opens again. It is false after a permanent
                    // denial, so the user is directed to settings instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestStoragePermission();
                    } else {
                        showNoPermissionDialog();
                    }
                    break;
                } else if (i == grantResults.length - 1) {
                    // recreate rebuilds the activity; the new onCreate finds both permissions
                    // granted and registers the receiver.
                    recreate();
                }
            }
        }
    }

    private void initDeviceInfo() {
        // The asset must parse into a DeviceInfo. Every size below comes from it, and
        // eraseBlockSize is used as a divisor.
        deviceInfo = JSON.parseObject(readAssetFile(context, "deviceInfo.json"), DeviceInfo.class);
        // BleConfig holds these as static values that OtaProtocol and the range and frame code in
        // this class read.
        BleConfig.eraseBlockSize = deviceInfo.getEraseBlockSize();
        BleConfig.writeBlockSize = deviceInfo.getWriteBlockSize();
        BleConfig.bootloaderResetAddr = deviceInfo.getBootloaderResetAddr().toUpperCase();
        BleConfig.bootloaderSize = deviceInfo.getBootloaderSize();
        BleConfig.flashSize = deviceInfo.getFlashSize();
        // Erase blocks outside the bootloader, rounded down. Example: flashSize 65536,
        // bootloaderSize 8192 and eraseBlockSize 1024 give (65536 - 8192) / 1024 = 56 blocks, so
        // flashBuffer gets 56 entries.
        BleConfig.eraseBlockCount = (deviceInfo.getFlashSize() - deviceInfo.getBootloaderSize()) / BleConfig.eraseBlockSize;
        flashBuffer = new byte[BleConfig.eraseBlockCount];
        // Created after BleConfig is filled, with the flash size read just above.
        otaProtocol = new OtaProtocol(context, BleConfig.flashSize);
    }

    /**
     * Starts a new download thread on each call. The thread reports to downloadHandler, which
     * reads the saved path from downloadTask.
     */
    public final void startDownloadTask() {
        downloadTask = new FileDownloadThread(downloadUrl, downloadHandler);
        downloadTask.start();
    }

    public Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes from FileDownloadThread: 11 reads the task's progress, 13 ends the
            // screen with a download error, and 12 checks the finished file.
            switch (msg.what) {
                case 11:
                    // Without a task the message is ignored.
                    if (downloadTask == null) {
                        return;
                    }
                    downloadTask.getProgress();
                    break;
                case 13:
                    showPromptAndFinish(getString(R.string.ota_update_download_error));
                    break;
                case 12:
                    if (downloadTask == null) {
                        return;
                    }
                    Log.e(TAG, "DOWNLOAD_FINISH");
                    File file = new File(downloadTask.getSavedPath());
                    // The SHA-1 hex of the saved file must equal fileHash exactly. Only then does
                    // the update continue in detectOtaMode; otherwise the screen ends with a file
                    // error.
                    String sha1Hex = FileHasher.sha1Hex(file);
                    if (fileHash.equals(sha1Hex)) {
                        detectOtaMode();
                    } else {
                        showPromptAndFinish(getString(R.string.ota_update_file_error));
                    }
                    break;
            }
        }
    };

    /**
     * Joins the asset's lines without separators, which keeps JSON content intact. On IOException
     * the stack trace is printed and the text read so far is returned, possibly empty.
     */
    public final String readAssetFile(Context context, String assetName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(assetName)))) {
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Both a Bluetooth switch-off and a device disconnect stop the spinner. The screen ends with a
     * prompt only while the transfer dialog is shown.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.debug(TAG, "action:" + action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Other adapter states, such as turning on, are ignored.
                if (state == BluetoothAdapter.STATE_OFF) {
                    clearAnimation();
                    if (isDownloading()) {
                        dismissDownloadDialog();
                        showPromptAndFinish(getString(R.string.bluetooth_disabled));
                    }
                }
            } else if (action.equals("ble_device_disconnected")) {
                clearAnimation();
                if (isDownloading()) {
                    dismissDownloadDialog();
                    showPromptAndFinish(getString(R.string.bluetooth_disconnected));
                }
            }
        }
    };

    /**
     * BleConfig.firmwarePath is used as the image path. A .HEX path selects the checksum protocol.
     * Any other path is read through HexFile into binaryBytes for the block transfer.
     */
    public final void detectOtaMode() {
        // binTransfer is decided again here from firmwarePath, case-insensitively, replacing the
        // value derived from the URL suffix in onCreate; both branches set otaActive.
        if (BleConfig.firmwarePath.toUpperCase().endsWith(".HEX")) {
            application.binTransfer = false;
            application.otaActive = true;
        } else {
            application.binTransfer = true;
            application.otaActive = true;
            HexFile hexFile = new HexFile(BleConfig.firmwarePath);
            binaryBytes = hexFile.readBytes();
        }
        Log.d(TAG, "getOTAMode=" + application.binTransfer);
        beginOta();
    }

    /**
     * While otaUpgrading is set by showUpdateAlertDialog, the 0/0 command is not sent. It is also
     * skipped when no device version has arrived.
     */
    public final void beginOta() {
        if (!application.otaUpgrading) {
            if (oldVersion != null) {
                byte[] command = application.buildCommandBytes((byte) 0, (byte) 0);
                application.sendBytes(command);
            }
        }
        // updating is cleared before the user is asked to put the device into update mode.
        application.updating = false;
        showIdleAlertDialog();
    }

    /**
     * True while the transfer dialog exists; dismissDownloadDialog, a confirmed cancel and the
     * otaHandler endings set it back to null.
     */
    public boolean isDownloading() {
        return downloadDialog != null;
    }


    /**
     * One prompt dialog is reused, so a second call only changes its message and the last call
     * decides the text. Confirming clears the field and finishes the activity; there is no cancel
     * button.
     */
    public final void showPromptAndFinish(String message) {
        Log.d(TAG, "promptAndFinishActivity: " + isFinishing() + ",mNoPromptDialog=" + promptDialog);
        if (isFinishing()) {
            return;
        }
        if (promptDialog == null) {
            promptDialog = new ConfirmDialog(this, getString(R.string.app_prompt), message);
            promptDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    promptDialog = null;
                    ((Activity) context).finish();
                }
            });
            promptDialog.hideCancelButton();
        } else {
            promptDialog.setMessage(message);
        }
        promptDialog.show();
    }

    /**
     * Does nothing when no dialog exists. Otherwise it dismisses the dialog and clears the field,
     * so isDownloading turns false.
     */
    public void dismissDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * Creates the transfer dialog once; while one exists, further calls do nothing. Its cancel
     * button leads to the confirmation in handleCancelOtaDialog.
     */
    public final void showDownloadDialog() {
        Log.d(TAG, "showDownloadDialog: " + isFinishing());
        if (downloadDialog == null) {
            if (!isFinishing()) {
                downloadDialog = new DownloadDialog(GcOtaActivity.this, context.getString(R.string.ota_update_downloading));
                downloadDialog.setOnCancelListener(new DownloadDialog.OnDownloadCancelListener() {
                    @Override
                    public void onCancel() {
                        handleCancelOtaDialog();
                    }
                });
                downloadDialog.show();
            }
        }
    }

    /**
     * Offers the stored new version. It stops the connect timeout, sets otaUpgrading so beginOta
     * later skips its command, and hides the version rows and update button before the finishing
     * checks.
     */
    public final void showUpdateAlertDialog() {
        Log.d(TAG, "showUpdateAlertDialog: ");
        animationHandler.removeMessages(MSG_CLOSE_ANIMATION);
        clearAnimation();
        application.otaUpgrading = true;
        newVersionLayout.setVisibility(View.GONE);
        deviceVersionLayout.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        newVersion = preferences.getString("newVersion", null);
        if (isFinishing() || exiting) {
            return;
        }
        // A dialog already on screen is kept, so repeated device messages open only one.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        updateDialog = new ConfirmDialog(this, getString(R.string.app_prompt), getString(R.string.ota_update_update_app));
        updateDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Values are read again from preferences on confirm, since a handler may have
                // stored newer ones after the dialog opened. With no stored link nothing starts.
                downloadUrl = preferences.getString("url", null);
                newVersion = preferences.getString("newVersion", null);
                fileHash = preferences.getString("hash", null);
                if (downloadUrl == null) {
                    return;
                }
                startDownloadTask();
            }
        });
        // Cancel closes the screen.
        updateDialog.setOnCancelListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                ((Activity) context).finish();
            }
        });
        updateDialog.setMessage(getString(R.string.ota_update_new_version) + ":" + newVersion + "\n" + getString(R.string.ota_update_update_app));
        updateDialog.show();
    }

    @Override
    public void onDisconnected() {
        // Moves to stateStartWrite; message 0 then shows the device-change status and starts the
        // 30-second timeout. After 3 seconds a worker thread sends "a" to the device, with
        // frameCount already reset so the block transfer counts from the start.
        otaState = stateStartWrite;
        otaHandler.sendEmptyMessage(0);
        frameCount = 0;
        application.updating = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    application.sendBytes("a".getBytes());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows a prompt and marks the screen as exiting. On a worker thread it then waits 3 seconds,
     * resets frameCount, sends "a", waits one more second, clears otaActive and finishes.
     */
    public final void exitYmodemOta() {
        Log.d(TAG, "exitYmodenOta: " + isFinishing());
        if (isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.app_prompt), getString(R.string.ota_update_exiting));
        dialog.show();
        // Set right away, so onScanStarted and showUpdateAlertDialog open nothing while the thread
        // waits.
        exiting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    frameCount = 0;
                    application.sendBytes("a".getBytes());
                    Thread.sleep(1000);
                    dialog.dismiss();
                    application.otaActive = false;
                    ((Activity) context).finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Range phase. eraseSpanIndex counts down from eraseSpans.size() - 1. Each acknowledgement
     * sends the range at the next lower index. Once it goes below 0, sending switches to data
     * frames from writeSpans, starting at index 0.
     */
    @Override
    public void onComplete() {
        // Range acknowledgements count only while a transfer runs and input is accepted.
        if (otaState != -1 && otaState != stateFinished && !ignoreData) {
            // Progress moves from about 20 toward 40. With 5 ranges and eraseSpanIndex 4, x = 1 and
            // y = 4, so 1 * 20 / 4 + 20 = 25. When eraseSpanIndex reaches 0, x = 5 and y = 4,
            // giving 25 + 20 = 45.
            int x = BleConfig.eraseSpans.size() - BleConfig.eraseSpanIndex;
            int y = BleConfig.eraseSpans.size() - 1;
            progress = x * progressWriteSpan / y + progressStart;
            otaHandler.sendEmptyMessage(0);
            // The decrement comes before the test. With 5 ranges, onFrame sends index 4, the first
            // four acknowledgements send 3, 2, 1 and 0, and the fifth starts the data phase.
            if (--BleConfig.eraseSpanIndex < 0) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        application.showToastOnUi(context, R.string.ota_update_lost_frames);
                        BleConfig.writeSpanIndex = 0;
                        otaState = stateWrite;
                        // The first data frame goes out on the UI thread; onDataFrameSent sends
                        // the rest.
                        String command = otaProtocol.buildDataFrame(firmwareBytes, (FrameInfo) BleConfig.writeSpans.get(BleConfig.writeSpanIndex));
                        application.sendBytes(HexUtils.hexToBytes(command));
                    }
                });
            } else {
                String command = otaProtocol.buildRangeFrame((FrameInfo) BleConfig.eraseSpans.get(BleConfig.eraseSpanIndex));
                application.sendBytes(HexUtils.hexToBytes(command));
            }
        }
    }

    @Override
    public void onScanStarted() {
        Log.d(TAG, "endSendData: ");
        // Marks the session finished, so later callbacks are dropped.
        otaState = stateFinished;
        // Acts only when no transfer dialog is shown and the screen is not exiting.
        // MSG_NO_DATA_LOSS saves the preferences and calls showPromptAndFinish, and the posted
        // runnable calls it with the failure text; both use the single promptDialog, so whichever
        // runs last sets the message.
        if (downloadDialog == null) {
            if (!exiting) {
                otaHandler.sendEmptyMessage(MSG_NO_DATA_LOSS);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: data loss tips");
                        showPromptAndFinish(getString(R.string.ota_update_failure));
                    }
                });
                exitYmodemOta();
            }
        }
    }

    /**
     * Starts a checksum session: input is accepted, the stage becomes stateReady and the transfer
     * dialog opens. A worker thread then loads the image and sends the first checksum request.
     * Must be called on the UI thread because of the dialog.
     */
    public void startWriteAction() {
        otaState = -1;
        Log.d("OTAUpdateManager", "startWriteAction");
        ignoreData = false;
        if (otaState == -1) {
            application.bleConnected = true;
            otaState = stateReady;
            showDownloadDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Clears the data frames of any earlier pass before the image is loaded.
                    BleConfig.writeSpans.clear();
                    firmwareBytes = otaProtocol.loadImage(BleConfig.firmwarePath);
                    resetWriteState();
                }
            }).start();
        }
    }

    /**
     * Called after a pass finds no differences. The checksum path sends BleConfig.headerFlags at
     * once; the block path sends "a" after 300 ms from a worker thread.
     */
    public void sendStartFrame() {
        application.sending = true;
        if (!application.binTransfer) {
            application.sendBytes(BleConfig.headerFlags);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                        application.sendBytes("a".getBytes());
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }).start();
        }
    }

    /**
     * Asks for confirmation, and declining shows the transfer dialog again. Confirming expects
     * downloadDialog to be set, which holds when the dialog's own cancel button started this.
     */
    public final void handleCancelOtaDialog() {
        boolean activityFinishing = isFinishing();
        Log.d(TAG, "handleHandCancelOTA: " + activityFinishing);
        if (activityFinishing) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(GcOtaActivity.this, getString(R.string.app_prompt), getString(R.string.ota_update_cancel));
        confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                downloadDialog.dismiss();
                downloadDialog = null;
                ignoreData = true;
                // In stateStartWrite the timeout is cancelled and the activity finishes; the
                // resets below still run.
                if (otaState == stateStartWrite) {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    application.showToastOnUi(context, R.string.ota_update_device_change);
                    application.otaActive = false;
                    ((Activity) context).finish();
                }
                otaState = -1;
                application.bleConnected = false;
                application.sending = true;
                progress = 0;
                // On the checksum path the static counters return to zero so that a new session
                // starts from the first group. On the block path frameCount is reset and
                // exitYmodemOta closes the screen.
                if (!application.binTransfer) {
                    BleConfig.eraseSpanIndex = 0;
                    BleConfig.writeSpanIndex = 0;
                    BleConfig.crcFrameCount = 0;
                    writeSuccess = true;
                } else {
                    frameCount = 0;
                    exitYmodemOta();
                }
            }
        });
        confirmDialog.setOnCancelListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (downloadDialog != null) {
                    downloadDialog.show();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Each reply carries the device's checksums for the next group of crcFrameBlocks erase blocks.
     * The reply is compared with the checksums computed from firmwareBytes at the same offset.
     * Blocks that differ are recorded in flashBuffer, one byte per erase block, so they can be
     * rewritten.
     */
    @Override
    public void onFrame(byte[] dataOut, boolean finished) {
        // Replies are dropped while no transfer runs, after it has finished, or after a cancel.
        if (otaState == -1 || otaState == stateFinished || ignoreData) {
            return;
        }
        // The first pass (stateReady) fills 0 to 20, and any other stage, such as stateVerify,
        // maps to 80 to 100. Example: eraseBlockCount 56, crcFrameBlocks 4 and crcFrameCount 7
        // give 7 * 4 * 20 / 56 = 10, or 90 in the verification pass. This uses the count before
        // the increment below.
        if (otaState == stateReady) {
            progress = BleConfig.crcFrameCount * BleConfig.crcFrameBlocks * progressStart / BleConfig.eraseBlockCount;
            if (progress > progressStart) {
                progress = progressStart;
            }
        } else {
            progress = BleConfig.crcFrameCount * BleConfig.crcFrameBlocks * progressStart / BleConfig.eraseBlockCount + 80;
            if (progress > 100) {
                progress = 100;
            }
        }
        otaHandler.sendEmptyMessage(0);
        BleConfig.crcFrameCount++;
        lastFrameHex = HexUtils.toHex(dataOut);
        // crcFrameCount has already been incremented, so reply n covers byte offset (n - 1) *
        // eraseBlockSize * crcFrameBlocks. For example, with eraseBlockSize 2048 and crcFrameBlocks
        // 4, the third reply starts at 2 * 2048 * 4 = 16384.
        int offset = (BleConfig.crcFrameCount - 1) * BleConfig.eraseBlockSize * BleConfig.crcFrameBlocks;
        String dataCheckBytes = otaProtocol.calcBlockCrcs(firmwareBytes, offset);
        // Mark the blocks whose checksums differ from the device's so they get rewritten
        if (!dataCheckBytes.equals(lastFrameHex)) {
            byte[] diff = otaProtocol.diffHex(dataCheckBytes, lastFrameHex);
            // Block index of this group's first erase block. diff must fit between start and the
            // end of flashBuffer, which holds eraseBlockCount entries.
            int start = (BleConfig.crcFrameCount - 1) * BleConfig.crcFrameBlocks;
            for (int i = 0; i < diff.length; i++) {
                flashBuffer[start + i] = diff[i];
            }
            writeSuccess = false;
        }
        // buildStartFrame either returns the request for the next group or null; null is handled
        // as the end of the pass.
        String startCommand = otaProtocol.buildStartFrame();
        if (startCommand == null) {
            // For a pass with no mismatch, the start frame goes out, the image is dropped, and
            // stateStartWrite shows the device-change status with its 30-second timeout.
            if (writeSuccess) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        application.showToastOnUi(context, R.string.ota_update_step_confirm);
                        sendStartFrame();
                        firmwareBytes = null;
                        otaState = stateStartWrite;
                        otaHandler.sendEmptyMessage(0);
                    }
                });
            } else {
                // For a pass with mismatches, ranges are built from flashBuffer. The range phase
                // starts from the last range only when finished is true; writeSuccess is reset for
                // the next pass either way.
                otaProtocol.buildRangesFromMap(flashBuffer);
                if (finished) {
                    otaState = stateSendFirst;
                    BleConfig.eraseSpanIndex = BleConfig.eraseSpans.size() - 1;
                    startCommand = otaProtocol.buildRangeFrame((FrameInfo) BleConfig.eraseSpans.get(BleConfig.eraseSpanIndex));
                    application.sendBytes(HexUtils.hexToBytes(startCommand));
                }
                writeSuccess = true;
            }
        } else {
            // More groups remain, so the next checksum request goes out.
            application.sendBytes(HexUtils.hexToBytes(startCommand));
        }
    }

    /**
     * Starts a checksum pass from group 0. flashBuffer is zeroed so marks from the previous pass
     * cause no rewrites. Called from the worker thread in startWriteAction and from the UI thread
     * after the data phase.
     */
    public final void resetWriteState() {
        BleConfig.crcFrameCount = 0;
        writeSuccess = true;
        for (int i = 0; i < flashBuffer.length; i++) {
            flashBuffer[i] = 0;
        }
        String startCommand = otaProtocol.buildStartFrame();
        application.sendBytes(HexUtils.hexToBytes(startCommand));
    }

    /**
     * Restarts the checksum session from its first pass, on the UI thread.
     */
    @Override
    public void onWarning(String rangeMessage) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startWriteAction();
            }
        });
    }

    @Override
    public void onOtaFailed() {
        // The stage is set to stateFinished before posting, so MSG_CANCEL_OTA resets the counters
        // and shows the failure prompt, and later callbacks are dropped.
        otaState = stateFinished;
        otaHandler.sendEmptyMessage(MSG_CANCEL_OTA);
    }

    /**
     * Codes for otaHandler besides 0, which refreshes progress and status.
     */
    private static final int MSG_NO_DATA_LOSS = 6;
    private static final int MSG_CANCEL_OTA = 7;
    /**
     * Bound to the main looper like animationHandler, so worker and Timer threads post here
     * instead of touching views.
     */
    public Handler otaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Progress messages are dropped when no transfer dialog is shown.
                    if (downloadDialog == null) {
                        return;
                    }
                    downloadDialog.setProgress(progress);
                    switch (otaState) {
                        case stateHandshake:
                            downloadDialog.setStatusText(R.string.ota_update_handshake);
                            break;
                        case stateSendFirst:
                            downloadDialog.setStatusText(R.string.ota_update_send_first_frame);
                            break;
                        case stateWrite:
                            downloadDialog.setStatusText(R.string.ota_update_write_image);
                            break;
                        case stateVerify:
                            downloadDialog.setStatusText(R.string.ota_update_verify_image);
                            break;
                        // Reaching stateStartWrite starts the 30-second timeout from
                        // startTimeoutTimer.
                        case stateStartWrite:
                            downloadDialog.setStatusText(R.string.ota_update_device_change);
                            startTimeoutTimer();
                            break;
                    }
                    break;
                case MSG_NO_DATA_LOSS:
                    // Handled only once the session is marked finished; otherwise the message is
                    // ignored.
                    if (otaState == stateFinished) {
                        if (downloadDialog != null) {
                            downloadDialog.dismiss();
                            downloadDialog = null;
                        }
                        otaState = -1;
                        BleConfig.eraseSpanIndex = 0;
                        BleConfig.writeSpanIndex = 0;
                        BleConfig.crcFrameCount = 0;
                        writeSuccess = true;
                        // Only the block path sends this counterpart of the AT+RF=0 from
                        // enterOtaMode.
                        if (application.binTransfer) {
                            application.sendMessage("AT+RF=1");
                        }
                        application.otaActive = false;
                        // The current version, link and hash are written back so that a later
                        // onCreate reads the same link; commit writes synchronously.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("newVersion", newVersion);
                        editor.putString("url", downloadUrl);
                        editor.putString("hash", fileHash);
                        editor.commit();
                        showPromptAndFinish(getString(R.string.ota_update_restart));
                    }
                    break;
                case MSG_CANCEL_OTA:
                    // The transfer dialog closes whatever the stage; the counter reset and the
                    // failure prompt follow only in stateFinished.
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                        downloadDialog = null;
                    }
                    if (otaState == stateFinished) {
                        otaState = -1;
                        BleConfig.eraseSpanIndex = 0;
                        BleConfig.writeSpanIndex = 0;
                        BleConfig.crcFrameCount = 0;
                        writeSuccess = true;
                        showPromptAndFinish(getString(R.string.ota_update_failure));
                    }
                    break;
            }
        }
    };

    /**
     * After 30000 ms, on the Timer's own thread, marks the session finished and posts
     * MSG_NO_DATA_LOSS, which saves the preferences and shows the restart prompt.
     * handleCancelOtaDialog can cancel it first.
     */
    public final void startTimeoutTimer() {
        timeoutTimer = new Timer();
        TimerTask cancelTask = new TimerTask() {
            @Override
            public void run() {
                otaState = stateFinished;
                otaHandler.sendEmptyMessage(MSG_NO_DATA_LOSS);
            }
        };
        timeoutTimer.schedule(cancelTask, 30000);
    }

    /**
     * Handles replies to requestUpdateInfo. -1 is a request error that stops the spinner and ends
     * the screen; 1 means a JSON reply can be read from httpThread.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject;
            switch (msg.what) {
                case -1:
                    Log.d(TAG, "handleMessage: GET_DATA_ERROR");
                    animationHandler.removeMessages(MSG_CLOSE_ANIMATION);
                    clearAnimation();
                    showPromptAndFinish(getString(R.string.ota_update_get_data_error));
                    break;
                case 1:
                    jsonObject = httpThread.getResponse();
                    Log.d(TAG, "handleMessage: " + jsonObject);
                    if (jsonObject != null) {
                        // A reply without a "code" entry is ignored, and the spinner and timeout
                        // keep running.
                        if (jsonObject.isNull("code"))
                            return;
                        UsedData usedData = new UsedData();
                        animationHandler.removeMessages(MSG_CLOSE_ANIMATION);
                        clearAnimation();
                        try {
                            usedData.setCodeMsg(jsonObject.getInt("code"));
                            AppLogger.debug(TAG, "hasNewVersionCode:" + usedData.getCodeMsg());
                            // With code 3000 the data object supplies link, version, description
                            // and hash, and the update button appears. Any other code shows the
                            // newest-version prompt and ends the screen.
                            if (usedData.getCodeMsg() == 3000) {
                                JSONObject values = jsonObject.getJSONObject("data");
                                usedData.setUrl(values.getString("download_link"));
                                usedData.setNewVersion(values.getString("new_version"));
                                usedData.setUpdateLog(values.getString("description"));
                                usedData.setHash(values.getString("fileHash"));
                                AppLogger.debug(TAG, "url:" + values.getString("download_link"));
                                AppLogger.debug(TAG, "newVersion:" + values.getString("new_version"));
                                updateList.add(usedData);
                                newVersionLayout.setVisibility(View.VISIBLE);
                                divider.setVisibility(View.VISIBLE);
                                deviceVersionLayout.setVisibility(View.VISIBLE);
                                newVersionLayout.setRightText(values.getString("new_version"));
                                downloadUrl = usedData.getUrl();
                                newVersion = usedData.getNewVersion();
                                fileHash = usedData.getHash();
                                // Stored so that a later session and showUpdateAlertDialog find
                                // the link, version, log and hash.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("newVersion", usedData.getNewVersion());
                                editor.putString("url", usedData.getUrl());
                                editor.putString("updateLog", usedData.getUpdateLog());
                                editor.putString("hash", usedData.getHash());
                                editor.commit();
                                updateButton.setVisibility(View.VISIBLE);
                            } else {
                                String text = getString(R.string.ota_update_newest_version);
                                divider.setVisibility(View.GONE);
                                newVersionLayout.setVisibility(View.GONE);
                                deviceVersionLayout.setVisibility(View.VISIBLE);
                                showPromptAndFinish(text);
                                updateButton.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // A missing key stops parsing and is only logged; views changed before
                            // it stay as they are.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Handles the code lookup from the input dialog: -1 ends the screen with an error, and 1 reads
     * httpThread's reply.
     */
    public Handler softwareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject;
            switch (msg.what) {
                case -1:
                    showPromptAndFinish(getString(R.string.ota_update_get_data_error));
                    break;
                case 1:
                    jsonObject = httpThread.getResponse();
                    if (jsonObject == null) {
                        return;
                    }
                    try {
                        // The cast requires an integer "code". Code 200 with a non-empty software
                        // array starts the download; any other code or an empty array shows a
                        // toast and the screen stays open.
                        Integer code = (Integer) jsonObject.get("code");
                        if (code == 200) {
                            jsonObject = (JSONObject) jsonObject.get("data");
                            JSONArray software = (JSONArray) jsonObject.get("software");
                            if (software.length() == 0) {
                                application.showToastOnUi(context, R.string.ota_update_new_version_error);
                                return;
                            }
                            // Only the first entry of the software array is used.
                            jsonObject = (JSONObject) software.get(0);
                            downloadUrl = jsonObject.getString("download_link");
                            // The version comes from the "code" preference and falls back to the
                            // typed code.
                            newVersion = preferences.getString("code", inputCode);
                            fileHash = jsonObject.getString("fileHash");
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("newVersion", newVersion);
                            editor.putString("url", downloadUrl);
                            editor.putString("hash", fileHash);
                            editor.commit();
                            // The download starts without a confirmation dialog, unlike the path
                            // through showUpdateAlertDialog.
                            startDownloadTask();
                        } else {
                            application.showToastOnUi(context, R.string.ota_update_new_version_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Posts to the UI thread, so the receiver, the handlers and worker threads can all call it. It
     * resets the status icon to its static image and re-enables the connect button.
     */
    public final void clearAnimation() {
        Log.d(TAG, "clearAnimation: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "clearAnimation: run");
                statusImage.clearAnimation();
                statusImage.setImageResource(R.drawable.right);
                statusImage.setColorFilter(getColor(R.color.button_background_c2));
                connectButton.setEnabled(true);
                connectButton.setText(R.string.ota_update_status_connect);
            }
        });
    }

    /**
     * Data phase. Progress runs from progressMiddle to twice progressMiddle. With 11 pending
     * frames, writeSpanIndex 0 gives 40 and writeSpanIndex 10 gives 40 + 10 * 40 / 10 = 80.
     */
    @Override
    public void onDataFrameSent() {
        // Counts only while a transfer runs and input is accepted.
        if (otaState != -1 && otaState != stateFinished && !ignoreData) {
            progress = progressMiddle + BleConfig.writeSpanIndex * progressMiddle / (BleConfig.writeSpans.size() - 1);
            otaHandler.sendEmptyMessage(0);
            // After the last frame a verification pass starts in stateVerify, so onFrame maps its
            // progress to 80 to 100; otherwise the next frame goes out.
            if (++BleConfig.writeSpanIndex >= BleConfig.writeSpans.size()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        application.showToastOnUi(context, R.string.ota_update_finish_ota);
                        otaState = stateVerify;
                        resetWriteState();
                    }
                });
            } else {
                String resend = otaProtocol.buildDataFrame(firmwareBytes, (FrameInfo) BleConfig.writeSpans.get(BleConfig.writeSpanIndex));
                application.sendBytes(HexUtils.hexToBytes(resend));
            }
        }
    }

    @Override
    public void onInfo(String sendData) {
        Log.d(TAG, "receiveData=" + sendData);
        // Reacts only on the checksum path and before the update-mode prompt is confirmed. The
        // saved version is read on the calling thread and the check runs on the UI thread.
        if (!application.binTransfer && !waitingForDevice) {
            final String savedVersion = preferences.getString("newVersion", null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "0F" with a saved version offers the update; without a saved version the
                    // screen ends with a missing-version prompt. Other messages are ignored.
                    if (sendData.equals("0F")) {
                        if (savedVersion != null) {
                            showUpdateAlertDialog();
                        } else {
                            showPromptAndFinish(getString(R.string.ota_update_no_version_info));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onData(byte[] receiveData) {
        Log.d(TAG, "receiveDataError: ");
        // After update mode is confirmed, device bytes are sent back unchanged. Before that, on
        // the checksum path, replies to the MSG_SEND_COMMAND command are answered.
        if (waitingForDevice) {
            // Echo the bytes back unless the transfer is inactive; "0F" is always echoed
            String command = HexUtils.toHex(receiveData);
            if ((ignoreData || otaState == -1 || otaState == stateFinished) && !command.equals("0F")) {
                return;
            }
            application.sendBytes(receiveData);
        } else {
            // Outside update mode only the checksum path handles bytes, and any reply there stops
            // the connect timeout and the spinner.
            if (!application.binTransfer) {
                animationHandler.removeMessages(MSG_CLOSE_ANIMATION);
                clearAnimation();
                // A reply of at least five bytes with 0x3F and 0x10 at indexes 3 and 4, the pair
                // used in MSG_SEND_COMMAND, is answered with bytes 15, 15. The length test keeps
                // both indexes in range.
                if (receiveData.length > 4 && receiveData[3] == 0x3F && receiveData[4] == 0x10) {
                    application.sendBytes(new byte[]{15, 15});
                } else {
                    // A non-empty reply whose first byte is 15 ends the screen with the
                    // code-failure prompt.
                    if (receiveData.length > 0 && receiveData[0] == 15) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPromptAndFinish(getString(R.string.ota_update_code_failure));
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(String version) {
        // Anything other than 12 characters is ignored, matching the rule in the input dialog.
        if (version.length() != 12) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceVersionLayout.setRightText(version);
            }
        });
        // Kept in the field for beginOta and the timeout, and saved asynchronously with apply.
        // Each accepted message sends a new update request.
        oldVersion = version;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("oldVersion", oldVersion);
        editor.apply();
        requestUpdateInfo();
    }

    /**
     * Queries the update service with the device version and locale. httpThread is replaced, so
     * updateHandler reads the reply of the thread stored last.
     */
    public final void requestUpdateInfo() {
        RequestParams params = new RequestParams("https://ota.firmware.example/software/update");
        params.addQueryStringParameter("code", oldVersion);
        params.addQueryStringParameter("lang", LocaleUtil2.getLocaleCode(context));
        httpThread = new HttpGetThread(GcOtaActivity.this, params, updateHandler);
        httpThread.start();
    }

    @Override
    public void onProgressText(String progressText) {
    }

    @Override
    public void onDataReceived(String receiveData) {
        Log.d(TAG, "sendDataError receiveString=" + receiveData);
        // When the text contains "2D2D2D2D" and a version was saved, the update dialog opens on
        // the UI thread; otherwise nothing happens.
        if (receiveData.contains("2D2D2D2D")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String savedVersion = preferences.getString("newVersion", null);
                    if (savedVersion != null) {
                        showUpdateAlertDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onConnected() {
        // Starts the block transfer with a header frame carrying the file name and size.
        // onReadyForNextBlock sends the blocks that follow.
        otaState = stateWrite;
        Log.d(TAG, "sendFirstFrame");
        // The size comes from FileHelper.sizeOrCreate, and the header frame carries the file's
        // name and that size.
        File file = new File(BleConfig.firmwarePath);
        FileHelper helper = new FileHelper();
        long size = helper.sizeOrCreate(file);
        byte[] startFrame = FrameBuilder.buildHeaderFrame(file.getName(), size);
        application.sendBytes(startFrame);
    }

    @Override
    public void onReadyForNextBlock(String reply) {
        if (binaryBytes != null) {
            if (!ignoreData) {
                // Image goes out in 1 KB blocks, then EOT, then the closing frame
                frameCount++;
                // With 2048 bytes the image is aligned and baseChunks is 2: requests 1 and 2 send
                // data blocks, 3 sends 0x04, and 4 and later send the end frame. With 2500 bytes
                // it is not aligned, baseChunks is 2, requests 1 to 3 send data, 4 sends 0x04, and
                // 5 and later send the end frame.
                int baseChunks = binaryBytes.length / 1024;
                boolean aligned1kb = binaryBytes.length % 1024 == 0;
                if ((aligned1kb && frameCount > baseChunks + 1) || (!aligned1kb && frameCount > baseChunks + 2)) {
                    byte[] endFrame = FrameBuilder.buildEndFrame();
                    application.sendBytes(endFrame);
                    progress = 99;
                    otaHandler.sendEmptyMessage(0);
                } else {
                    if ((aligned1kb && frameCount > baseChunks) || (!aligned1kb && frameCount > baseChunks + 1)) {
                        byte[] end = {0x04};
                        application.sendBytes(end);
                    } else {
                        byte[] block = FrameBuilder.buildDataBlock(binaryBytes, frameCount);
                        application.sendBytes(block);
                        // Share of the image sent so far. For 2048 bytes, request 1 gives 100 *
                        // 1024 * 1 / 2048 = 50 and request 2 gives 100.
                        progress = 100 * 1024 * frameCount / binaryBytes.length;
                        otaHandler.sendEmptyMessage(0);
                    }
                }
            }
        }
    }
}
