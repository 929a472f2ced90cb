/*
 * Lets the user choose between two appearances in a list and applies the choice across the app.
 * The tapped row index is written to app.viewState and persisted under "atheme_mode".
 * FunctionMainActivity is then brought forward with the appearance-change action, and this screen
 * finishes.
 */
package com.elvenia.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.DividedSelectAdapter;
import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @function: 主题切换Activity
 */
public class ThemeSettingsActivity extends BaseActivity {
    public MyApplication app;
    public ListView listView;
    public List items = new ArrayList<>();
    public DividedSelectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_theme_settings);
        TitleBarHelper.setTitleRes(app, this, R.string.theme_settings, true);
        // Row order defines the stored value: 0 is classic and 1 is modern, and elsewhere
        // viewState 1 selects the blue drawables.
        items.add(getString(R.string.classic));
        items.add(getString(R.string.modern));
        initViews();
    }
    private void initViews(){
        listView = findViewById(R.id.list);
        adapter = new DividedSelectAdapter(this, items);
        adapter.setSelectedPosition(app.viewState);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setSelector(app.viewState==1? R.drawable.selector_blue_radius : R.drawable.selector_radius);
    }
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            app.viewState = position;
            SharedPreferencesUtil.getInstance().put("atheme_mode", app.viewState);
            Intent intent = new Intent(ThemeSettingsActivity.this,FunctionMainActivity.class);
            intent.setAction("com.elvenia.ACTION_CHNAGE_APPEARANCE");
            // CLEAR_TOP with SINGLE_TOP removes the activities above an existing
            // FunctionMainActivity and delivers the intent to that instance instead of creating a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves viewState again on every teardown, so the stored value matches the app field even
        // when no row was tapped.
        SharedPreferencesUtil.getInstance().put("atheme_mode", app.viewState);
    }
}
