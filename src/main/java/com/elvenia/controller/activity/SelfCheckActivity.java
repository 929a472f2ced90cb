/*
 * Runs a hardware self-check screen. The start button sends a command through the application
 * object and starts a spinner. The result list is filled when a hardware-state event arrives on
 * the EventBus: each flagged bit in the application's host state bytes becomes a numbered
 * error-code item. A five-second timer stops the spinner and shows a done line if no event has
 * come in, and the checking flag decides which of the two updates wins. The submit icon turns the
 * listed codes into a comma-separated string and posts it, with a user description, on an HTTP
 * thread whose reply comes back through a Handler.
 */
package com.elvenia.controller.activity;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import app.adapter.TextItemAdapter;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.data.BlackBoxEventMessage;
import com.elvenia.controller.data.HardwareStateEventMessage;
import com.elvenia.controller.ota.HttpPostThread;

import ble.BleUuids;
import theme.ThemeUtil;
import app.dialog.InputDialog2;
import app.dialog.TitleBarHelper;
import dialog.ConfirmDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class SelfCheckActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Strings shown by the adapter. Index 0 always holds a header line (the initial text,
     * underway, done or error), and any later entries are error items. buildErrorCodes and
     * submitAfterSaleInfo rely on this layout by skipping index 0 and treating size 1 as "no
     * errors".
     */
    public List items = new ArrayList();
    public TextItemAdapter adapter;
    public ListView resultList;
    public ImageView statusIcon;
    public ImageView rotateIcon;
    public ImageView submitIcon;
    public ImageView callIcon;
    public ImageView tipIcon;
    public Button startButton;
    /**
     * Reset from app.pendingName on every resume, and overwritten when a serial event of type 0x12
     * arrives. It is sent as serialNumber in the submission.
     */
    public String serialNumber;
    /**
     * False while a check is running. It becomes true once event results or the timeout view have
     * been shown. The five-second timer only resets the screen while this is still false.
     */
    public boolean checking = false;
    public Context hostContext;
    public MyApplication app;
    /**
     * Holds the latest submission thread. The handler reads its response, so a newer submit
     * replaces the thread whose reply gets read.
     */
    public HttpPostThread httpThread;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetStateMessage(HardwareStateEventMessage event) {
        // Only the HARDWARE_STATE_CHANGE message triggers a rebuild. The one-second pause runs on
        // a separate thread so the main thread is not blocked, and the rebuild hops back with
        // runOnUiThread because views and the adapter must be touched on the main thread.
        if (event.getMessage().equals("com.elvenia.HARDWARE_STATE_CHANGE")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Setting this before rebuilding stops a pending start timer from
                                // replacing these results with the plain done line. For example,
                                // an event at 3.5 s is shown at 4.5 s, so the timer at 5 s does
                                // nothing. An event at 4.5 s lets the timer show "done" first, and
                                // then this block overwrites it at 5.5 s.
                                checking = true;
                                rotateIcon.setVisibility(View.GONE);
                                tipIcon.setVisibility(View.GONE);
                                rotateIcon.clearAnimation();
                                statusIcon.setVisibility(View.GONE);
                                startButton.setVisibility(View.VISIBLE);
                                // buildHardwareStatus only appends, so without this clear the
                                // previous header and codes would stay above the new ones.
                                items.clear();
                                buildHardwareStatus();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (InterruptedException ex) {
                        // An interrupt during the pause is rethrown unchecked, and the UI update
                        // is then skipped.
                        throw new RuntimeException(ex);
                    }
                }
            }).start();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSerialMessage(BlackBoxEventMessage event) {
        String msg = event.getMessage();
        // Only get_serial_number messages update the serial, and only when their type byte is
        // 0x12. Other types are ignored.
        if (msg.equals("get_serial_number")) {
            byte type = event.getType();
            String serial = event.getSerialNumber();
            if (type == (byte) 0x12) {
                serialNumber = serial;
            }
        }
    }

    /**
     * Shows a non-cancellable dialog. Cancel just dismisses it. The positive button opens the
     * system details page for this app, using a package: URI built from its own package name.
     */
    private void showPermissionSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.tip_title)
                .setMessage(R.string.permission_settings_message)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initViews, which reads app.themeColor for the icon tints.
        app = MyApplication.getInstance();
        hostContext = SelfCheckActivity.this;
        setContentView(R.layout.activity_self_check);
        TitleBarHelper.setTitleRes(app, this, R.string.self_check, true);
        initViews();
        // Registration comes after the views exist because the event handlers touch the icons and
        // adapter.
        checking = false;
        // Paired with the EventBus.getDefault().unregister(this) call in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the views, tints the rotating and tip icons with the theme color, and picks dark
     * drawables in dark or night mode. It also seeds the list with one header entry.
     */
    private void initViews() {
        rotateIcon = findViewById(R.id.imageview_rotate);
        rotateIcon.setColorFilter(app.themeColor);
        tipIcon = findViewById(R.id.imageview_tip_icon);
        tipIcon.setColorFilter(app.themeColor);
        statusIcon = findViewById(R.id.imageview_status);
        statusIcon.setImageResource(ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()? R.drawable.ic_help_selected : R.drawable.ic_help);
        startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(this);
        startButton.setBackgroundResource(ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()? R.drawable.touch_ripple_btn_control_dark : R.drawable.touch_ripple_btn_control_light);
        submitIcon = (findViewById(R.id.button_submit));
        submitIcon.setOnClickListener(this);
        callIcon = (findViewById(R.id.imageview_call));
        callIcon.setOnClickListener(this);
        // This entry fills index 0 before any check runs, so submitAfterSaleInfo sees size 1 and
        // reports the device healthy until a check adds codes.
        items.add(getResources().getString(2131755133));
        resultList = findViewById(R.id.result_listview);
        // The adapter holds this same list object, so every later change to items needs
        // notifyDataSetChanged to show up.
        adapter = new TextItemAdapter(hostContext, items);
        resultList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        app.currentActivity = this;
        // Each resume replaces the serial with app.pendingName, discarding any serial received by
        // event earlier.
        serialNumber = app.pendingName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, no further state or serial events reach the handlers.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_button) {
            startSelfCheck();
        } else if (id == R.id.imageview_call) {
            dialCallSupport();
        }else if(id== R.id.button_submit){
            submitAfterSaleInfo();
        }
    }

    public void dialCallSupport() {
        // Calling is a two-step flow. If CALL_PHONE is not yet granted, confirming shows an
        // explanation dialog whose own confirm asks CallPhonePermissions for the permission. If it
        // is already granted, the request call is made directly. Results return through
        // onRequestPermissionsResult.
        ConfirmDialog dialog = new ConfirmDialog((Activity) hostContext, getString(R.string.device_is_calling), "400-555-0100");
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The permission is checked when the user confirms, not when the dialog is built,
                // so a grant made in between is seen.
                int callPhonePermission = ContextCompat.checkSelfPermission(SelfCheckActivity.this, android.Manifest.permission.CALL_PHONE);
                if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                    ConfirmDialog dialog = new ConfirmDialog(SelfCheckActivity.this ,
                            getString(R.string.tip_title),
                            getString(R.string.permission_guide_call_phone));
                    dialog.setConfirmText( getString(R.string.confirm));
                    dialog.setCancelText(getString(2131755048));
                    dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CallPhonePermissions.requestCallPhonePermission(SelfCheckActivity.this);
                        }
                    });
                    dialog.show();
                } else {
                    CallPhonePermissions.requestCallPhonePermission(SelfCheckActivity.this);
                }
            }
        });
        dialog.setCancelText(getString(R.string.cancel_call));
        dialog.show();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and grant results on. callPhone, onPermissionDenied and
        // onPermissionPermanentlyDenied are not called from within this class.
        CallPhonePermissions.handlePermissionResult(this, requestCode, grantResults);
    }
    public void callPhone() {
        // ACTION_CALL starts a call to BleUuids.contactNumber without a dialer step. Android
        // requires CALL_PHONE to be granted for this intent.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + BleUuids.contactNumber));
        startActivity(callIntent);
    }
    /**
     * Both denial paths show the same settings dialog, the only route back to granting once
     * requests are refused.
     */
    public void onPermissionDenied() {
        showPermissionSettingsDialog();
    }

    public void onPermissionPermanentlyDenied() {
        showPermissionSettingsDialog();
    }
    /**
     * Nothing is sent when only the header is listed. Submission also stops with the connect
     * prompt whenever app.isUsingBleProtocol returns true.
     */
    public void submitAfterSaleInfo() {

        if (items.size() <= 1) {
            app.showToastOnUi(this, R.string.toilet_is_health);
            return;
        }
        if(app.isUsingBleProtocol(SelfCheckActivity.this)){
            app.showConnectPrompt();
            return ;
        }
        String prefix = getString(R.string.error_code_prefix);
        // For example, items [header, prefix+3, prefix+14] give "3,14", and the dialog shows that
        // after the error_code_prefix text.
        String errorCode = buildErrorCodes();

        String codeStr = prefix+ errorCode;
        new InputDialog2(hostContext, codeStr).setListener(message -> {
            // An empty description is rejected with a toast and nothing is posted. Text that is
            // only spaces is not equal to "" and passes.
            if (message.equals("")) {
                app.showToastOnUi(hostContext, R.string.dialog_input_tip);
                return;
            }

            RequestParams requestParams = new RequestParams("https://service.example/user/sendAfterSaleInfo");
            requestParams.addParameter("serialNumber", serialNumber);
            requestParams.addParameter("describe", message);
            // The codes are rebuilt from items at send time rather than reusing errorCode, so they
            // match the list as it stands when the user confirms.
            requestParams.addParameter("code", buildErrorCodes());
            requestParams.addParameter("bleName", app.toiletName);
            requestParams.addParameter("bleIDCode", app.toiletAddr);
            // The handler is passed to the thread. Its reply is read later from
            // httpThread.getResponse in handleMessage.
            httpThread = new HttpPostThread(hostContext, requestParams, handler);
            httpThread.start();
        });
    }
    /**
     * Only message 1 is handled, and a null response is ignored. Code 200 shows the success toast
     * and 5002 shows the input-error toast, while any other code is silent. A missing or
     * non-integer "code" field throws JSONException, which is only printed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                JSONObject object = httpThread.getResponse();
                if (object == null) return;
                try {
                    int resultCode = object.getInt("code");
                    if (resultCode == 200) {
                        app.showToastOnUi(hostContext, R.string.submit_success);

                    } else if (resultCode == 5002) {
                        app.showToastOnUi(hostContext, R.string.submit_inputs_error);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Starts at index 1 to skip the header and strips every occurrence of the error prefix text
     * from each item, leaving its number. The numbers are joined with commas and the trailing
     * comma is cut. For example, [header, prefix+1, prefix+24] gives "1,24". The result is an
     * empty string when there are no error items.
     */
    public final String buildErrorCodes() {
        String errorCodes = "";
        if (items != null && items.size() > 1) {
            for (int i = 1; i < items.size(); i++) {
                String item = (String) items.get(i);
                item = item.replace(getString(R.string.self_check_error_prefix), "");
                errorCodes += item + ",";
            }
            // The loop ran at least once, so a comma exists and index is never -1 here.
            int index = errorCodes.lastIndexOf(',');
            return errorCodes.substring(0, index);
        }
        return errorCodes;
    }

    /**
     * Passes the same connection gate as submission. It then resets the checking flag and swaps
     * the start button for the spinning status icons before sending the command.
     */
    public final void startSelfCheck() {

        if(app.isUsingBleProtocol(hostContext)){
            app.showConnectPrompt();
            return ;
        }
        checking = false;
        startButton.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()? R.drawable.ic_in_selfcheck_dark : R.drawable.ic_in_selfcheck);
        rotateIcon.setVisibility(View.VISIBLE);
        tipIcon.setVisibility(View.VISIBLE);
        // Rotates about the icon's centre, one full turn per 10 s, repeating until clearAnimation
        // is called by the timer or the event handler.
        Animation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(10000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateIcon.startAnimation(rotateAnimation);
        // Builds a command from the bytes 48 and 0 and sends it through the application. The
        // results on screen come from onGetStateMessage, not from this call.
        byte[] command = app.buildCommandBytes((byte) 48, (byte) 0);
        app.sendBytes(command);
        // The list is replaced with the single underway line, which also clears any codes from a
        // previous check.
        items.clear();
        String item = getResources().getString(R.string.self_check_underway);
        items.add(item);
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The five-second timeout starts counting only after the command has been
                    // sent. If no state event has set checking by then, the screen returns to its
                    // idle layout with a bare done line.
                    Thread.sleep(5000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!checking) {
                                checking = true;
                                rotateIcon.setVisibility(View.GONE);
                                tipIcon.setVisibility(View.GONE);
                                rotateIcon.clearAnimation();
                                statusIcon.setVisibility(View.GONE);
                                startButton.setVisibility(View.VISIBLE);
                                items.clear();
                                String item = getResources().getString(R.string.self_check_done);
                                items.add(item);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }).start();
    }

    // Each set bit in the hardware state bytes is listed as an error code
    public final void buildHardwareStatus() {
        // A device counts as healthy only if states 1, 3, 4 and 5 are zero, the top three bits
        // (0xE0) of state 2 are clear, and neither bit pair 0x18 nor 0x06 is fully set. A single
        // bit of a pair, such as state 2 = 0x08, or bit 0x01, still passes.
        if (app.hostState.getHardState1() == (byte) 0
                && app.hostState.getHardState3() == (byte) 0
                && app.hostState.getHardState4() == (byte) 0
                && app.hostState.getHardState5() == (byte) 0
                && (app.hostState.getHardState2() & (byte) 0xE0) == (byte) 0
                && (app.hostState.getHardState2() & (byte) 0x18) != (byte) 0x18
                && (app.hostState.getHardState2() & (byte) 0x6) != (byte) 0x6) {
            String item = getResources().getString(R.string.self_check_done);
            items.add(item);
        } else {
            // The error header goes in at index 0 before any codes, keeping the layout
            // buildErrorCodes expects.
            String item = getResources().getString(R.string.self_check_error);
            items.add(item);
            // Codes are appended in byte order 1, 3, 2, 4, 5. For example, state 1 = 0x80 and
            // state 3 = 0x01 list code 24 before code 13.
            addHardState1Errors();
            addHardState3Errors();
            addHardState2Errors();
            addHardState4Errors();
            addHardState5Errors();
        }
    }

    /**
     * Bit 0x01 maps to code 27 and bit 0x02 to code 28. Other bits of this byte add nothing.
     */
    public final void addHardState5Errors() {
        byte hardState5 = app.hostState.getHardState5();
        if ((hardState5 & (byte) 0x1) == (byte) 0x1) {
            String item = getString(R.string.self_check_error_prefix) + 27;
            items.add(item);
        }
        if ((hardState5 & (byte) 0x2) == (byte) 0x2) {
            String item = getString(R.string.self_check_error_prefix) + 28;
            items.add(item);
        }

    }

    /**
     * Bits 0x01, 0x02 and 0x04 map to codes 21 to 23, and 0x08 and 0x10 map to 25 and 26. Code 24
     * comes from the top bit of state 1. Bits above 0x10 add nothing here.
     */
    public final void addHardState4Errors() {
        byte hardState4 = app.hostState.getHardState4();
        if ((hardState4 & (byte) 0x1) == (byte) 0x1) {
            String item = getString(R.string.self_check_error_prefix) + 21;
            items.add(item);
        }
        if ((hardState4 & (byte) 0x2) == (byte) 0x2) {
            String item = getString(R.string.self_check_error_prefix) + 22;
            items.add(item);
        }
        if ((hardState4 & (byte) 0x4) == (byte) 0x4) {
            String item = getString(R.string.self_check_error_prefix) + 23;
            items.add(item);
        }
        if ((hardState4 & (byte) 0x8) == (byte) 0x8) {
            String item = getString(R.string.self_check_error_prefix) + 25;
            items.add(item);
        }
        if ((hardState4 & (byte) 0x10) == (byte) 0x10) {
            String item = getString(R.string.self_check_error_prefix) + 26;
            items.add(item);
        }


    }

    /**
     * The eight bits map in order from low to high to codes 13 to 20.
     */
    public final void addHardState3Errors() {
        byte hardState3 = app.hostState.getHardState3();
        if ((hardState3 & (byte) 0x1) == (byte) 0x1) {
            String item = getString(R.string.self_check_error_prefix) + 13;
            items.add(item);
        }
        if ((hardState3 & (byte) 0x2) == (byte) 0x2) {
            String item = getString(R.string.self_check_error_prefix) + 14;
            items.add(item);
        }
        if ((hardState3 & (byte) 0x4) == (byte) 0x4) {
            String item = getString(R.string.self_check_error_prefix) + 15;
            items.add(item);
        }
        if ((hardState3 & (byte) 0x8) == (byte) 0x8) {
            String item = getString(R.string.self_check_error_prefix) + 16;
            items.add(item);
        }
        if ((hardState3 & (byte) 0x10) == (byte) 0x10) {
            String item = getString(R.string.self_check_error_prefix) + 17;
            items.add(item);
        }
        if ((hardState3 & (byte) 0x20) == (byte) 0x20) {
            String item = getString(R.string.self_check_error_prefix) + 18;
            items.add(item);
        }
        if ((hardState3 & (byte) 0x40) == (byte) 0x40) {
            String item = getString(R.string.self_check_error_prefix) + 19;
            items.add(item);
        }
        // (byte) 0x80 is -128. Both sides are widened to int with sign extension, so a set top bit
        // gives -128 on each side and the test holds.
        if ((hardState3 & (byte) 0x80) == (byte) 0x80) {
            String item = getString(R.string.self_check_error_prefix) + 20;
            items.add(item);
        }

    }

    /**
     * The top three bits (0x20, 0x40, 0x80) map to codes 10, 11 and 12. The pair 0x18 gives code 9
     * and the pair 0x06 gives code 8, each only when both bits are set. For example, 0x1E adds 9
     * and then 8, while 0x08 alone adds nothing.
     */
    public final void addHardState2Errors() {
        byte hardState2 = app.hostState.getHardState2();
        if ((hardState2 & (byte) 0x20) == (byte) 0x20) {
            String item = getString(R.string.self_check_error_prefix) + 10;
            items.add(item);
        }
        if ((hardState2 & (byte) 0x40) == (byte) 0x40) {
            String item = getString(R.string.self_check_error_prefix) + 11;
            items.add(item);
        }
        if ((hardState2 & (byte) 0x80) == (byte) 0x80) {
            String item = getString(R.string.self_check_error_prefix) + 12;
            items.add(item);
        }
        if ((hardState2 & (byte) 0x18) == (byte) 0x18) {
            String item = getString(R.string.self_check_error_prefix) + 9;
            items.add(item);
        }
        if ((hardState2 & (byte) 0x06) == (byte) 0x06) {
            String item = getString(R.string.self_check_error_prefix) + 8;
            items.add(item);
        }
    }

    /**
     * Bits 0x01 to 0x40 map to codes 1 to 7 in order. The top bit 0x80 maps to code 24.
     */
    public final void addHardState1Errors() {
        byte hardState1 = app.hostState.getHardState1();
        if ((hardState1 & (byte) 0x1) == (byte) 0x1) {
            String item = getString(R.string.self_check_error_prefix) + 1;
            items.add(item);
        }
        if ((hardState1 & (byte) 0x2) == (byte) 0x2) {
            String item = getString(R.string.self_check_error_prefix) + 2;
            items.add(item);
        }
        if ((hardState1 & (byte) 0x4) == (byte) 0x4) {
            String item = getString(R.string.self_check_error_prefix) + 3;
            items.add(item);
        }
        if ((hardState1 & (byte) 0x8) == (byte) 0x8) {
            String item = getString(R.string.self_check_error_prefix) + 4;
            items.add(item);
        }
        if ((hardState1 & (byte) 0x10) == (byte) 0x10) {
            String item = getString(R.string.self_check_error_prefix) + 5;
            items.add(item);
        }
        if ((hardState1 & (byte) 0x20) == (byte) 0x20) {
            String item = getString(R.string.self_check_error_prefix) + 6;
            items.add(item);
        }
        if ((hardState1 & (byte) 0x40) == (byte) 0x40) {
            String item = getString(R.string.self_check_error_prefix) + 7;
            items.add(item);
        }
        if ((hardState1 & (byte) 0x80) == (byte) 0x80) {
            String item = getString(R.string.self_check_error_prefix) + 24;
            items.add(item);
        }
    }
}
