/*
 * Hosts a four-tab screen that shows one fragment at a time in the shared id_fragment_frame
 * container. onCreate sets up the buttons, recovers any fragments the FragmentManager already
 * holds under the tags tab0 to tab3, then opens tab 0. onClick turns a button id into an index for
 * showTab, which clears every button background, hides every known fragment, and then adds or
 * shows the chosen one in a single transaction. showTab also keeps appState.advancedTabShown in
 * step with the chosen tab, and onResume records this activity as appState.currentActivity.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LayoutUtil;
import app.dialog.TitleBarHelper;

public class FactoryMainActivity extends Activity implements View.OnClickListener {
    /**
     * Holds the same object as this, set in onCreate; initViews casts it back to Activity for
     * LayoutUtil.
     */
    private Context hostContext;
    private MyApplication appState;
    private Button firstTabButton, secondTabButton, thirdTabButton, fourthTabButton;
    /**
     * Each fragment field stays null until its tab is first shown or onCreate finds it by tag;
     * showTab and hideAllFragments treat null as not yet added to the manager.
     */
    private TabOneFragment firstFragment;
    private TabTwoFragment secondFragment;
    private TabThreeFragment thirdFragment;
    private TabFourFragment fourthFragment;
    private FragmentManager fragmentManager;

    /**
     * 初始化控件
     */
    private void initViews() {
        firstTabButton = findViewById(R.id.factory_tab_orient);
        secondTabButton = findViewById(R.id.factory_tab_wifi);
        thirdTabButton = findViewById(R.id.factory_tab_advance);
        fourthTabButton = findViewById(R.id.factory_tab_version);
        firstTabButton.setOnClickListener(this);
        secondTabButton.setOnClickListener(this);
        thirdTabButton.setOnClickListener(this);
        fourthTabButton.setOnClickListener(this);

        // All four buttons get the same 180 by 90 base size, so the tabs stay equal in width and
        // height after scaling.
        LayoutUtil.setViewSize((Activity) hostContext, firstTabButton, 180, 90);//按钮自适应屏幕分辨率
        LayoutUtil.setViewSize((Activity) hostContext, secondTabButton, 180, 90);//按钮自适应屏幕分辨率
        LayoutUtil.setViewSize((Activity) hostContext, thirdTabButton, 180, 90);//按钮自适应屏幕分辨率
        LayoutUtil.setViewSize((Activity) hostContext, fourthTabButton, 180, 90);//按钮自适应屏幕分辨率

    }

    /**
     * 显示指定index的Fragment
     *
     * @param index
     */
    private void showTab(int index) {
        // Resetting every background and hiding every fragment first means that, for an index from
        // 0 to 3, only the chosen button shows bg_tab1 and only its fragment is visible after
        // commit, whatever was selected before.
        resetTabButtons();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        // Any index outside 0 to 3 matches no case, so the commit leaves every fragment hidden and
        // every button reset.
        switch (index) {
            case 0:
                // Only index 2 sets advancedTabShown to true and every other case clears it, so
                // the flag is true exactly while the third tab is the one shown.
                appState.advancedTabShown = false;

                firstTabButton.setBackgroundResource(R.drawable.bg_tab1);
                if (firstFragment == null) {
                    firstFragment = new TabOneFragment();
                    // The tag lets onCreate find this instance again after the activity is
                    // recreated, so a second copy is not added to the frame.
                    transaction.add(R.id.id_fragment_frame, firstFragment, "tab0");
                } else {
                    transaction.show(firstFragment);
                }
                break;
            case 1:
                appState.advancedTabShown = false;
                secondTabButton.setBackgroundResource(R.drawable.bg_tab1);
                if (secondFragment == null) {
                    secondFragment = new TabTwoFragment();
                    transaction.add(R.id.id_fragment_frame, secondFragment, "tab1");

                } else {
                    transaction.show(secondFragment);
                }
                break;
            case 2:
                appState.advancedTabShown = true;
                thirdTabButton.setBackgroundResource(R.drawable.bg_tab1);
                if (thirdFragment == null) {
                    thirdFragment = new TabThreeFragment();
                    transaction.add(R.id.id_fragment_frame, thirdFragment, "tab2");
                } else {
                    transaction.show(thirdFragment);
                }
                break;
            case 3:
                appState.advancedTabShown = false;
                fourthTabButton.setBackgroundResource(R.drawable.bg_tab1);
                if (fourthFragment == null) {
                    fourthFragment = new TabFourFragment();
                    transaction.add(R.id.id_fragment_frame, fourthFragment, "tab3");
                } else {
                    transaction.show(fourthFragment);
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

        if (fourthFragment != null) {
            transaction.hide(fourthFragment);
        }
    }

    /**
     * 重置所有按钮的背景
     */
    private void resetTabButtons() {
        firstTabButton.setBackgroundResource(R.drawable.bg_tab_null);
        secondTabButton.setBackgroundResource(R.drawable.bg_tab_null);
        thirdTabButton.setBackgroundResource(R.drawable.bg_tab_null);
        fourthTabButton.setBackgroundResource(R.drawable.bg_tab_null);
    }


    @Override
    public void onClick(View v) {
        // Clicks from any view other than the four tab buttons fall through and change nothing.
        switch (v.getId()) {
            case R.id.factory_tab_orient:
                showTab(0);
                break;
            case R.id.factory_tab_wifi:
                showTab(1);
                break;
            case R.id.factory_tab_advance:
                showTab(2);
                break;
            case R.id.factory_tab_version:
                showTab(3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_factory_main);
        hostContext = this;
        appState = (MyApplication) getApplication();

        TitleBarHelper.setTitleRes(appState, this,
                R.string.factory_title, true);

        // initViews must run before showTab(0), which reads all four button fields.
        initViews();
        fragmentManager = getFragmentManager();
        // After a restart the FragmentManager restores the fragments itself; looking them up by
        // tag before showTab(0) makes showTab show those instances instead of adding duplicates.
        firstFragment = (TabOneFragment) fragmentManager.findFragmentByTag("tab0");
        secondFragment = (TabTwoFragment) fragmentManager.findFragmentByTag("tab1");
        thirdFragment = (TabThreeFragment) fragmentManager.findFragmentByTag("tab2");
        fourthFragment = (TabFourFragment) fragmentManager.findFragmentByTag("tab3");
        showTab(0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Points appState.currentActivity at this activity each time it comes back to the
        // foreground.
        appState.currentActivity = this;


    }
}
