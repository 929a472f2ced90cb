/*
 * Shows the settings menu and opens a screen for each row tapped. initViews binds every row to
 * this activity as the single click listener, and onClick branches on the view id. Most rows build
 * an intent with FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing instance of the target is brought
 * forward. onResume recomputes row visibility each time the screen returns: colour and theme rows
 * for special channels, the one-set row from app.currentFunction, maintain when its data is
 * non-empty, and NFC when the device has an adapter. The account row either opens registration or,
 * through showRejectPrivacyDialog, asks whether to withdraw consent.
 */
package com.elvenia.controller.activity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.view.ItemLayout;

import util.ChannelHelper;

import dialog.ConfirmDialog;

public class MoreSettingsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shared application object; app.currentFunction and app.ready decide which rows show and what
     * the account row does.
     */
    public MyApplication app;
    public ItemLayout bleItem;
    public ItemLayout iconColorItem;
    public ItemLayout languageItem;
    public ItemLayout functionItem;
    public ItemLayout activationItem;
    public ItemLayout accountItem;
    public ItemLayout themeItem;
    /**
     * Row that opens either one-set editor; its visibility follows the current function's one-set
     * setting.
     */
    public LinearLayout oneSetLayout;
    public LinearLayout maintainLayout;
    public LinearLayout nfcLayout;
    public LinearLayout hiddenLayout;
    public ItemLayout aboutItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app is set here, before onResume reads app.currentFunction and onClick reads app.ready.
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_4wieuj039);
        TitleBarHelper.setTitleRes(app, this, R.string.More_Setting, true);
        initViews();
    }

    @Override
    public void onResume() {
        // Visibility is recomputed on every resume, so changes made in screens opened from here
        // take effect on return.
        super.onResume();

        // 特定渠道不显示配色以及主题设置
        if(ChannelHelper.isSpecialChannel(this)){
            iconColorItem.setVisibility(View.GONE);
            // Each hidden row's divider is hidden with it, so no stray line is left between rows.
            findViewById(R.id.translation_line).setVisibility(View.GONE);
            themeItem.setVisibility(View.GONE);
            findViewById(R.id.line4).setVisibility(View.GONE);
        }

        // app.currentFunction is read without a null check, so it must be set before this screen
        // resumes. layout1 is shown or hidden together with the one-set row.
        if(app.currentFunction.getMoreSetting().isOneSet()){
            oneSetLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.layout1).setVisibility(View.VISIBLE);
        }else{
            oneSetLayout.setVisibility(View.GONE);
            findViewById(R.id.layout1).setVisibility(View.GONE);
        }
        // The maintain row appears only when the current function's maintain data is non-empty.
        if(app.currentFunction.getMaintain().isEmpty()){
            maintainLayout.setVisibility(View.GONE);
        }else{
            maintainLayout.setVisibility(View.VISIBLE);
        }
        // Only devices that report an NFC adapter show the NFC row.
        if(NfcAdapter.getDefaultAdapter(this) == null){
            nfcLayout.setVisibility(View.GONE);
        }else{
            nfcLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(){
        bleItem = findViewById(R.id.ble_item);
        bleItem.setOnClickListener(this);
        iconColorItem = findViewById(R.id.icon_color_item);
        iconColorItem.setOnClickListener(this);
        themeItem = findViewById(R.id.theme_item);
        themeItem.setOnClickListener(this);
        languageItem = findViewById(R.id.language_item);
        languageItem.setOnClickListener(this);
        functionItem = findViewById(R.id.function_item);
        functionItem.setOnClickListener(this);
        accountItem = findViewById(R.id.account_item);
        accountItem.setOnClickListener(this);
        activationItem = findViewById(R.id.activation_item);
        activationItem.setOnClickListener(this);
        maintainLayout = findViewById(R.id.maintain_layout);
        maintainLayout.setOnClickListener(this);
        nfcLayout = findViewById(R.id.nfc_layout);
        nfcLayout.setOnClickListener(this);
        oneSetLayout = findViewById(R.id.one_set_layout);
        oneSetLayout.setOnClickListener(this);
        aboutItem = findViewById(R.id.about_item);
        aboutItem.setOnClickListener(this);

        // This layout is hidden as soon as it is found and nothing later in this class makes it
        // visible.
        hiddenLayout = findViewById(R.id.hidden_layout);
        hiddenLayout.setVisibility(View.GONE);
        hiddenLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each case builds its own intent. Ids without a case, such as hidden_layout, fall through
        // and do nothing.
        Intent intent = null;
        switch (v.getId()){
            case R.id.ble_item: // 蓝牙连接
                intent = new Intent(this, BleActivity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.icon_color_item: // 配色
                intent = new Intent(this, IconColorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Colour is the only row opened with startActivityForResult, using request code 0.
                startActivityForResult(intent, 0);
                break;
            case R.id.theme_item: // 主题
                intent = new Intent(this, ThemeSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.language_item: // 语言
                intent = new Intent(this, LanguageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.function_item: // 功能设置
                intent = new Intent(this, FunctionSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.one_set_layout: // 按键设置
                // The current function's knob-sync flag picks the editor: MintOneSetActivity,
                // which edits app.oneList and can sync it to the knob, or OneSetActivity.
                boolean syncToKnob = app.currentFunction.getOther().isSyncToKnob();
                if(syncToKnob){
                    // 收录到旋钮
                    intent = new Intent(this, MintOneSetActivity.class);
                }else{
                    intent = new Intent(this, OneSetActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.account_item: // 注册账户/注销账户
                // 未注册跳转到注册页面，已注册弹窗确认是否取消注册
                if(app.ready){
                    showRejectPrivacyDialog();
                }else{
                    intent = new Intent(this, RegisterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
                break;
            case R.id.activation_item: // 激活码激活
                intent = new Intent(this, ActivationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.maintain_layout: // 维护工具
                intent = new Intent(this, MaintainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.nfc_layout: // NFC
                // The adapter is checked again at tap time, and a long toast is shown instead of
                // opening NfcActivity when there is none.
                if(NfcAdapter.getDefaultAdapter(this) == null){
                    Toast.makeText(this, getString(R.string.nfc_no_supported), Toast.LENGTH_LONG).show();
                }else{
                    intent = new Intent(this, NfcActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
                break;
            case R.id.about_item: // 关于
                intent = new Intent(this, AboutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }
    }

    public void showRejectPrivacyDialog(){
        // Both texts are read from resources. The dialog is created with an empty message, then
        // given the reminder text through setTitle, its own cancel and reject labels, and message
        // size 16.
        String title = MoreSettingsActivity.this.getString(R.string.login_privacy_title2);
        String content = MoreSettingsActivity.this.getString(R.string.login_privacy_reminder2);
        ConfirmDialog cdialog = new ConfirmDialog(this, title, "");
        cdialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Clearing app.ready makes the next account tap open registration instead of this
                // dialog. isRejectPrivacy is stored as false before RegisterActivity is opened for
                // a result with request code 0.
                app.ready = false;
                SharedPreferencesUtil.getInstance().put("isRejectPrivacy", false);

                Intent intent = new Intent(MoreSettingsActivity.this, RegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 0);
            }
        });
        cdialog.setCancelText(MoreSettingsActivity.this.getString(R.string.cancel));
        cdialog.setConfirmText(MoreSettingsActivity.this.getString(R.string.login_privacy_reject));
        cdialog.setMessageTextSize(16);
        cdialog.setTitle(content);
        cdialog.show();
    }

}
