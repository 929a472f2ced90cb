package com.elvenia.controller.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LocaleUtil2;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.view.ItemLayout;
import com.elvenia.controller.view.ItemSwitchLayout;

import java.io.IOException;

import theme.ThemeUtil;

import dialog.ConfirmDialog;

public class NfcActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = NfcActivity.class.getSimpleName();
    public Context context;
    public MyApplication app;
    public ItemLayout writeItem;
    public ItemLayout userAgreementItem;
    public ItemLayout privacyPolicyItem;
    public ItemSwitchLayout autoStartSwitch;

    public NfcAdapter nfcAdapter;
    public boolean waitingForTag = false; // 是否点击写标签，正在等待标签
    public Tag currentTag; // 当前的tag对象
    public ConfirmDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_rel48jvgnb);
        TitleBarHelper.setupTitleBar(app, this, "NFC", true);
        initViews();
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        AppLogger.log(TAG, "nfcAdapter=" + nfcAdapter);
    }

    private void initViews() {
        // 自动启动开关
        autoStartSwitch = findViewById(R.id.nfc_auto_start_switch);
        autoStartSwitch.setSwitchChecked(app.autoStartNfc);
        autoStartSwitch.setStateListener(new ItemSwitchLayout.StateListener() {
            @Override
            public void onStateChanged(boolean state) {
                app.autoStartNfc = state;
                SharedPreferencesUtil.getInstance().put("auto_start_nfc", state);

                TitleBarHelper.updateNfcIcon(NfcActivity.this, state);
            }
        });

        // 写标签
        writeItem = findViewById(R.id.write_item);
        writeItem.setOnClickListener(this);

        // 隐私协议
        privacyPolicyItem = findViewById(R.id.privacy_policy_item);
        privacyPolicyItem.setOnClickListener(this);

        // 用户协议
        userAgreementItem = findViewById(R.id.user_item);
        userAgreementItem.setOnClickListener(this);

        // 改变背景
        LinearLayout navLayout = findViewById(R.id.nav_layout);
        navLayout.setBackgroundResource(ThemeUtil.isDarkMode() || ThemeUtil.isNightMode() ? R.drawable.layout_dark : R.drawable.layout_light);
        LinearLayout switchLayout = findViewById(R.id.switch_layout);
        switchLayout.setBackgroundResource(ThemeUtil.isDarkMode() || ThemeUtil.isNightMode() ? R.drawable.layout_dark : R.drawable.layout_light);

        View line = findViewById(R.id.line);
        if(LocaleUtil2.getLocaleCode(context).equals("en")){
            line.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 设置前台接收优先级
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter[] intentFilters = new IntentFilter[]{tech, tag, ndef};

        int mutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), mutable);
        if(nfcAdapter != null){
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(nfcAdapter != null){
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        currentTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        AppLogger.log(TAG, "mTag = " + currentTag);

        if(waitingForTag){
            waitingForTag = false;
            writeToTag();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.write_item: // 写标签
                startWriting();
                break;

            case R.id.user_item: // 用户协议
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("url", "http://news.vendor.example/article/2023/03/08/bb4ef5d061.html");
                startActivity(intent);
                break;

            case R.id.privacy_policy_item: // 隐私政策
                Intent privacyIntent = new Intent(this, PrivacyActivity.class);
                privacyIntent.putExtra("url", "http://news.vendor.example/article/2023/03/10/cd4e747918.html");
                startActivity(privacyIntent);
                break;
        }
    }

    public final void startWriting(){
        if(app.isUsingBleProtocol(context)){
            app.showConnectPrompt();
            return;
        }

        // 判断是否支持NFC
        if(nfcAdapter == null){
            AppLogger.log(TAG, "nfc no supported ");
            ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.reminder), getString(R.string.nfc_no_supported));
            dialog.hideCancelButton();
            dialog.show();
            return;
        }

        // 判断是否开启NFC
        if(!nfcAdapter.isEnabled()){
            app.checkNfcEnabled(this);
            return;
        }

        // 等待写入
        waitingForTag = true;

        progressDialog = new ConfirmDialog(this, getString(R.string.nfc_write_now), getString(R.string.nfc_wait_you));
        progressDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                waitingForTag = false;
                ConfirmDialog dialog = new ConfirmDialog(NfcActivity.this, getString(R.string.reminder), getString(R.string.nfc_write_failed));
                dialog.hideCancelButton();
                dialog.show();
            }
        });
        progressDialog.hideCancelButton();
        progressDialog.show();
    }

    // 给标签写数据，写入记录以备安卓自动启动APP
    public final void writeToTag(){
        if(currentTag == null){
            AppLogger.log(TAG, "mTag == null");
            return;
        }

        TagTechnology tech = null;
        try {
            // 兼容空白标签
            NdefFormatable ndefFormatable = NdefFormatable.get(currentTag);
            if(ndefFormatable != null){
                tech = ndefFormatable;
                ndefFormatable.connect();
                ndefFormatable.format(buildNdefMessage());
            }else{
                Ndef ndef = Ndef.get(currentTag);
                if(ndef == null){
                    progressDialog.dismiss();
                    ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.reminder), getString(R.string.nfc_write_failed));
                    dialog.hideCancelButton();
                    dialog.show();
                    return;
                }
                tech = ndef;
                ndef.connect();
                ndef.writeNdefMessage(buildNdefMessage());
            }
        } catch (IOException | FormatException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.reminder), getString(R.string.nfc_write_failed));
            dialog.hideCancelButton();
            dialog.show();
            return;
        } finally {
            if(tech != null){
                try {
                    tech.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        progressDialog.dismiss();
        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.reminder), getString(R.string.nfc_write_success));
        dialog.hideCancelButton();
        dialog.show();
    }

    public final NdefMessage buildNdefMessage(){
        String bdName = app.toiletName;
        if(bdName != null){
            int i = bdName.indexOf("\u0000");
            if(i > -1){
                bdName = bdName.substring(0, i);
            }
        }
        String text = bdName + "," + app.toiletAddr;
        AppLogger.log(TAG, "write text=" + text);

        NdefRecord[] records = new NdefRecord[3];
        NdefRecord textRecord = NdefRecord.createTextRecord("en", text);
        NdefRecord uriRecord = NdefRecord.createUri("https://remote.vendor.example");
        NdefRecord aarRecord = NdefRecord.createApplicationRecord(getPackageName());
        records[0] = textRecord;
        records[1] = uriRecord;
        records[2] = aarRecord;
        return new NdefMessage(records);
    }

}
