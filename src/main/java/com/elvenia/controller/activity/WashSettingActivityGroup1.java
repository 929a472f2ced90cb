/*
 * Wash control screen with up to four tabs. Each tab shows a WashFragment for one of modes 1 to 4,
 * and selecting a tab sends that mode's command to the device. onCreate reads which features the
 * device supports and lays out the buttons to match. It then re-attaches fragments kept across
 * recreation by their tags, opens the tab named by the windowflag extra and sends its command.
 * Each later tab click repeats the show-then-send steps, taking settings from app.deviceConfig.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.elvenia.controller.bluetooth.BluetoothService;
import com.elvenia.controller.bluetooth.LayoutUtil;
import app.dialog.TitleBarHelper;
import com.elvenia.controller.view.WashImageButton;

public class WashSettingActivityGroup1 extends Activity implements
		View.OnClickListener {

	private WashFragment firstFragment, secondFragment, thirdFragment,
			fourthFragment;

	private FragmentManager fragmentManager;
	/**
	 * Mode of the selected tab, 1 to 4; onClick sends it again after every switch.
	 */
	int currentTab = 1;
	private MyApplication app = null;
	private BluetoothService helper;

	private boolean rearWashSupported, frontWashSupported, oscillationSupported;//判断杯子是否有后冲和前冲，杯子是否振荡
	private RelativeLayout rootLayout = null;
	private WashImageButton firstButton = null, secondButton = null,
							thirdButton = null, fourthButton = null;
	private Activity activity;

	private void setupViews(){
        activity = this;
        TitleBarHelper.setTitleRes(app, this, 2131493289, true);
        helper = new BluetoothService(this);
        
        firstButton = (WashImageButton)this.findViewById(2131231186);
		secondButton = (WashImageButton)this.findViewById(2131230804);
		fourthButton = (WashImageButton)this.findViewById(2131230884);
		thirdButton = (WashImageButton)this.findViewById(2131231110);

		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		fourthButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);
        // With neither rear nor front wash, two buttons remain at width 360 each. Rear wash alone
        // gives three buttons at 240, and any other case gives all four at 180. Width times button
        // count is 720 in every case, and front wash without rear also takes the four-button
        // layout.
        if (!rearWashSupported && !frontWashSupported){
			fourthButton.setVisibility(View.GONE);
			thirdButton.setVisibility(View.GONE);
			LayoutUtil.setViewSize(activity, firstButton, 360, 95);
			firstButton.setImageResource(2131165430);
			secondButton.setImageResource(2131165287);
			LayoutUtil.setViewSize(activity, secondButton, 360, 95);

		} else if (rearWashSupported && !frontWashSupported){
			thirdButton.setVisibility(View.GONE);
			LayoutUtil.setViewSize(activity, firstButton, 240, 95);
			firstButton.setImageResource(2131165430);
			secondButton.setImageResource(2131165287);
			LayoutUtil.setViewSize(activity, secondButton, 240, 95);
			fourthButton.setImageResource(2131165324);
			LayoutUtil.setViewSize(activity, fourthButton, 240, 95);
		} else {
			LayoutUtil.setViewSize(activity, firstButton, 180, 95);
			firstButton.setImageResource(2131165430);
			secondButton.setImageResource(2131165287);
			LayoutUtil.setViewSize(activity, secondButton, 180, 95);
			thirdButton.setImageResource(2131165420);
			LayoutUtil.setViewSize(activity, thirdButton, 180, 95);
			fourthButton.setImageResource(2131165324);
			LayoutUtil.setViewSize(activity, fourthButton, 180, 95);
		}
		
	}
	
	/**
	 * Tags wash1 to wash4 let onCreate find these fragments again after recreation, so they are
	 * shown rather than added twice. An idx outside 1 to 4 only hides fragments and leaves every
	 * button with its unselected background.
	 */
	private void showTab(int idx) {
		resetButtonBackgrounds();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (idx) {
		case 1:
			firstButton.setBackgroundResource(2131165350);
			if (firstFragment == null) {
				firstFragment = new WashFragment(1);
				transaction.add(2131230844, firstFragment, "wash1");
			} else {
				transaction.show(firstFragment);
			}
			break;
		case 2:
			secondButton.setBackgroundResource(2131165350);
			if (secondFragment == null) {
				secondFragment = new WashFragment(2);
				transaction.add(2131230844, secondFragment, "wash2");
			} else {
				transaction.show(secondFragment);
			}
			break;
		case 3:
			thirdButton.setBackgroundResource(2131165350);
			if (thirdFragment == null) {
				thirdFragment = new WashFragment(3);
				transaction.add(2131230844, thirdFragment, "wash3");
			} else {
				transaction.show(thirdFragment);
			}

			break;
		case 4:
			fourthButton.setBackgroundResource(2131165350);
			if (fourthFragment == null) {
				fourthFragment = new WashFragment(4);
				transaction.add(2131230844, fourthFragment, "wash4");
			} else {
				transaction.show(fourthFragment);
			}

			break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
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

	private void resetButtonBackgrounds() {
		firstButton.setBackgroundResource(2131165349);
		secondButton.setBackgroundResource(2131165349);
		if (thirdButton != null)
			thirdButton.setBackgroundResource(2131165349);
		fourthButton.setBackgroundResource(2131165349);
	}

	/**
	 * Packs a mode and its settings into two bytes. For modes 1 to 3, b1 holds the mode in the low
	 * four bits and the level in the high four, while b2 holds the pressure high and the position
	 * low. For example, mode 2 with level 3, pressure 2 and position 1 gives b1 = 2 + 48 = 50 and
	 * b2 = 32 + 1 = 33. Any mode other than 1 to 4 sends nothing.
	 */
	private void sendWashCommand(int mode) {
		// The app-wide skip flags suppress sending only for modes 1 and 2; the tab has already
		// been shown by this point.
		if ( (mode == 1) && app.skipFirstModeCommand){		
			return;
		}else if ( (mode == 2) && app.skipSecondModeCommand){			
			return;
		}
		byte b1 = 0;
		byte b2 = 0;
		if (mode == 1 || mode == 2 || mode == 3){
			int spray_level = 2;
			int spray_pressure = 2;
			int spray_position = 2;
			switch (mode){
				case 1:
				// Mode 3 reuses the wash settings of mode 1; only mode 2 reads the bidet settings.
				case 3:
					spray_level = app.deviceConfig.getWashTemperature();
					spray_pressure = app.deviceConfig.getWashFlow();
					spray_position = app.deviceConfig.getWashPosition();
					break;
				case 2:
					spray_level = app.deviceConfig.getBidetTemperature();
					spray_pressure = app.deviceConfig.getBidetFlow();
					spray_position = app.deviceConfig.getBidetPosition();
					break;
			}
			b1 += mode;
			b1 += spray_level << 4;
			b2 += spray_pressure << 4;
			b2 += spray_position;
		}else if(mode==4){
			int dryerSetting;
			// With oscillation, the nozzle position goes into the high four bits above the wind
			// temperature. For example, temperature 2 and position 3 give 2 + 48 = 50. Without
			// oscillation, only the temperature is sent.
			if (oscillationSupported){
				dryerSetting = (app.deviceConfig.getWindTemperature() + (app.deviceConfig.getDryingNozzlePosition() << 4));
			}else {
				dryerSetting = app.deviceConfig.getWindTemperature();
			}
			b2 += dryerSetting;
			b1 += mode;
		}else{
			return;
		}
		// app.buildCommand wraps the two bytes, which VolumeSettingActivity also uses for its
		// commands, and app.sendBytes sends the result.
		byte[] command = app.buildCommand(b1, b2);
		app.sendBytes(command);
	}

	@Override
	public void onClick(View view) {


		switch (view.getId()) {
		case 2131231186:
			currentTab = 1;
			showTab(currentTab);
			break;
		case 2131230804:
			currentTab = 2;
			showTab(currentTab);
			break;
		case 2131231110:
			currentTab = 3;
			showTab(currentTab);
			break;
		case 2131230884:
			currentTab = 4;
			showTab(currentTab);
			break;
		}

		sendWashCommand(currentTab);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (MyApplication)this.getApplication();
		rearWashSupported = app.deviceState.getConfig().hasRearWash();
		frontWashSupported =  app.deviceState.getConfig().hasFrontWash();
		oscillationSupported = app.deviceState.getWashFunction().isMoveDry();
		
		setContentView(2131361896);
		setupViews();
		fragmentManager = getFragmentManager();	
		// After recreation the fragment manager already holds the old fragments. Looking them up
		// by tag refills the fields so showTab reuses those fragments.
		if (savedInstanceState != null) {
			firstFragment = (WashFragment) fragmentManager.findFragmentByTag("wash1");
			secondFragment = (WashFragment) fragmentManager.findFragmentByTag("wash2");
			thirdFragment = (WashFragment) fragmentManager.findFragmentByTag("wash3");
			fourthFragment = (WashFragment) fragmentManager.findFragmentByTag("wash4");
		}
		
		// The extra chooses the first tab and defaults to 0, which matches no tab. In that case
		// the content area stays empty and sendWashCommand returns without sending.
		Integer windowflag = getIntent().getIntExtra("windowflag", 0);
		showTab(windowflag);
		sendWashCommand(windowflag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.currentActivity = this;
		TitleBarHelper.updateTitleBar(app,activity);
	}
}
