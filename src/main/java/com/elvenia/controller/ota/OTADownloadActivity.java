/*
 * Shows a firmware package's version and change log, downloads the package on a button press,
 * checks the file's hash and asks the user to confirm before handing over to the installer.
 * onCreate reads the url, hash, version and log from the launching intent. If a file named after
 * the URL's last path segment already exists in the download folder and its hash matches, the
 * screen starts in the finished state. The download runs on a DownloadThread that reports through
 * messageHandler, and downloadState becomes 1 only after a hash match. A broadcast receiver fills
 * the application's device address from serial-number replies, which onResume requests when no
 * address is known.
 */
package com.elvenia.controller.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvenia.controller.R;
import com.elvenia.controller.activity.MyApplication;
import com.elvenia.controller.config.AppConfig;
import com.elvenia.controller.utils.PacketBuilder;
import com.elvenia.controller.utils.ScreenUtils;
import com.elvenia.controller.view.TitleBarHelper;

import java.io.File;

public class OTADownloadActivity extends Activity {
    private MyApplication app;
    private Context context;

    private String newVersion;
    private String hash;
    private String url;
    private String updateLog;
    private String downloadDir;
    private RoundProgressBar progressBar;
    private TextView logText;
    private TextView checkText;
    private Button actionButton;
    private Button closeButton;
    /**
     * Holds 0 until the file on disk is confirmed to match hash, then 1; the install confirmation
     * refuses to proceed while it is 0.
     */
    private int downloadState = 0;
    private boolean ready = true;
    DownloadThread downloadThread;
    private InstallHelper installHelper;
    /**
     * Registered in onCreate and unregistered in onDestroy. A reply whose type byte is not 0x12 is
     * ignored, and 0x12 is the same byte onResume puts in its request.
     */
    private final BroadcastReceiver serialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("get_serial_number")) {
                Byte typeByte = intent.getByteExtra("value", (byte) 0);
                String serialNumber = intent.getStringExtra("SerialNumber");
                if (typeByte == (byte) 0x12) {
                    app.deviceAddress = serialNumber;
                }
            }
        }
    };
    /**
     * Hides the button so a press starts one download; case 13 of messageHandler shows the button
     * again so the user can retry after a network error.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progressBar.setShowPercent(true);
            actionButton.setVisibility(View.INVISIBLE);
            actionButton.setTextColor(Color.WHITE);
            progressBar.setMax(100);
            startDownload();
        }
    };
    /**
     * Receives messages 11, 12 and 13 from the DownloadThread made in startDownload. Progress and
     * the file path are read from that thread rather than from the message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:    //download progress
                {
                    // Ignores a progress message when no download thread has been created on this
                    // screen.
                    if (downloadThread == null) return;
                    int progress = downloadThread.getProgress();
                    progressBar.setValue(progress);

                    break;
                }
                case 12:    //download finished, verify the file hash
                {
                    if (downloadThread == null) return;
                    checkText.setVisibility(View.VISIBLE);
                    File file = new File(downloadThread.getFilePath());
                    String fileHash = FileHashUtils.getFileHash(file);
                    // hash is the expected value from the launching intent. A mismatch sets
                    // downloadState back to 0, so the install confirmation shows an error instead
                    // of installing.
                    if (hash.equals(fileHash)) {
                        downloadState = 1;
                        app.showToastOnUiThread(context, R.string.hint_download_complete);
                    }
                    else {
                        downloadState = 0;
                        app.showToastOnUiThread(context, R.string.hint_file_check_error);
                    }
                    break;
                }
                case 13:    //download exception
                {
                    actionButton.setVisibility(View.VISIBLE);
                    app.showToastOnUiThread(context, R.string.hint_network_error);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download);
        app = (MyApplication) getApplication();
        context = this;

        TitleBarHelper.setupTitleBar(app, this, R.string.ota_update, true);
        progressBar = (RoundProgressBar) findViewById(R.id.dProgressBar);
        ScreenUtils.setViewSize(this, progressBar, 720, 550);
        actionButton = (Button) findViewById(R.id.aButton);
        checkText = (TextView) findViewById(R.id.tvChecked);
        closeButton = (Button) findViewById(R.id.closeButton);
        logText = (TextView) findViewById(R.id.uldLog);
        actionButton.setTextSize(ScreenUtils.pxToSp(context, (int)(context.getResources().getDimension(R.dimen.textsize_bluetooth_connect) * app.scale)));
        closeButton.setTextSize(ScreenUtils.pxToSp(context, (int)(context.getResources().getDimension(R.dimen.textsize_input) * app.scale)));
        checkText.setTextSize(ScreenUtils.pxToSp(context, (int)(context.getResources().getDimension(R.dimen.textsize_input) * app.scale)));
        logText.setTextSize(ScreenUtils.pxToSp(context, (int)(context.getResources().getDimension(R.dimen.textsize_input) * app.scale)));
        ScreenUtils.setViewSize(this, closeButton, 300, 80);

        Intent intent = getIntent();
        newVersion = intent.getStringExtra("newVersion");
        url = intent.getStringExtra("url");
        updateLog = intent.getStringExtra("updateLog");
        hash = intent.getStringExtra("hash");

        progressBar.setMax(100);
        progressBar.setShowPercent(false);

        actionButton.setOnClickListener(clickListener);

        // Skips the download when a matching file is already present, showing a full ring and
        // hiding the download button.
        if (isFileDownloaded()) {
            checkText.setVisibility(View.VISIBLE);
            downloadState = 1;
            progressBar.setShowPercent(true);
            progressBar.setValue(100);
            actionButton.setVisibility(View.INVISIBLE);
        }

        logText.setText(getString(R.string.new_version) + "：" + newVersion + "\n\n" + getString(R.string.update_log) + "：" + updateLog + "\n");

        // Cleared again in onDestroy, so the flag is true only while this screen exists.
        app.otaDownloadActive = true;
        installHelper = new InstallHelper(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_serial_number");
        registerReceiver(serialReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.otaDownloadActive = false;
        unregisterReceiver(serialReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends the 0x3F/0x12 request only when the link is up and no address is known yet; the
        // reply comes back through serialReceiver.
        if (app.isSppDisconnected(this)) {
            app.showToastOnUiThread(this, R.string.hint_bluetooth_connection_lost);
            app.showReconnectDialog();
        }
        else if (app.deviceAddress == null) {
            byte[] command = PacketBuilder.buildPacket((byte) 0x3F, (byte) 0x12);
            app.sendBytes(command);
        }
    }

    /**
     * OK starts installHelper only when downloadState is 1; otherwise it shows an update-error
     * toast and returns. Cancel does nothing.
     */
    private void showConfirmDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.txt_update_confirm);
        builder.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadState == 0) {
                    app.showToastOnUiThread(context, R.string.hint_update_error);
                    return;
                }
                installHelper.startUpdate();
            }
        });
        builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.create().show();
    }

    /**
     * Takes a View, the form used for a click handler named in a layout. It sends a command built
     * from two zero bytes before the dialog opens, whatever the user then chooses.
     */
    public void onUpdateOTA (View view) {
        byte[] commandData = app.buildCommand((byte)0x00, (byte)0x00);
        app.sendBytes(commandData);
        showConfirmDialog();
    }

    /**
     * Returns false when external storage is not mounted or url is null. Otherwise the name is the
     * last piece of url split on '/', so a url ending in /pkg/fw.bin gives fw.bin in the download
     * folder. AppConfig.otaFilePath is set even when the file is absent; true needs the file to
     * exist and its hash to equal hash.
     */
    private boolean isFileDownloaded () {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downloadDir = Environment.getExternalStorageDirectory() + "/ELVENIA-FILESEND";
        } else {
            return false;
        }

        if (url == null) return false;
        String[] list = url.split("/");
        String fileName = list[list.length - 1].toString();
        file = new File(downloadDir, fileName);
        AppConfig.otaFilePath = file.getPath();
        return file.exists() && hash != null && hash.equals(FileHashUtils.getFileHash(file));
    }

    /**
     * Replaces any earlier thread reference, so later handler messages read the newest download.
     */
    private void startDownload () {
        downloadThread = new DownloadThread(url, messageHandler);
        downloadThread.start();
    }
}
