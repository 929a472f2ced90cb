/*
 * Hosts a settings screen with two tabs that switch between a wash fragment and a bidet fragment
 * inside the main_content container. onCreate sets the layout and title bar and wires both tab
 * buttons. It then picks up any fragments the FragmentManager still holds under the tags "wash"
 * and "bidet", and opens the first tab. Every tab change goes through selectTab, which greys both
 * buttons, hides whichever fragments exist, then shows the chosen one or creates and adds it, so a
 * hidden fragment keeps its state.
 */
package com.elvenia.controller.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

import theme.ThemeUtil;

public class OneSetActivity extends BaseActivity implements View.OnClickListener {
   public MyApplication myApplication;
   public FragmentManager fragmentManager;
   public PersonWashSettingFragment washFragment;
   public PersonBidetSettingFragment bidetFragment;

   public LinearLayout rootLayout;
   public Button washTabButton;
   public Button bidetTabButton;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      myApplication = MyApplication.getInstance();
      setContentView(R.layout.activity_oneset);
      TitleBarHelper.setupTitleBar(myApplication, this, "ONE.SET", true);
      initViews();
      fragmentManager = getFragmentManager();
      // Looking fragments up by the same tags selectTab adds them with lets a recreated activity
      // reuse fragments the system restored, instead of stacking a second copy in the container.
      washFragment = (PersonWashSettingFragment) fragmentManager.findFragmentByTag("wash");
      bidetFragment = (PersonBidetSettingFragment) fragmentManager.findFragmentByTag("bidet");
      // This must run after both initViews and the fragmentManager assignment, because selectTab
      // uses the buttons and the manager.
      selectTab(0);
   }

   private void initViews() {
      rootLayout = (LinearLayout) findViewById(R.id.root_layout);
      // The background is white only when neither dark mode nor night mode is on; either mode
      // gives main_dark.
      int bgRes = (!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode()) ? R.color.white : R.color.main_dark;
      rootLayout.setBackgroundResource(bgRes);
      washTabButton = (Button) findViewById(R.id.btn_one_set);
      washTabButton.setOnClickListener(this);
      washTabButton.setTextColor(myApplication.themeColor);
      bidetTabButton = (Button) findViewById(R.id.btn_my_hos);
      bidetTabButton.setOnClickListener(this);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.btn_one_set:
            selectTab(0);
            break;
         case R.id.btn_my_hos:
            selectTab(1);
            break;
      }
   }

   /**
    * For example, index 1 on first use greys both buttons, hides the wash fragment, colours the
    * bidet button, adds a new bidet fragment tagged "bidet" and commits. Any index other than 0 or
    * 1 leaves every fragment hidden.
    */
   public final void selectTab(int index) {
      resetTabColors();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      hideFragments(transaction);
      switch (index) {
         case 0:
            washTabButton.setTextColor(myApplication.themeColor);
            if (washFragment == null) {
               washFragment = new PersonWashSettingFragment();
               transaction.add(R.id.main_content, washFragment, "wash");
               break;
            } else {
               transaction.show(washFragment);
            }
            break;
         case 1:
            bidetTabButton.setTextColor(myApplication.themeColor);
            if (bidetFragment == null) {
               bidetFragment = new PersonBidetSettingFragment();
               transaction.add(R.id.main_content, bidetFragment, "bidet");
               break;
            } else {
               transaction.show(bidetFragment);
            }
            break;
      }
      transaction.commit();
   }

   /**
    * Both tabs fall back to the hint colour, and selectTab then recolours only the chosen one.
    */
   public final void resetTabColors() {
      washTabButton.setTextColor(getColor(R.color.text_hint));
      bidetTabButton.setTextColor(getColor(R.color.text_hint));
   }

   /**
    * Null checks cover fragments that have not been created yet; only existing ones are hidden.
    */
   public final void hideFragments(FragmentTransaction transaction) {
      if (washFragment != null) {
         transaction.hide(washFragment);
      }
      if (bidetFragment != null) {
         transaction.hide(bidetFragment);
      }
   }
}
