/*
 * Lets the user look up a firmware update for the connected device and open OTADownloadActivity
 * for the chosen package. On each resume, the screen becomes the connection listener and asks the
 * device for its version. onMainSoftVersion stores that 12-character version and lists it. While
 * the update button is disabled, it also starts a progress animation of about 2.5 seconds that
 * ends by querying the update server with that version. newVersionHandler turns a 3000 reply into
 * a UsedData entry, puts the new version at the top of the list and saves its details to
 * preferences; tapping that top row opens the download screen. A second path sends a typed code to
 * a lookup endpoint and opens the download screen for the first software entry returned.
 */
package com.elvenia.controller.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvenia.controller.R;
import com.elvenia.controller.activity.MyApplication;
import com.elvenia.controller.data.UsedData;
import com.elvenia.controller.utils.HexConverter;
import com.elvenia.controller.utils.LanguageUtils;
import com.elvenia.controller.utils.PacketBuilder;
import com.elvenia.controller.utils.ScreenUtils;
import com.elvenia.controller.view.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class OTAUpdateActivity extends Activity implements UpdateListener {
    private MyApplication app;
    private Context context;
    Button checkButton;
    Button updateButton;
    private RoundProgressBar progressBar;
    private SharedPreferences preferences;
    private LinearLayout rootLayout;
    private ListView listView;
    private VersionListAdapter adapter;
    private Timer timer;
    /**
     * Each run of a new check creates a fresh Timer and task; onDestroy cancels the last timer.
     */
    private TimerTask timerTask;
    /**
     * Counts 25 ms timer ticks from 0 to 100 and is also the value of the progress ring.
     */
    private int progressCounter = 0;
    ProgressDialog progressDialog;

    /**
     * Rows shown by the adapter: the device's current version, and a new version inserted at index
     * 0 when the server reports one.
     */
    private List<VersionItem> versionItems = new ArrayList<>();
    /**
     * Cleared at the start of each server check; index 0 backs the click on the top list row.
     */
    private List<UsedData> updateInfos = new ArrayList<>(); //固件信息

    HttpRequestThread requestThread;
    private HttpRequestThread codeRequestThread;
    /**
     * Sent to the server as the code parameter; onMainSoftVersion replaces it with the device's
     * reported version before any check starts.
     */
    String currentVersion = "290000300101";
    /**
     * Last code typed in the dialog; it is also the version label sent to the download screen when
     * no code preference is saved.
     */
    String inputCode;
    /**
     * Handles the by-code lookup started from the code dialog: 1 means a response is ready and -1
     * only closes the wait dialog. A null response returns silently. A non-200 code, an empty
     * software array or a missing JSON field each end in the same invalid-code toast.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                {
                    JSONObject mainObj = codeRequestThread.getResponse();
                    progressDialog.dismiss();
                    if (mainObj == null) return;
                    try {
                        int code = (int)mainObj.get("code");
                        if (code != 200) {
                            app.showToastOnUiThread(context, R.string.hint_invalid_code);
                            return;
                        }
                        JSONObject dataObj = (JSONObject)mainObj.get("data");
                        JSONArray arraySoft = (JSONArray)dataObj.get("software");
                        if (arraySoft.length() == 0) {
                            app.showToastOnUiThread(context, R.string.hint_invalid_code);
                            return;
                        }
                        JSONObject currentObj = (JSONObject) arraySoft.get(0);
                        Intent intent = new Intent(OTAUpdateActivity.this, OTADownloadActivity.class);
                        intent.putExtra("url", currentObj.getString("download_link"));
                        // The saved code preference wins if one exists; otherwise the code just
                        // typed is used.
                        intent.putExtra("newVersion", preferences.getString("code", inputCode));
                        intent.putExtra("updateLog", currentObj.getString("description"));
                        intent.putExtra("hash", currentObj.getString("fileHash"));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        app.showToastOnUiThread(context, R.string.hint_invalid_code);
                    }
                    break;
                }
                case -1:
                {
                    progressDialog.dismiss();
                    break;
                }
            }
        }
    };

    /**
     * Handles the check started by startNewVersionCheck. Both outcomes re-enable the update button
     * first, so a null or code-less reply still unlocks it.
     */
    Handler newVersionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                {
                    JSONObject mainObj = requestThread.getResponse();
                    if (app.debugMode || app.testMode) {
                        Log.d("xx", "newversion obj=" + mainObj);
                    }
                    setUpdateButtonState(true);

                    if (mainObj == null || mainObj.isNull("code")) return;
                    UsedData updateInfo = new UsedData();
                    try {
                        int code = mainObj.getInt("code");
                        updateInfo.setCodeMsg(code);
                        // Only code 3000 is treated as an available update here; any other code
                        // shows the failure dialog.
                        if (updateInfo.getCodeMsg() == 3000) {
                            JSONObject dataObj = mainObj.getJSONObject("data");
                            updateInfo.setUrl(dataObj.getString("download_link"));
                            updateInfo.setNewVersion(dataObj.getString("new_version"));
                            updateInfo.setUpdateLog(dataObj.getString("description"));
                            updateInfo.setHash(dataObj.getString("fileHash"));

                            updateInfos.add(updateInfo);

                            // Inserts the row only when the list holds just the current version,
                            // so a second reply does not add another new-version row. The new item
                            // goes to index 0 and the current version moves to index 1.
                            if (versionItems.size() == 1) {
                                VersionItem currentItem = new VersionItem(updateInfos.get(0).getNewVersion(), true);
                                versionItems.add(0, currentItem);
                                adapter.notifyDataSetChanged();
                            }

                            if (app.debugMode || app.testMode) {
                                Log.d("xx", "add new version");
                            }
                            // Saved so showDownloadedUpdateDialog can reopen the download screen
                            // later without another server check; commit writes synchronously.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("newVersion", updateInfo.getNewVersion());
                            editor.putString("url", updateInfo.getUrl());
                            editor.putString("updateLog", updateInfo.getUpdateLog());
                            editor.putString("hash", updateInfo.getHash());
                            editor.commit();
                        } else { //版本获取失败
                            showUpdateFailedDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case -1:
                {
                    setUpdateButtonState(true);
                    break;
                }
            }
        }
    };

    /**
     * The disabled state also works as a busy flag: onMainSoftVersion starts the server check only
     * while this button is disabled.
     */
    private void setUpdateButtonState(boolean enable) {
        updateButton.setEnabled(enable);
        if (enable) {
            updateButton.setTextColor(Color.WHITE);
            updateButton.setText(R.string.btn_update);
        }
        else {
            updateButton.setTextColor(Color.GRAY);
            updateButton.setText(R.string.request_version);
        }
    }

    /**
     * When the link is down, shows the reconnect dialog and leaves the button as it was. Otherwise
     * it disables the button, empties the list and sends the 0x3F/0x10 request; the answers are
     * handled by the listener callbacks further down.
     */
    private void requestOldVersion() {
        if (app.debugMode || app.testMode) {
            Log.d("xx", "getOldVersion ");
        }
        if (app.isSppDisconnected(context)) {
            app.showToastOnUiThread(context, R.string.hint_bluetooth_connection_lost);
            app.showReconnectDialog();
            return;
        }

        setUpdateButtonState(false);
        // An empty list lets onMainSoftVersion add the current version as the single first row.
        versionItems.clear();
        adapter.notifyDataSetChanged();

        byte[] controlCommand = PacketBuilder.buildPacket((byte)0x3F, (byte)0x10);
        app.sendBytes(controlCommand);
        Log.d("xx", "getOldVersion 111 sendmesage");
    }

    /**
     * The task ticks every 25 ms on the Timer's own thread, so the request goes out on tick 100,
     * about 2.5 seconds later. The task then cancels its timer. updateInfos is cleared here so its
     * index 0 is this check's result.
     */
    private void startNewVersionCheck() {
        if (app.debugMode || app.testMode) {
            Log.d("xx", "getNewVersion call");
        }
        progressCounter = 0;
        updateInfos.clear();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                progressCounter ++;
                progressBar.setValue(progressCounter);
                if (progressCounter == 100) {
                    RequestParams params = new RequestParams("https://ota.firmware.example//software/update");
                    // This method is called only from onMainSoftVersion, after currentVersion has
                    // been set to the device's 12-character version.
                    params.addQueryStringParameter("code",currentVersion);
                    params.addQueryStringParameter("lang", LanguageUtils.getLanguage(context));
                    requestThread = new HttpRequestThread(OTAUpdateActivity.this, params, newVersionHandler);
                    requestThread.start();
                    timer.cancel();
                }
            }
        };
        timer.schedule(timerTask, 0,25);
    }

    /**
     * Passes null for the OK handler and attaches a View listener after show(). An empty code then
     * keeps the dialog open with a toast instead of closing it. getButton returns the button only
     * once the dialog is shown, so that order is required.
     */
    private void showCodeInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.input_code);
        LinearLayout layout = new LinearLayout(this);
        final EditText input = new EditText(this);
        input.setHint(R.string.hint_input_code);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(40, 10, 40, 0);
        input.setLayoutParams(params);
        layout.addView(input);
        builder.setView(layout);
        builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.setPositiveButton(R.string.txt_ok, null);
        builder.setCancelable(false);
        final AlertDialog dialog =builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputCode = input.getText().toString();
                if (inputCode == null || inputCode.isEmpty()) {
                    app.showToastOnUiThread(OTAUpdateActivity.this, R.string.hint_code_empty);
                    return;
                }

                dialog.dismiss();

                RequestParams params = new RequestParams("https://ota.firmware.example//software/byCode");
                params.addQueryStringParameter("code", inputCode);
                params.addQueryStringParameter("state","Published");
                params.addQueryStringParameter("lang", LanguageUtils.getLanguage(context));
                codeRequestThread = new HttpRequestThread(context, params, responseHandler);
                codeRequestThread.start();

                // responseHandler dismisses this wait dialog on either result.
                progressDialog.show();
            }
        });
    }

    /**
     * Shows nothing unless this activity is the top activity, so a late server reply does not open
     * a dialog over another screen.
     */
    private void showUpdateFailedDialog() {
        String name =  com.elvenia.controller.utils.ActivityUtils.getTopActivityName(this);
        if (!name.equals("com.elvenia.controller.ota.OTAUpdateActivity"))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.hint_error);
        builder.setMessage(R.string.hint_update_failed);
        builder.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Uses the same top-activity check. OK opens the download screen with the details
     * newVersionHandler saved; a key that was never saved is passed as null.
     */
    private void showDownloadedUpdateDialog() {
        String name =  com.elvenia.controller.utils.ActivityUtils.getTopActivityName(this);
        if (!name.equals("com.elvenia.controller.ota.OTAUpdateActivity"))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.hint_downloaded_version);
        builder.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(OTAUpdateActivity.this, OTADownloadActivity.class);
                intent.putExtra("url", preferences.getString("url", null));
                intent.putExtra("newVersion", preferences.getString("newVersion", null));
                intent.putExtra("updateLog", preferences.getString("updateLog", null));
                intent.putExtra("hash", preferences.getString("hash", null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_checkupdate);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        app = (MyApplication) getApplication();
        context = this;

        TitleBarHelper.setupTitleBar(app, this, R.string.ota_update, true);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        listView = (ListView) findViewById(R.id.listView);
        updateButton = (Button) findViewById(R.id.uButton);
        ScreenUtils.setViewHeight(this, updateButton, ScreenUtils.dpToPx(this, 54));
        updateButton.setTextSize(ScreenUtils.pxToSp(context, (int)(context.getResources().getDimension(R.dimen.textsize_send) * app.scale)));
        checkButton = (Button) findViewById(R.id.cButton);
        ScreenUtils.setViewHeight(this, checkButton, ScreenUtils.dpToPx(this, 54));
        checkButton.setTextSize(ScreenUtils.pxToSp(context, (int)(context.getResources().getDimension(R.dimen.textsize_send) * app.scale)));
        adapter = new VersionListAdapter(this, versionItems);
        listView.setAdapter(adapter);
        // Opens the download screen only for a tap on row 0 when that row is the new-version item.
        // It uses updateInfos index 0, which newVersionHandler filled before inserting the row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0 && versionItems.get(0).isNewVersion()) {
                    Intent intent = new Intent(OTAUpdateActivity.this, OTADownloadActivity.class);
                    intent.putExtra("url", updateInfos.get(0).getUrl());
                    intent.putExtra("newVersion", updateInfos.get(0).getNewVersion());
                    intent.putExtra("updateLog", updateInfos.get(0).getUpdateLog());
                    intent.putExtra("hash", updateInfos.get(0).getHash());
                    startActivity(intent);
                }
            }
        });
        progressBar = (RoundProgressBar) findViewById(R.id.progressBar);
        ScreenUtils.setViewSize(this, progressBar, 720, 550);
        progressCounter = 0;
        progressBar.setMax(100);
        // Created once and reused for every code lookup.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts any running request thread and cancels the timer. The listener is then
        // cleared on the connection picked by the same useBleProtocol test that onResume uses to
        // register it.
        if (requestThread != null && requestThread.isAlive()) {
            requestThread.interrupt();
        }
        if (codeRequestThread != null && codeRequestThread.isAlive()) {
            codeRequestThread.interrupt();
        }
        if (timer != null)
            timer.cancel();

        if (app.useBleProtocol && app.sppConnection != null)
            app.sppConnection.setListener(null);
        else if (!app.useBleProtocol && app.bleConnection != null)
            app.bleConnection.setListener(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as listener, then asks the device for its version on every
        // resume, which also empties the list and disables the update button.
        app.currentActivity = this;
        if (app.useBleProtocol && app.sppConnection != null) {
            app.sppConnection.setListener(this);
            Log.d("xx", "onResume setListener");
        }
        else if (!app.useBleProtocol && app.bleConnection != null)
            app.bleConnection.setListener(this);

        requestOldVersion();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onStringReceived(String value) {

    }

    /**
     * Bytes 3 and 4 are read only after the length check. A packet with 0x3F then 0x10 at those
     * positions is answered with 0x0F 0x0F. A packet whose first byte is 0x0F shows a toast and
     * re-enables the button, posted with runOnUiThread because views are touched.
     */
    @Override
    public void onDataReceived(final byte[] value) {
        Log.d("xx", "receiveDataError=" +HexConverter.bytesToHex(value));
        //设备回复获取版本命令
        if (value.length > 4 && value[3] == (byte)0x3F && value[4] == (byte)0x10) {
            byte[] data = new byte[]{(byte)0x0F, (byte)0x0F};
            app.sendBytes(data);
        }
        else if (value.length > 0 && value[0] == (byte)0x0F) {
            //接收到错误代码
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    app.showToastOnUiThread(context, R.string.hint_version_failed);
                    setUpdateButtonState(true);
                }
            });
        }
    }

    @Override
    public void onDataSent(byte[] value, boolean isMine) {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onErrorReceived(String error) {

    }

    @Override
    public void onReset() {

    }

    /**
     * Reads the saved version before posting to the UI thread. On status "0F", it re-enables the
     * button; if an earlier check saved a new version, the user is offered that download,
     * otherwise a toast is shown. Any other status does nothing.
     */
    @Override
    public void onStatusReceived(String status) {
        String savedVersion =  preferences.getString("newVersion", null);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status.equals("0F")) {
                    setUpdateButtonState(true);

                    if (savedVersion != null) {
                        showDownloadedUpdateDialog();
                    }
                    else {
                        app.showToastOnUiThread(context, R.string.hint_new_version_found);
                    }
                }
            }
        });
    }

    /**
     * Click handler shared by both buttons and told apart by view id. The update button repeats
     * the device version request, and the code button opens the code dialog.
     */
    public void checkUpdate (View view) {
        switch (view.getId()) {
            case R.id.uButton:
            {
                requestOldVersion();
                break;
            }
            case R.id.cButton:
            {
                showCodeInputDialog();
                break;
            }
        }
    }

    /**
     * Any version whose length is not exactly 12 shows an error and re-enables the button, which
     * ends the check. A valid one replaces currentVersion and is saved under oldVersion.
     */
    @Override
    public void onMainSoftVersion(String version) {
        final String mainVersion = version;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainVersion.length() != 12) {
                    app.showToastOnUiThread(context, R.string.hint_get_version_error);
                    setUpdateButtonState(true);
                    return;
                }
                if (app.debugMode || app.testMode) {
                    Log.d("xx", "getMainSoftVersion");
                }
                currentVersion = mainVersion;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("oldVersion", currentVersion);
                editor.commit();

                // Adds the current version only to an empty list, so a repeated report does not
                // create a duplicate row.
                if (versionItems.size() == 0) {
                    VersionItem oldItem = new VersionItem(currentVersion, false);
                    versionItems.add(oldItem);
                    adapter.notifyDataSetChanged();
                }

                // Starts the server check only while requestOldVersion's disabled state is still
                // in place.
                if (!updateButton.isEnabled())
                    startNewVersionCheck();
            }
        });
    }
}
