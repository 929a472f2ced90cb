/*
 * Shows the settings screen with a version line, a language entry and a privacy-policy entry.
 * onCreate inflates the layout and wires both entries to onClick. onResume registers the activity
 * as the app's current one and refreshes the version text from the package manager. Tapping the
 * privacy entry picks one of two policy addresses by the locale string and passes it, with a
 * title, to PrivacyActivity as extras.
 */
package com.elvenia.controller.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.view.ItemLayout;
import com.elvenia.controller.bluetooth.LocaleUtil2;

public class MenuActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = AboutActivity.class.getSimpleName();
    private LinearLayout containerLayout; // 展示容器

    private ItemLayout languageItem; // 语言
    private ItemLayout privacyItem; // 隐私协议
    private MyApplication app;
    private TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_menu);
        TitleBarHelper.setTitleRes(app, this, R.string.text_settings, true);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        versionText = this.findViewById(R.id.txt_view_version);
        versionText.setTextColor(getColor(R.color.white));
        privacyItem = this.findViewById(R.id.privacy_item);
        privacyItem.setOnClickListener(this);
        languageItem = this.findViewById(R.id.language_item);
        languageItem.setOnClickListener(this);
        containerLayout = this.findViewById(R.id.ll_container);
        // Gives the container of the entries the shared item background.
        containerLayout.setBackgroundResource(R.drawable.item_bg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so returning to this screen marks it current again.
        app.currentActivity = this;
        //获取版本号
        versionText.setText("Version"+getVersionName());
    }

    /**
     * 获取版本号
     */
    private String getVersionName() {
        // Stays empty if the lookup throws, so the label then reads just Version.
        String version = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, since this activity is the single listener for both entries.
        switch (v.getId()) {
            case R.id.language_item:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case R.id.privacy_item:
                String url;
                String language = LocaleUtil2.getLanguageCountry(this);
                // Any language-country string containing zh selects the first address; every other
                // locale gets the second.
                if (language.contains("zh")) {
                    url = "http://s.news.example/article/2025/03/06/cfee315f42.html";
                }else {
                    url = "http://s.news.example/article/2022/01/18/983beeec2c.html";
                }
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(R.string.text_privacy_policy));
                startActivity(intent);
                break;
        }
    }
}
