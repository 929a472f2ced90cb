/*
 * Runs a three-tab factory screen that shows one fragment at a time in id_fragment_frame and marks
 * the selected tab with white text. It also has four debug check boxes whose states are read from
 * default SharedPreferences or MyApplication fields, and a single listener writes each change back
 * to both. For the BLE-mode box, that listener also sends a command through appState.sendBytes.
 * onCreate prepares the buttons before showTab(0) and runs initCheckBoxes last, after appState is
 * set.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LayoutUtil;
import com.elvenia.controller.bluetooth.CommandBuilder;
import app.dialog.TitleBarHelper;

public class FactoryNewActivity extends Activity implements View.OnClickListener {
    private Context hostContext;
    private MyApplication appState;
    private Button firstTabButton, secondTabButton, thirdTabButton;
    private NewTabOneFragment firstFragment;
    private NewTabTwoFragment secondFragment;
    private NewTabThreeFragment thirdFragment;
    private FragmentManager fragmentManager;


    /**
     * Assigned in initCheckBoxes and used by debugCheckListener on every change, so the listener
     * depends on that assignment having happened first.
     */
    SharedPreferences preferences;

    /**
     * 初始化控件
     */
    private void initTabButtons() {
        firstTabButton = (Button) findViewById(R.id.factory_new_tab_orient);
        secondTabButton = (Button) findViewById(R.id.factory_tab_softwareVersion);
        thirdTabButton = (Button) findViewById(R.id.factory_tab_bleAddr);

        firstTabButton.setOnClickListener(this);
        secondTabButton.setOnClickListener(this);
        thirdTabButton.setOnClickListener(this);

        // All three buttons share the 180 by 90 base size, so the tabs scale alike.
        LayoutUtil.setViewSize(this, firstTabButton, 180, 90);//按钮自适应屏幕分辨率
        LayoutUtil.setViewSize(this, secondTabButton, 180, 90);//按钮自适应屏幕分辨率
        LayoutUtil.setViewSize(this, thirdTabButton, 180, 90);//按钮自适应屏幕分辨率
    }

    private void initCheckBoxes() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.factory_new_test_radio);
        CheckBox cb;
        cb = (CheckBox) findViewById(R.id.factory_new_test_send);
        cb.setOnCheckedChangeListener(debugCheckListener);
        preferences = PreferenceManager.getDefaultSharedPreferences(hostContext);
        // The listener is already attached, so when the stored value is true, setChecked runs
        // onCheckedChanged, which writes the same preference back and sets appState.scanning.
        cb.setChecked(preferences.getBoolean("debug_send", false));
        cb.setOnCheckedChangeListener(debugCheckListener);
        cb = (CheckBox) findViewById(R.id.factory_new_test_receive);
        cb.setOnCheckedChangeListener(debugCheckListener);
        cb.setChecked(preferences.getBoolean("debug_receive", false));

        cb = (CheckBox) findViewById(R.id.factory_new_test_ble);
        cb.setOnCheckedChangeListener(debugCheckListener);
        // This box starts from appState.savePairedDevice rather than from preferences, while its
        // changes are stored under the debugBleName key.
        cb.setChecked(appState.savePairedDevice);

        cb = (CheckBox) findViewById(R.id.factory_new_test_blemode);
        cb.setOnCheckedChangeListener(debugCheckListener);
        cb.setChecked(preferences.getBoolean("debugShowMode", false));
        // The box's final state comes from appState.bleReady, applied after the stored
        // debugShowMode value. Because the listener is attached, each change of state here runs
        // onCheckedChanged, which for this box also sends a command.
        cb.setChecked(appState.bleReady);


        TextView versionText = (TextView) findViewById(R.id.version_ble_ms);
        // Builds the label from the version string plus appState.toiletConfig.getSoftVersion(), so
        // toiletConfig must be non-null by the time this runs.
        versionText.setText(getString(R.string.version) + appState.toiletConfig.getSoftVersion());



    }

    /**
     * Shared by all four boxes and dispatched by view id. Each case copies the new state into one
     * MyApplication field and one preference key, and the single commit after the switch writes
     * the preferences synchronously.
     */
    CompoundButton.OnCheckedChangeListener debugCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences.Editor editor = preferences.edit();
            switch (buttonView.getId()) {
                case R.id.factory_new_test_ble:
                    appState.savePairedDevice = isChecked;
                    editor.putBoolean("debugBleName", isChecked);
                    break;
                case R.id.factory_new_test_send:
                    appState.scanning = isChecked;
                    editor.putBoolean("debug_send", isChecked);
                    break;
                case R.id.factory_new_test_receive:
                    appState.connected = isChecked;
                    editor.putBoolean("debug_receive", isChecked);
                    break;
                case R.id.factory_new_test_blemode:
                    appState.bleReady = isChecked;
                    editor.putBoolean("debugShowMode", isChecked);
                    // bleReady is assigned before the command is built, so the payload byte is
                    // 0x01 when the box becomes checked and 0x00 when it is cleared.
                    // CommandBuilder frames that payload together with the command byte.
                    byte[] bleModeBuff = CommandBuilder.buildCommand(
                            (byte) 59,
                            appState.bleReady ? (byte) 0x01 : (byte) 0x00);
                    appState.sendBytes(bleModeBuff);
                    break;
            }
            // This commit also runs when the id matches no case, in which case the editor holds no
            // changes.
            editor.commit();
        }
    };

    /**
     * 显示指定index的Fragment
     *
     * @param index
     */
    private void showTab(int index) {
        // Resetting every text colour and hiding every fragment first leaves, for an index from 0
        // to 2, only the chosen tab white and only its fragment visible. Any other index leaves
        // all fragments hidden.
        resetTabButtons();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (index) {
            case 0:
                firstTabButton.setTextColor(getResources().getColor(R.color.white));
                if (firstFragment == null) {
                    firstFragment = new NewTabOneFragment();
                    // The tag lets onCreate recover this instance after recreation instead of
                    // adding another.
                    transaction.add(R.id.id_fragment_frame, firstFragment, "tab0");
                } else {
                    transaction.show(firstFragment);
                }
                break;
            case 1:
                secondTabButton.setTextColor(getResources().getColor(R.color.white));
                if (secondFragment == null) {
                    secondFragment = new NewTabTwoFragment();
                    transaction.add(R.id.id_fragment_frame, secondFragment, "tab1");

                } else {
                    transaction.show(secondFragment);
                }
                break;
            case 2:
                thirdTabButton.setTextColor(getResources().getColor(R.color.white));
                if (thirdFragment == null) {
                    thirdFragment = new NewTabThreeFragment();
                    transaction.add(R.id.id_fragment_frame, thirdFragment, "tab2");
                } else {
                    transaction.show(thirdFragment);
                }
                break;
        }
        // The hides and the add or show take effect together when this commit is carried out.
        transaction.commit();
    }

    /**
     * 隐藏所有的Fragment
     *
     * @param transaction
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Only fragments that were already created or recovered are hidden.
        if (firstFragment != null) {
            transaction.hide(firstFragment);
        }
        if (secondFragment != null) {
            transaction.hide(secondFragment);
        }
        if (thirdFragment != null) {
            transaction.hide(thirdFragment);
        }
    }

    /**
     * 重置所有按钮的文字颜色
     */
    private void resetTabButtons() {
        // Puts every tab back to the normal text colour, so showTab can then whiten just the
        // chosen one.
        firstTabButton.setTextColor(getResources().getColor(R.color.tab_button_text_color));
        secondTabButton.setTextColor(getResources().getColor(R.color.tab_button_text_color));
        thirdTabButton.setTextColor(getResources().getColor(R.color.tab_button_text_color));
    }


    @Override
    public void onClick(View v) {
        // Clicks from any view other than the three tab buttons change nothing.
        switch (v.getId()) {
            case R.id.factory_new_tab_orient:
                showTab(0);
                break;
            case R.id.factory_tab_softwareVersion:
                showTab(1);
                break;
            case R.id.factory_tab_bleAddr:
                showTab(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_factory_new);
        hostContext = this;
        appState = (MyApplication) getApplication();

        TitleBarHelper.setTitleRes(appState, this,
                R.string.factory_title,
                true);

        initTabButtons();
        fragmentManager = getFragmentManager();
        // Looking the fragments up by tag before showTab(0) makes showTab reuse the instances the
        // FragmentManager restored after a restart.
        firstFragment = (NewTabOneFragment) fragmentManager.findFragmentByTag("tab0");
        secondFragment = (NewTabTwoFragment) fragmentManager.findFragmentByTag("tab1");
        thirdFragment = (NewTabThreeFragment) fragmentManager.findFragmentByTag("tab2");
        showTab(0);
        // initCheckBoxes runs last because it reads appState fields and its listener writes them,
        // and appState is assigned above.
        initCheckBoxes();
    }


}
