/*
 * Maintenance menu built from a preference resource, with entries for nozzle cleaning, restoring
 * defaults, service status, firmware update and a password-gated factory menu. onCreate disables
 * the cleaning entries when app.isSppDisconnected reports no link. It also removes the dry and
 * auto-clean entries when the device Config lacks those features. onPreferenceTreeClick compares
 * the clicked item with each key in turn. Nozzle and restore actions go to NozzleController and
 * are consumed there. Navigation entries open a screen or the factory dialog and then still fall
 * through to the parent handler.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.elvenia.controller.data.device.state.Config;
import com.elvenia.controller.bluetooth.BluetoothService;
import com.elvenia.controller.util.NozzleController;
import app.dialog.TitleBarHelper;

public class SystemMaintenanceActivity extends PreferenceActivity {
	private Context context = null;
	private MyApplication app = null;
	private BluetoothService deviceHelper = null;
	/**
	 * Non-null while the factory dialog is open. showFactoryDialog uses it to avoid opening a
	 * second dialog, and both buttons clear it.
	 */
	private AlertDialog factoryDialog = null;

	private void showFactoryDialog() {
		if (factoryDialog != null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(2131493198);

		LayoutInflater inflater = LayoutInflater.from(context);
		final View dialogView = inflater.inflate(
				2131361868, null);
		builder.setView(dialogView);
		builder.setCancelable(false);

		builder.setPositiveButton(2131493130,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The builder's buttons close the dialog after this handler runs, so the
						// field is cleared on every path, including a wrong password.
						factoryDialog = null;
						String password = ((EditText) dialogView
								.findViewById(2131231032)).getText()
								.toString();
						Intent intent;
						// The typed text is compared with two fixed strings, and each match opens
						// a different factory screen. Any other text shows an error toast and
						// opens nothing.
						if (password.equals("FACTORY_NEW_PASSWORD")) {
							dialog.cancel();
							intent = new Intent(context,
									FactoryNewActivity.class);
						} else if (password.equals("FACTORY_MAIN_PASSWORD")) {
							
							dialog.cancel();
							intent = new Intent(context,FactoryMainActivity.class);
						} else {
							app.showToastOnUiThread(context,
									2131493092);
							return; // 提前退出方法，不执行后续代码
						}
						// REORDER_TO_FRONT brings an existing instance of the target screen
						// forward instead of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						context.startActivity(intent);
					}

				});

		builder.setNegativeButton(2131492970,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						factoryDialog = null;
					}

				});

		factoryDialog = builder.create();
		factoryDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		app = (MyApplication) this.getApplication();
		addPreferencesFromResource(2131689475);
		setContentView(2131361880);
		TitleBarHelper.setTitleRes(app, this, 2131493043, true);
		this.context = this;
		deviceHelper = new BluetoothService(this);

		// While disconnected, the cleaning entries stay visible but cannot be clicked.
		if (app.isSppDisconnected(context)) {
			getPreferenceScreen().findPreference("clean_wash_nozzle")
					.setEnabled(false);
			this.getPreferenceScreen().findPreference("clean_dry_nozzle")
					.setEnabled(false);
			this.getPreferenceScreen().findPreference("autoclen_nozzle")
					.setEnabled(false);
		}
		
		Config config = MyApplication.getInstance().deviceState.getConfig();
	
		// An entry for a feature the device lacks is removed entirely, not just greyed out.
		if (!config.hasDryNozzle()){
			((PreferenceGroup) this.findPreference("nozzle_category"))
			.removePreference(this.findPreference("clean_dry_nozzle"));
		}
		if (!config.hasAutoCleanNozzle()){
			((PreferenceGroup) this.findPreference("nozzle_category"))
			.removePreference(this.findPreference("autoclen_nozzle"));
		}

		getListView().setDivider(getResources().getDrawable(2131165341));
		getListView().setBackgroundColor(getResources().getColor(2131034200));
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		Intent intent;
		// Each branch calls findPreference again and compares by identity. Entries removed in
		// onCreate make findPreference return null, so their branches never match.
		if (preference == findPreference("clean_wash_nozzle")) {
			NozzleController.startNozzleClean(context, true);
			return true;
		} else if (preference == findPreference("clean_dry_nozzle")) {
			NozzleController.startNozzleClean(context, false);
			return true;
		} else if (preference == findPreference("restore_default")) {
			NozzleController.restoreDefaults(context);
			return true;
		} else if (preference == findPreference("autoclen_nozzle")) {
			NozzleController.startAutoCleanNozzle(context);
			return true;
		} else if (preference == findPreference("service")) {
			intent = new Intent(context,HardStateErrorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
		} else if (preference == findPreference("factory_menu")) {
			showFactoryDialog();
		} else if (preference == findPreference("ota_update")) {
			intent = new Intent(context,OTAUpdateActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
		}
		// Only the navigation branches reach this line. The action branches above return true to
		// mark the click as handled.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen as the app's current activity before the title bar is refreshed.
		app.currentActivity = this;
		TitleBarHelper.updateTitleBar(app, (Activity)context);
	}

}
