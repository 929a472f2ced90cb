/*
 * Shows a fixed list of seven language names, preselects the entry that matches the current
 * configuration locale, and switches the app's resource locale when an entry is tapped. onCreate
 * builds a DividedSelectAdapter over languageNames and marks the index returned by
 * detectLanguageIndex. The click listener maps the tapped position to a Locale and hands it to
 * applyLocale. applyLocale updates the shared Resources configuration, brings up
 * ElveniaBluetoothControllerActivity and closes this screen. Detection and clicks both work by
 * position in languageNames, so the index constants must follow that array's order.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvenia.controller.R;
import app.dialog.TitleBarHelper;

import java.util.Arrays;
import java.util.Locale;

import app.adapter.DividedSelectAdapter;

public class LanguageSettingActivity extends Activity
    {
    /* ***************************************************************************************************
     ***********************************   控件引用  *******************************************
     ****************************************************************************************************/
    private ListView listView;
    /**
     * Shared by onCreate, which sets the initial selection, and by the click listener, which moves
     * the selection to the tapped row before the locale is applied.
     */
    private DividedSelectAdapter adapter;
    /* ***************************************************************************************************
     ***********************************   变量定义  *******************************************
     ****************************************************************************************************/
    private static final String[] languageNames = {"中文简体", "中文繁體", "English", "Deutsch",
            "Français", "Dansk", "Nederlands"};
    /* ***************************************************************************************************
     ***********************************   常量定义  *******************************************
     ****************************************************************************************************/
    private final int indexSimplifiedChinese = 0;
    /**
     * Each constant is the position of its language in languageNames. Being final ints set from
     * literals, they count as constant expressions, which is what lets the click listener's switch
     * use them as case labels.
     */
    private final int indexTraditionalChinese = 1;
    private final int indexEnglish = 2;
    private final int indexGerman = 3;
    private final int indexFrench = 4;
    private final int indexDanish = 5;
    private final int indexDutch = 6;
    /* ***************************************************************************************************
     ***********************************   其它对象  *******************************************
     ****************************************************************************************************/
    private MyApplication app;
    /**
     * Assigned at the end of onCreate and used by applyLocale to build its Intent. Clicks can only
     * arrive after onCreate returns, so it is always set by then.
     */
    Context context;

    /**
     * 检测当前系统语言并返回对应的列表索引，无法识别时返回简体中文
     *
     * @return 语言对应的列表索引
     */
    private int detectLanguageIndex() {
        // The country is checked before the language. For example, zh_CN gives 0, zh_TW gives 1
        // and de_DE gives 3. For en_US the country matches nothing, the language "en" matches, and
        // the result is 2. For fr_CA the country CA matches nothing and "fr" is not in the
        // language switch, so the result is the Simplified Chinese index 0.
        Configuration configuration = getResources().getConfiguration();
        // Locales built from a language code alone, like the Danish and Dutch ones created in the
        // click listener, carry no country. Those are recognized only through the language switch.
        String country = configuration.locale.getCountry();
        String language = configuration.locale.getLanguage();

        switch (country) {
            case "CN":
                return indexSimplifiedChinese;
            case "TW":
                return indexTraditionalChinese;
            case "DE":
                return indexGerman;
            case "FR":
                return indexFrench;

        }
        switch (language) {
            case "en":
                return indexEnglish;
            case "da":
                return indexDanish;
            case "nl":
                return indexDutch;
            default:
                return indexSimplifiedChinese;
        }
    }


    /**
     * 手动设置语言
     */
    private void applyLocale(Locale locale) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // This changes the Configuration object held by this Resources. updateConfiguration then
        // applies it, so strings loaded afterwards come from the chosen locale.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        Intent intent = new Intent(context, ElveniaBluetoothControllerActivity.class);
        // Together, CLEAR_TOP and SINGLE_TOP make an existing controller instance in the task come
        // to the top, finishing the activities above it, and receive the intent through
        // onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * 列表项点击事件处理函数
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection is marked first, so the list shows the new choice even though
            // applyLocale closes this screen right after.
            adapter.setSelectedPosition(position);

            switch (position) {
                case indexEnglish:
                    applyLocale(Locale.ENGLISH);
                    break;
                case indexGerman:
                    applyLocale(Locale.GERMANY);
                    break;
                case indexFrench:
                    applyLocale(Locale.FRANCE);
                    break;
                case indexSimplifiedChinese:
                    applyLocale(Locale.SIMPLIFIED_CHINESE);
                    break;
                case indexTraditionalChinese:
                    applyLocale(Locale.TRADITIONAL_CHINESE);
                    break;
                case indexDanish:
                    // The Locale class has no constants for Danish or Dutch, so these locales are
                    // built from the language code alone.
                    Locale danish = new Locale("da");
                    applyLocale(danish);
                    break;
                case indexDutch:
                    Locale dutch = new Locale("nl");
                    applyLocale(dutch);
                    break;
                // Positions outside 0 to 6 do nothing.
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_listview_main);

        app = (MyApplication) getApplication();
        TitleBarHelper.setTitleRes(app, this, R.string.setting, true);

        listView = (ListView) findViewById(R.id.lv_listMain);
        adapter = new DividedSelectAdapter(this, Arrays.asList(languageNames));
        // The selection is set before the adapter is attached, so the first drawing of the list
        // already highlights the current language.
        adapter.setSelectedPosition(detectLanguageIndex());  // 选中当前语言
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        context = this;
    }
}
