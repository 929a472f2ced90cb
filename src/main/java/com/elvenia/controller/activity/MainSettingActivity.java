/*
 * Main settings menu: eight localized titles go into a TextItemAdapter list, and each tapped
 * position opens one settings screen. The click switch's cases 0 to 7 follow the order of
 * settingTitles, so reordering one means reordering the other. The device-info entry opens only
 * while MyApplication.isSppDisconnected reports false; otherwise a "connect first" toast is shown.
 * onResume registers this activity as the application's currentActivity, which showReconnectDialog
 * uses as the dialog host, and refreshes the title bar.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elvenia.controller.R;

import java.util.Arrays;

import app.adapter.TextItemAdapter;
import app.dialog.TitleBarHelper;

public class MainSettingActivity extends Activity
    {
    /* ***************************************************************************************************
     ***********************************   控件引用  *******************************************
     ****************************************************************************************************/
    private ListView listView = null;
    /* ***************************************************************************************************
     ***********************************   变量定义  *******************************************
     ****************************************************************************************************/

    private Context context = this;

    /* ***************************************************************************************************
     ***********************************   其它对象  *******************************************
     ****************************************************************************************************/
    private MyApplication app;

    /**
     * 点击硬件的返回键按钮执行函数
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object is fetched before TitleBarHelper.setTitleRes, which receives it.
        app = (MyApplication) getApplication();
        // requestWindowFeature must run before setContentView. Android throws if a window feature
        // is requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_listview_main);

        TitleBarHelper.setTitleRes(app, this, R.string.setting, true);
        Resources res = getResources(); //resource handle
        listView = (ListView) findViewById(R.id.lv_listMain);
        // The position of each title here is the case number that handles it in the click listener
        // below. For example, languageSetting is index 6 and opens LanguageSettingActivity.
        String[] settingTitles = {
                res.getString(R.string.connectSetting),

                res.getString(R.string.registerTitle),
                res.getString(R.string.deviceInfo),/*device info*/
                res.getString(R.string.deviceAdvance),
                res.getString(R.string.volumeSetting),
                res.getString(R.string.systemMaintenance),
                res.getString(R.string.languageSetting),
                res.getString(R.string.about)};
        listView.setAdapter(new TextItemAdapter(this, Arrays.asList(settingTitles)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                switch (position) {

                    case 0:
                        intent = new Intent(context, BluetoothSppSettingActivity.class);
                        // REORDER_TO_FRONT brings an existing instance of the target activity in
                        // this task to the front instead of creating a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // All screens started for a result here use request code 0, so any result
                        // that comes back cannot be told apart by its code.
                        MainSettingActivity.this.startActivityForResult(intent, 0);
                        break;
                    case 1:
                        intent = new Intent(context, RegisterActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        MainSettingActivity.this.startActivityForResult(intent, 0);
                        break;

                    case 2:
                        // Under useBleProtocol, isSppDisconnected returns false when no connection
                        // object exists yet. In that case this branch opens the screen instead of
                        // showing the toast.
                        if (!app.isSppDisconnected(context)) {
                            intent = new Intent(MainSettingActivity.this.context, PersonSettingGroup.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        } else
                            Toast.makeText(MainSettingActivity.this.context, R.string.connectFirst, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        intent = new Intent(context, FunctionSettingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        MainSettingActivity.this.startActivityForResult(intent, 0);
                        break;
                    case 4:
                        intent = new Intent(context, VolumeSettingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        MainSettingActivity.this.startActivityForResult(intent, 0);
                        break;
                    case 5:
                        /**
                         * 系统维护
                         */
                        intent = new Intent(context, SystemMaintenanceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        MainSettingActivity.this.startActivityForResult(intent, 0);
                        break;
                    // Started without a result; LanguageSettingActivity finishes itself once a
                    // language is picked.
                    case 6:/*language*/
                        intent = new Intent(context, LanguageSettingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    case 7:
                        /*about*/
                        intent = new Intent(context, AboutActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MyApplication.showReconnectDialog builds its dialog on currentActivity, so this keeps
        // the dialog on the visible screen after returning from a sub-screen.
        app.currentActivity = this;
        // The cast holds because context was initialized to this activity.
        TitleBarHelper.updateTitleBar(app, (Activity) context);
    }
}
