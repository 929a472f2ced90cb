/*
 * Lists three languages, marks the one that matches the current configuration locale, and applies
 * a new choice when a row is tapped. A tap relaunches a main screen chosen by ChannelHelper and
 * finishes this activity. It then stores the language code in SharedPreferencesUtil and sets it
 * through LocaleUtil on both this activity and the application context.
 */
package com.elvenia.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.DividedSelectAdapter;
import util.ChannelHelper;
import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LocaleUtil;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageActivity extends BaseActivity {
    private MyApplication app;
    private ListView languageList;
    private DividedSelectAdapter adapter;
    /**
     * Row positions in languageNames. onCreate adds the names in this order and onItemClick
     * switches on these positions, so the two must stay aligned.
     */
    private final int simplifiedChineseIndex = 0;
    private final int traditionalChineseIndex = 1;
    private final int englishIndex = 2;
    private List languageNames = new ArrayList();

    private void initList() {
        languageList = (ListView) findViewById(R.id.list);
        adapter = new DividedSelectAdapter(this, languageNames);
        // The selection comes from the running configuration locale, not from the saved
        // preference.
        adapter.setSelectedPosition(getLanguageIndex());
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(itemClickListener);
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.setSelectedPosition(position);
            String language;
            // Any position other than 0 and 1 falls through to English.
            switch (position) {
                case simplifiedChineseIndex:
                    restartWithLocale(Locale.SIMPLIFIED_CHINESE);
                    language = "zh_CN";
                    break;
                case traditionalChineseIndex:
                    restartWithLocale(Locale.TRADITIONAL_CHINESE);
                    language = "zh_TW";
                    break;
                default:
                    restartWithLocale(Locale.ENGLISH);
                    language = "en";
                    break;
            }
            // These calls still run after restartWithLocale, because finish only schedules the
            // activity's teardown.
            SharedPreferencesUtil.getInstance().put("language", language);
            LocaleUtil.setLocale(LanguageActivity.this, language);
            LocaleUtil.setLocale(MyApplication.getAppContext(), language);
        }
    };

    /**
     * Maps the first configuration locale to a row. zh with country TW gives 1, en gives 2, and
     * any other zh locale or unknown language gives 0; for example, zh_HK gives 0.
     */
    private int getLanguageIndex() {
        LocaleList localeList = getResources().getConfiguration().getLocales();
        Locale locale = localeList.get(0);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        switch (language) {
            case "zh":
                if (!country.equals("CN")) {
                    if (country.equals("TW")) return 1;
                }
                return 0;
            case "en":
                return 2;
            default:
                return 0;
        }


    }

    private void restartWithLocale(Locale locale) {
        Intent intent;
        // The gc channel returns to BleActivity2, and every other channel returns to
        // FunctionMainActivity.
        if ("gc".equals(ChannelHelper.getChannel(this))) {
            intent = new Intent(LanguageActivity.this, BleActivity2.class);
        } else {
            intent = new Intent(LanguageActivity.this, FunctionMainActivity.class);
        }
        intent.setAction("com.elvenia.ACTION_CHNAGE_LANGUAGE");
        // With SINGLE_TOP, an existing instance of the target in the task is reused and receives
        // the intent through onNewIntent, and CLEAR_TOP finishes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        setContentView(R.layout.language);
        TitleBarHelper.setTitleRes(app, this, R.string.language_screen_title, true);
        // The insertion order must match the index constants used by onItemClick and
        // getLanguageIndex.
        languageNames.add("中文简体");
        languageNames.add("中文繁體");
        languageNames.add("English");
        initList();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
