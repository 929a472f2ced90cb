/*
 * Shows the app's about screen: app version, device serial, links to web pages, a manual update
 * check and a hidden tap sequence that opens the host-mode screen. onResume fills the serial line
 * from the application's pending name, and a serial-number event from the event bus later replaces
 * it with a model name plus the serial. An update check starts an HttpGetThread whose result
 * reaches updateHandler. The handler compares the server's version number with the installed
 * version code and either opens the update dialog or shows a toast. The activity registers with
 * the event bus in onCreate and unregisters in onDestroy, so serial events are handled only while
 * it exists.
 */
package com.elvenia.controller.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.DeviceModelUtil;
import com.elvenia.controller.bluetooth.HostModelHelper;
import com.elvenia.controller.bluetooth.LocaleUtil2;
import com.elvenia.controller.bluetooth.PrivacyUtil;
import com.elvenia.controller.data.BlackBoxEventMessage;
import com.elvenia.controller.ota.HttpGetThread;
import com.elvenia.controller.view.ItemLayout;
import com.gartetro.common.data.CheckUpdateBean;

import app.dialog.TitleBarHelper;

import util.ChannelHelper;
import com.elvenia.controller.bluetooth.AssetUtil;
import theme.ThemeUtil;
import util.UpdateFlags;
import util.VersionUtil;

import update.UpdateDialog;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    public MyApplication application;
    public TextView serialText;
    public TextView versionText;
    public LinearLayout hostModeLayout;
    public ItemLayout updateItem;
    public ItemLayout privacyItem;
    public ItemLayout policyItem;

    public HttpGetThread updateThread;

    /**
     * Request code matched by onRequestPermissionsResult, which ignores results carrying any other
     * code; it is also the code used to open the unknown-sources settings screen.
     */
    public final int UNKNOWN_SOURCES_REQUEST_CODE = 101;
    /**
     * Time in milliseconds of the previous tap on the host-mode row, read and overwritten by
     * isDoubleClick.
     */
    public long lastClickTime;
    /**
     * Countdown of quick taps on the host-mode row. A slow tap resets it to 5, and the host-mode
     * screen opens when it reaches 1.
     */
    public int clickCount = 5;
    private void initViews() {
        ImageView iconView = (ImageView) findViewById(R.id.img_icon);
        ImageView colorView = (ImageView) findViewById(R.id.img_icon_gray);
        int color;
        // The gray overlay icon is tinted with a color that depends on dark mode. Sub-brand builds
        // swap the main icon and hide the overlay entirely.
        if(ThemeUtil.isDarkMode()){
            color = getColor(R.color.dark_color);
        }else {
            color = getColor(R.color.theme_color_black);
        }
        colorView.setColorFilter(color);
        if(ChannelHelper.isSubBrand(AboutActivity.this)){
            iconView.setImageResource(R.drawable.img_nooka_about);
            colorView.setVisibility(View.GONE);
        }
        versionText = findViewById(R.id.tv_version);
        hostModeLayout = findViewById(R.id.layout_host_mode);
        hostModeLayout.setOnClickListener(this);
        View productInstruction = findViewById(R.id.layout_product_instruction);
        // The product-instruction row is hidden on every build.
        productInstruction.setVisibility(View.GONE);
        String channel = ChannelHelper.getChannel(this);
        // Objects.equals keeps a null channel from throwing. Only the googleplay channel hides the
        // license row.
        if(Objects.equals(channel, "googleplay")){
            View licenseLayout =findViewById(R.id.layout_license_agreement);
            licenseLayout.setVisibility(View.GONE);
        }
        updateItem =  findViewById(R.id.item_check_update);
        updateItem.setOnClickListener(this);
        privacyItem =  findViewById(R.id.item_privacy);
        privacyItem.setOnClickListener(this);
        policyItem =  findViewById(R.id.item_feature_split);
        policyItem.setOnClickListener(this);
        serialText = (TextView) findViewById(R.id.tv_serial);
        TextView companyText = (TextView) findViewById(R.id.tv_company);
        // Tapping the company line opens a fixed web page with ACTION_VIEW, so the system picks
        // the app that shows it.
        companyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://beian.miit.gov.cn/");
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = MyApplication.getInstance();
        setContentView(R.layout.popup_device_info);
        TitleBarHelper.setTitleRes(application, this, R.string.about, true);
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant reruns the update check. A denial, or an empty result array, opens the system
        // screen for allowing installs from unknown sources.
        if(requestCode == UNKNOWN_SOURCES_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，继续检查更新
                checkUpdate();
            } else {
                // 权限被拒绝，引导用户到设置页面
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, UNKNOWN_SOURCES_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Marks this activity as current for code that shows toasts through the application. It
        // then shows the pending name as the serial until a serial event replaces it. This runs on
        // every resume, so returning to the screen resets the label to the pending name.
        application.currentActivity = this;
        MyApplication app = MyApplication.getInstance();
        String serial = app.pendingName;
        serialText.setText(serial);
        // The label is the literal prefix followed by the installed version name.
        String version = "Version " + VersionUtil.getVersionName(this);
        versionText.setText(version);
    }

    public final void checkUpdate() {
        // The query carries the build channel, the locale code and appType 1. Each call starts a
        // new thread and replaces updateThread, which the handler reads for the response.
        String url = "https://ota.maker.example/meta/appVersionInfo";
        RequestParams params = new RequestParams(url);
        String channel = ChannelHelper.getChannel(this);
        params.addQueryStringParameter("channel", channel);
        String language = LocaleUtil2.getLocaleCode(this);
        params.addQueryStringParameter("language", language);
        params.addQueryStringParameter("appType", "1");
        updateThread = new HttpGetThread(this, params, updateHandler);
        updateThread.start();
    }
    /**
     * Built with the no-argument constructor while the activity is being constructed on the main
     * thread, so it is bound to the main looper and handleMessage may touch views and show
     * dialogs. A what of -1 means a network failure and 1 a response ready in updateThread; other
     * values are ignored.
     */
    public Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    application.showToast(AboutActivity.this, getResources().getString(R.string.networkErrorMsg));
                    break;
                case 1:
                    JSONObject object = updateThread.getResponse();
                    // A null response, or a code other than 200, ends the check without any
                    // message.
                    if(object == null) return;
                    try {
                        int code = object.getInt("code");
                        if(code == 200) {
                            JSONObject dataObject = object.getJSONObject("data");
                            CheckUpdateBean data = AssetUtil.fromJson(dataObject.toString(),
                                    CheckUpdateBean.class);
                            int currentVersionCode = VersionUtil.getVersionCode(AboutActivity.this);
                            // versionNo arrives as a string and is compared as an integer with the
                            // installed version code. With installed code 120, a reply of 121
                            // opens the update dialog, while 120 or lower shows the no-update
                            // toast.
                            int versionCode = Integer.parseInt(data.getVersionNo());
                            if(versionCode > currentVersionCode) {
                                showUpdateDialog(data);
                            }else {
                                Toast.makeText(AboutActivity.this, R.string.to_update_none, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // A reply without a readable data field or version number shows nothing.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Returns true when this tap comes less than 1000 ms after the previous one. lastClickTime is
     * updated either way, so each tap is measured only against the tap just before it.
     */
    public boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000) {
            lastClickTime = currentTime;
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.layout_host_mode) {
            // Trace: a slow tap resets clickCount to 5, then four quick taps take it to 4, 3, 2
            // and 1, and the fourth opens the host-mode screen. Further quick taps drop below 1
            // without reopening it until a slow tap resets the count.
            if(isDoubleClick()) {
                clickCount = clickCount - 1;
                if(clickCount == 1) {
                    startActivity(new Intent(AboutActivity.this, HostModelActivity.class));
                }
            }else {
                clickCount = 5;
            }
        } else if(id == R.id.item_check_update) {
            checkUpdate();
        } else if(id == R.id.item_privacy) {
            // The privacy row opens PrivacyActivity with a language-dependent article URL and the
            // feature_split title. Any language-country value containing zh picks the first URL.
            Intent intent = new Intent(AboutActivity.this, PrivacyActivity.class);
            String url;
           if(LocaleUtil2.getLanguageCountry(this).contains("zh")) {
                url = "http://s.news.maker.example/article/2020/09/23/ce45a4e6b2.html";
           }else {
                url = "http://s.news.maker.example/article/2020/09/23/65b9622a4b.html";
           }
           intent.putExtra("url", url);
           intent.putExtra("title", getResources().getString(R.string.feature_split));
           startActivity(intent);
        }else if (id == R.id.item_feature_split) {
            // If privacy was already accepted the page opens at once; otherwise openPrivacyPage is
            // handed to the privacy prompt as its callback.
            if (PrivacyUtil.isPrivacyAccepted()) {
                openPrivacyPage();
            } else {
                PrivacyUtil.promptPrivacy(this, new Runnable() {
                    @Override
                    public void run() {
                        openPrivacyPage();
                    }
                });
            }
        }
    }

    public final void openPrivacyPage() {
        String url;
        // Any language-country value containing zh picks the first page and all others the second.
        // The chosen page is shown in PrivacyActivity under the privacy title.
        if (LocaleUtil2.getLanguageCountry(this).contains("zh")) {
            url = "http://s.news.makerpages.example/article/2025/03/06/cfee315f42.html";
        } else {
            url = "http://s.news.makerpages.example/article/2022/01/18/983beeec2c.html";
        }
        Intent intent = new Intent(AboutActivity.this, PrivacyActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getResources().getString(R.string.privacy));
        startActivity(intent);
    }

    public final void showUpdateDialog(CheckUpdateBean data) {
        // When updates are not allowed, a newer version shows neither the dialog nor the "no
        // update" toast. A reply that arrives after the screen was left shows no dialog either.
        if (!UpdateFlags.isUpdateAllowed() || isFinishing() || isDestroyed()) {
            return;
        }
        String decription = "检测到新版本";
        // The dialog gets a fixed description text, the current locale code and the server's
        // update data before it is shown.
        UpdateDialog updateDialog = new UpdateDialog(this, decription);
        String lang = LocaleUtil2.getLocaleCode(this);
        updateDialog.setLanguage(lang);
        updateDialog.setUpdateBean(data);
        updateDialog.show();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSerialMessage(BlackBoxEventMessage event) {
        String msg = event.getMessage();
        // Only get_serial_number messages are handled. Sub-brand builds put the device model
        // summary before the serial, and other builds put the host model name, separated by one
        // space.
        if(msg.equals("get_serial_number")){
            final byte type = event.getType();
            final String serial = event.getSerialNumber();
            // 18: serial number message
            if(type == 18) {
                String name;
                if(ChannelHelper.isSubBrand(AboutActivity.this)){
                    name = DeviceModelUtil.getModelSummary(AboutActivity.this);
                }else {
                    name = HostModelHelper.getHostModelName(AboutActivity.this);
                }
                String label = name + " " + serial;
                serialText.setText(label);
            }
        }
    }

}
