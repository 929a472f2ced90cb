/*
 * Hosts two settings panes in one container and switches between them with two tab buttons.
 * onCreate sets up the title bar and sizes and wires both buttons, then gets the fragment manager
 * before calling showTab(0), which needs it. Each showTab call turns both buttons white, hides
 * whichever panes already exist, highlights the chosen button, and then either adds that pane the
 * first time or shows the stored one. All of this happens in one transaction. onClick maps a
 * button id to tab 0 or 1.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elvenia.controller.bluetooth.LayoutUtil;
import app.dialog.TitleBarHelper;

public class PersonSettingGroup extends Activity implements View.OnClickListener {
    private Button firstButton, secondButton;
    private PersonSettingFragmentOne firstFragment;
    private PersonSettingFragmentTwo secondFragment;
    private FragmentManager fragmentManager;
    private MyApplication app;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131361872);
        context = this;
        app = (MyApplication) this.getApplication();
        TitleBarHelper.setTitleRes(app, this, 2131493043, true);

        setupButtons();

        // Must be assigned before showTab runs, because showTab calls beginTransaction on it.
        fragmentManager = getFragmentManager();
        showTab(0);
    }

    private void setupButtons() {
        firstButton = (Button) findViewById(2131231184);
        secondButton = (Button) findViewById(2131230803);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);

        LayoutUtil.setViewSize((Activity) context, firstButton, 240, 90);
        LayoutUtil.setViewSize((Activity) context, secondButton, 240, 90);
    }

    /**
     * Panes are created only on first use and kept in fields, so switching back shows the same
     * instance. An index other than 0 or 1 commits a transaction that only hides panes and leaves
     * both buttons white.
     */
    private void showTab(int index) {
        resetButtonColors();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        switch (index) {
            case 0:
                firstButton.setBackgroundColor(getResources().getColor(2131034200));
                if (firstFragment == null) {
                    firstFragment = new PersonSettingFragmentOne();
                    transaction.add(2131230844, firstFragment);
                } else {
                    transaction.show(firstFragment);
                }
                break;

            case 1:
                secondButton.setBackgroundColor(getResources().getColor(2131034200));
                if (secondFragment == null) {
                    secondFragment = new PersonSettingFragmentTwo();
                    transaction.add(2131230844, secondFragment);
                } else {
                    transaction.show(secondFragment);
                }
                break;
        }

        transaction.commit();
    }

    /**
     * Only panes created so far are hidden; a null field means that tab was never opened.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (firstFragment != null) transaction.hide(firstFragment);
        if (secondFragment != null) transaction.hide(secondFragment);
    }

    private void resetButtonColors() {
        firstButton.setBackgroundColor(Color.WHITE);
        secondButton.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        int tabIndex;
        switch (v.getId()) {
            case 2131231184:
                tabIndex = 0;
                break;
            case 2131230803:
                tabIndex = 1;
                break;
            // Any view other than the two tab buttons returns without touching the panes.
            default:
                return;
        }
        showTab(tabIndex);
    }
}
