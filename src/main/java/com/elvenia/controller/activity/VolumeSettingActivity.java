/*
 * Preferences screen for host volume and vibration. The host_volume checkbox is enabled only while
 * the device link is up, and each change to it is sent to the device as a command. The same change
 * handler also maps a vibrator_set change onto the system haptic-feedback setting. A static helper
 * lets other code vibrate only when vibrator_set is stored as true.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Window;

import app.dialog.TitleBarHelper;

public class VolumeSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private MyApplication app = null;
	private Context context = null;
	
	private void updateHostVolumeState(){
		if (app.isSppDisconnected(context)){
			findPreference("host_volume").setEnabled(false);
		}else{
			findPreference("host_volume").setEnabled(true);
		}
	}

	/**
	 * Reads vibrator_set from the default shared preferences and treats a missing value as off.
	 * For example, vibrateIfEnabled(ctx, 50) vibrates for 50 ms only when the value is true.
	 */
	public static void vibrateIfEnabled(Context context,long milliseconds){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("vibrator_set", false)){
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(milliseconds);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		app = (MyApplication)this.getApplication();
		addPreferencesFromResource(2131689477);
		setContentView(2131361880);
		TitleBarHelper.setTitleRes(app, this, 2131493043, true);
			context = this;
		CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("host_volume");
		checkBoxPreference.setOnPreferenceChangeListener(this);
		// Runs once here so the checkbox matches the link state when the screen opens.
		updateHostVolumeState();
		getListView().setDivider(getResources().getDrawable(2131165341));
		getListView().setBackgroundColor(getResources().getColor(2131034200));
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object obj) {

		String key = preference.getKey();
		boolean isCbChecked = ((CheckBoxPreference) preference).isChecked();
		// The checkbox state becomes 1 when checked and 0 when unchecked.
		int isChecked = (isCbChecked ? 1 : 0 );
		if ("vibrator_set".equals(key)) {
			// The system setting receives the opposite value: 1 XOR 1 gives 0, and 0 XOR 1 gives
			// 1.
			Settings.System.putInt(this.getContentResolver(),
					Settings.System.HAPTIC_FEEDBACK_ENABLED, isChecked^1);
			
		}else if("host_volume".equals(key)){
			byte[] command;
			if (isChecked == 0){//关闭
				// Both states use command code 106, with 0 or 1 as the second byte.
				// app.buildCommand builds the command and app.sendBytes sends it.
				command = app.buildCommand((byte) 106, (byte) 0);
			}else{//开启
				command = app.buildCommand((byte) 106, (byte) 1);
			}
			app.sendBytes(command);
		}
		
		// Returning true lets the checkbox keep the new value.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.currentActivity = this;
		TitleBarHelper.updateTitleBar(app, (Activity)context);
	}
}
