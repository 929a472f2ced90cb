/*
 * Lets the user rename a Bluetooth device and keep a local alias for it, taking the current name
 * and address from the launching Intent. Tapping the name row opens a prefix/suffix dialog. A
 * confirmed name goes out through sendName as an AT+NAME command over app.sendBytes, and sendName
 * also arms a 2-second NameTimeoutTask. Replies come back as MessageEvent objects on the main
 * thread through EventBus: getSetNameResult sets nameSet, the flag the timeout task reads before
 * toasting, and a success reply closes the screen. Aliases are stored in the shared-preferences
 * map "blue_alias", keyed by device address.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.MessageEvent;

import app.dialog.PrefixSuffixDialog;
import app.dialog.TitleBarHelper;

import app.dialog.InputDialog2;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothNameEditActivity extends BaseActivity {
    public MyApplication app;
    public Context context;
    /**
     * Cleared by sendName and set by every MessageEvent reply, whatever its text; NameTimeoutTask
     * shows its toast only while this is still false.
     */
    public boolean nameSet = false;
    public String deviceName;
    /** 裝置位址，用於本地別名儲存 */
    public String deviceAddr;
    /** 延遲回應計時器 */
    public Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_name_edit_activity);
        app             = MyApplication.getInstance();
        context         = this;
        TitleBarHelper.setTitleRes(app, this, R.string.item_ble_device_name, true);
        // Registration must come before any sendName call so the device's reply reaches
        // getSetNameResult; onDestroy undoes it.
        EventBus.getDefault().register(this);
        deviceName = getIntent().getStringExtra("device_name");
        deviceAddr = getIntent().getStringExtra("device_addr");
        refreshNameViews();
    }

    /** 重新綁定名稱與別名顯示 */
    private void refreshNameViews() {
        // Runs on create and again after each dialog confirm, so both rows and their click
        // listeners are rebound each time; setOnClickListener replaces the earlier listener rather
        // than adding another.
        RelativeLayout layoutName = (RelativeLayout) findViewById(R.id.layoutDeviceName);
        ((TextView) layoutName.findViewById(R.id.main_item_title)).setText(R.string.item_ble_device_name);
        ((TextView) layoutName.findViewById(R.id.main_item_content)).setText(deviceName);
        RelativeLayout layoutAlias = (RelativeLayout) findViewById(R.id.layoutDeviceAlias);
        ((TextView) layoutAlias.findViewById(R.id.main_item_title)).setText(R.string.item_ble_device_alias);
        TextView aliasContent = (TextView) layoutAlias.findViewById(R.id.main_item_content);
        // With no address in the Intent, the alias row keeps whatever text it had and the stored
        // map is not read.
        if (deviceAddr != null) {
            Map aliasMap = SharedPreferencesUtil.getInstance().getMap("blue_alias");
            String aliasValue = (String) aliasMap.get(deviceAddr);
            if (aliasValue != null) {
                aliasContent.setText(aliasValue);
            } else {
                aliasContent.setText("");
            }
        }
        /** 裝置名稱：僅修改後綴，前綴固定 */
        layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefixSuffixDialog dialog = new PrefixSuffixDialog(context, getString(R.string.item_ble_device_name),
                    new PrefixSuffixDialog.OnPrefixSuffixConfirmListener() {
                        @Override
                        public void onConfirm(String suffix, String brand) {
                            // A confirm sends the name only when the brand value is "8888"; any
                            // other value just shows a toast, and the rows are refreshed either
                            // way.
                            if (brand.equals("8888")) {
                                // The prefix is recomputed from deviceName, so "ELVENIA_ONE_AB12"
                                // with suffix "CD34" sends "ELVENIA_ONE_CD34"; deviceName itself
                                // is not updated here.
                                String fullName = extractNamePrefix(deviceName) + suffix;
                                sendName(fullName);
                            } else {
                                app.showToastOnUi(BluetoothNameEditActivity.this, R.string.wait_input_brand);
                            }
                            refreshNameViews();
                        }
                    });
                dialog.setPrefix(extractNamePrefix(deviceName));
            }
        });
        /** 本地別名編輯 */
        layoutAlias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDialog2 inputDlg = new InputDialog2((Activity) context, getString(R.string.item_ble_device_alias), "");
                inputDlg.setListener(new InputDialog2.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String input) {
                        // A null or empty input deletes this address's alias: the key is removed
                        // from the loaded map, the stored entry is dropped, and the reduced map is
                        // written back.
                        if (input == null || input.isEmpty()) {
                            Map aliasMap = SharedPreferencesUtil.getInstance().getMap("blue_alias");
                            aliasMap.remove(deviceAddr);
                            SharedPreferencesUtil.getInstance().remove("blue_alias");
                            SharedPreferencesUtil.getInstance().putMap("blue_alias", aliasMap);
                        } else {
                            // A non-empty input adds or overwrites the alias for deviceAddr, then
                            // the whole map is saved again.
                            Map aliasMap = SharedPreferencesUtil.getInstance().getMap("blue_alias");
                            aliasMap.put(deviceAddr, input);
                            SharedPreferencesUtil.getInstance().putMap("blue_alias", aliasMap);
                        }
                        refreshNameViews();
                    }
                });
                inputDlg.show();
            }
        });
    }

    /** 從藍牙名稱中萃取保留前綴：前綴至最後一個底線 */
    public final String extractNamePrefix(String fullName) {
        int lastUnderscore = fullName.lastIndexOf("_");
        // The ELVENIA_ONE test runs first, so a name that fits both rules keeps everything up to and
        // including its last underscore, e.g. "ELVENIA_ONE_AB12" gives "ELVENIA_ONE_".
        if (lastUnderscore > 0 && fullName.startsWith("ELVENIA_ONE")) {
            return fullName.substring(0, lastUnderscore) + "_";
        } else if (lastUnderscore > 0 && fullName.contains("WC")) {
            // Otherwise a name containing "WC" keeps the text before its last underscore plus
            // "_WC", e.g. "AB_12WC" gives "AB_WC".
            return fullName.substring(0, lastUnderscore) + "_WC";
        }
        // No underscore, an underscore only at index 0, or neither marker gives an empty prefix,
        // so the sent name is the suffix alone.
        return "";
    }

    /** 處理 AT 指令回應 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSetNameResult(MessageEvent messageEvent) {
        int errorCode = 1;  /** 語法錯誤 */
        nameSet = true;
        // Matching uses the exact whole message text; any other text maps to -1, which shows no
        // toast and leaves the screen open.
        switch (messageEvent.getMessage()) {
            case "SYNTAX ERR":  errorCode = 1; break;
            case "LENGTH ERR":  errorCode = 2; break;
            case "BLE_NAME=":   errorCode = 0; break;
            default:            errorCode = -1; break;
        }
        switch (errorCode) {
            case 0:
                app.showToastOnUi(context, R.string.set_name_ok);
                finish();
                break;
            case 1:
                app.showToastOnUi(context, R.string.syntax_err);
                break;
            case 2:
                app.showToastOnUi(context, R.string.len_err);
                break;
        }
    }

    /** 延遲回應計時器：2 秒未收到回應吐司提示 */
    public class NameTimeoutTask extends TimerTask {
        @Override
        public void run() {
            // The TimerTask runs on the Timer's own thread, so the check and the toast are moved
            // to the UI thread, where getSetNameResult also writes nameSet.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!nameSet) {
                        /** 未收到回應，吐司提示 */
                        if (!nameSet) {
                            app.showToastOnUi(BluetoothNameEditActivity.this, R.string.ble_name_timeout);
                        }
                    }
                }
            });
        }
    }

    /** 發送藍牙名稱 AT 指令 */
    public final void sendName(String bleName) {
        // Builds the command with the name in double quotes, e.g. "ELVENIA_ONE_AB12" gives
        // AT+NAME="ELVENIA_ONE_AB12". trim only strips the ends of the whole command, so spaces
        // inside the quotes are still sent.
        String command = "AT+NAME=" + "\"" + bleName + "\"";
        app.sendBytes(command.trim().getBytes());
        /** 重設逾時計時器 */
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new NameTimeoutTask(), 2000);
        // Clearing the flag means the task toasts 2000 ms later unless a reply event has arrived
        // by then.
        nameSet = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending timeout so no toast fires after the screen is gone.
        if (timer != null) timer.cancel();
        EventBus.getDefault().unregister(this);
    }
}
