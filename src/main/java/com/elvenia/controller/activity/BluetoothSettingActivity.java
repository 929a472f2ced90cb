/*
 * Preference screen that shows the Bluetooth on/off switch, a scan trigger, a location toggle on
 * Android N and above, and a list of nearby supported devices, and lets the user connect to one or
 * disconnect the current one. onCreate builds the device adapter and registers bluetoothReceiver
 * for adapter state changes and three in-app device broadcasts. Scan results come in as
 * "ble_device_found" broadcasts and pass through updateDevice, which filters them with
 * deviceFilter before adding them to deviceAdapter. Each scan start is paired with
 * scheduleScanStop, which uses the shared handler to call stopScan after 5000 ms. Unchecking the
 * "bletype" option leaves this screen for BluetoothSppSettingActivity.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.BluetoothHelper;
import com.elvenia.controller.bluetooth.BluetoothService;
import com.elvenia.controller.view.DeviceListAdapter;
import com.elvenia.controller.view.MyCheckBoxPreference;
import com.elvenia.controller.view.ProgressCategory;
import app.dialog.TitleBarHelper;
import androidx.core.content.ContextCompat;

public class BluetoothSettingActivity extends PreferenceActivity  implements Preference.OnPreferenceChangeListener
{

	/**
	 * Mirrors the adapter's on/off state; onResume and the STATE_* branches of bluetoothReceiver
	 * keep its checked state, summary and enabled flag in step.
	 */
	CheckBoxPreference bluetoothStatePref = null;

	private ProgressCategory deviceListCategory = null;

	/**
	 * Last known adapter state, set in onResume and on STATE_OFF and STATE_ON broadcasts.
	 */
	boolean bluetoothEnabled = false;

	private MyApplication app = null;

	/**
	 * Created at field initialisation on the thread that builds the activity; it only ever holds
	 * the pending scan-stop runnable, which is why clearing all of its callbacks is harmless.
	 */
	private Handler handler = new Handler();

	private DeviceListAdapter deviceAdapter = null;

	/**
	 * Decides which found devices are listed (isSupportedDevice) and reports whether location is
	 * on; it is built after context is assigned.
	 */
	private BluetoothService deviceFilter = null;

	private BluetoothHelper pairingHelper;

	private ListView listView;

	private Context context;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	

		// Must run before setContentView, otherwise the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		 app = (MyApplication)getApplication();
		addPreferencesFromResource(R.xml.bluetooth_settings);
		setContentView(R.layout.activity_connect_device_list);
		
		
		TitleBarHelper.setTitleRes(app, this, R.string.bluetooth_title, true);
		
		
		this.getListView().setDivider(this.getResources().getDrawable(R.drawable.list_item_divider_bt));
		this.getListView().setBackgroundColor(this.getResources().getColor(R.color.bt_device_bg));
		
		context = this;

		deviceFilter = new BluetoothService(context);

		listView = (ListView) this.findViewById(R.id.being);
		deviceAdapter = new DeviceListAdapter(this);

		// Show the already connected device at the top of the list
		if ((app.sppConnection != null) && app.sppConnection.isConnected()) {
			BluetoothDevice device = app.sppConnection.getDevice();
			// The connected device is added with rssi 0 because it comes from the connection, not
			// from a scan result.
			this.updateDevice(device, 0);
		}

		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(itemClickListener);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction("ble_device_connected");
		filter.addAction("ble_device_disconnected");
		filter.addAction("ble_device_found");
		// Registered as not exported; onDestroy unregisters it, so these two calls must stay
		// paired.
		ContextCompat.registerReceiver(this, bluetoothReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		
		
		bluetoothStatePref = (CheckBoxPreference)this.findPreference("bluetooth_state");

		deviceListCategory = (ProgressCategory)this.findPreference("bluetooth_list");
		deviceListCategory.setEnabled(true);

		pairingHelper = new BluetoothHelper(this);
		PreferenceScreen prefscr = this.getPreferenceScreen();
		// The cancel-pair entry is always removed from this screen.
		prefscr.removePreference(this.findPreference("bluetooth_cancelpair"));
		
	
		// Below N the location toggle is removed, and onResume checks the same version before
		// casting it, because findPreference would then return null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			PreferenceScreen pref = this.getPreferenceScreen();
			pref.removePreference(this.findPreference("gps_state"));
		}
		
		// Changes to the BLE checkbox are handled by onPreferenceChange below.
		MyCheckBoxPreference blePre=(MyCheckBoxPreference)findPreference("bletype");
		blePre.setOnPreferenceChangeListener(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(bluetoothReceiver);
		// Drops any queued stopScan so it cannot run against a destroyed activity; the scan itself
		// is stopped next.
		handler.removeCallbacksAndMessages(null);

		if (app.sppConnection != null) {
			app.sppConnection.scan(false);
		}

		deviceAdapter.clearDevices();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue is the checkbox's new Boolean: false tears down the connection and switches to
		// the SPP screen, true drops the BLE connection and re-initialises pairing.
		Boolean value=(Boolean) newValue;
		if(!value){
			preference.setEnabled(false);
			app.sppConnection.disconnect();
			app.sppConnection.closeGatt();
			pairingHelper.onBleDisabled();
			 preference.setEnabled(true);
			Intent intent =new Intent(this,BluetoothSppSettingActivity.class);
			context.startActivity(intent);
			finish();
		}else{
			preference.setEnabled(false);
			app.bleConnection.disconnect();
			pairingHelper.initConnection();			
			 preference.setEnabled(true);
							
		}
		// Still runs after finish() on the unchecked path, since finish only schedules the close;
		// returning true lets the checkbox keep its new value.
		app.useBleProtocol=value;
		
		return true;
		
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference)
	{

		if (preference == this.findPreference("bluetooth_state"))
		{
			// Only requests the change; the resulting ACTION_STATE_CHANGED broadcasts update the
			// checkbox through bluetoothReceiver.
			if (app.sppConnection.getAdapter().isEnabled()) {
				app.sppConnection.getAdapter().disable();

			} else {
				app.sppConnection.getAdapter().enable();

			}
		} else if (preference == this.findPreference("bluetooth_scan")) {

			// Each manual scan rebuilds the list from scratch, putting the connected device back
			// first.
			deviceAdapter.clearDevices();
			if ((app.sppConnection != null) && app.sppConnection.isConnected())
			{
				BluetoothDevice device = app.sppConnection.getDevice();
				this.updateDevice(device, 0);
			}

			// The scan entry stays disabled until stopScan re-enables it, which prevents
			// overlapping scans from this button.
			preference.setEnabled(false);

			app.sppConnection.scan(true);
			deviceListCategory.setLoading(true);
			this.scheduleScanStop();
			// Consumes the click; the other branches fall through to the superclass.
			return true;
		} else if (preference == this.findPreference("gps_state")) {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onResume() {
		super.onResume();
		app.currentActivity = this;

		// A scan starts automatically on every resume while Bluetooth is on, with the same 5000 ms
		// cutoff as a manual scan.
		bluetoothEnabled = app.sppConnection.isEnabled();
		bluetoothStatePref.setChecked(bluetoothEnabled);
		if (bluetoothEnabled) {
			bluetoothStatePref.setSummary(null);
			this.findPreference("bluetooth_scan").setEnabled(false);
			deviceListCategory.setLoading(true);
			this.scheduleScanStop();
			app.sppConnection.scan(true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			((CheckBoxPreference) this.findPreference("gps_state")).setChecked(deviceFilter.isLocationEnabled(context));
		}
	}


	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra yields ERROR, which lands in the default branch and shows the
				// error summary.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					bluetoothEnabled = false;
					// Resets the adapter's connection state to 0, so the "state 1" check in the
					// click listener no longer blocks a new connect.
					deviceAdapter.setConnectionState(0);
					bluetoothStatePref.setChecked(false);
					bluetoothStatePref.setSummary(R.string.bluetooth_disabled);
					bluetoothStatePref.setEnabled(true);
					break;

				case BluetoothAdapter.STATE_TURNING_ON:
					bluetoothStatePref.setSummary(R.string.wait);
					bluetoothStatePref.setEnabled(false);
					// Adapter is re-initialised as soon as Bluetooth starts turning on, before
					// STATE_ON triggers a scan.
					app.sppConnection.initAdapter();
					break;

				case BluetoothAdapter.STATE_ON:
					bluetoothStatePref.setChecked(true);
					bluetoothStatePref.setSummary(null);
					bluetoothStatePref.setEnabled(true);
					app.sppConnection.scan(true);
					scheduleScanStop();
					bluetoothEnabled = true;
					deviceListCategory.setLoading(true);
					findPreference("bluetooth_scan").setEnabled(false);
					break;

				case BluetoothAdapter.STATE_TURNING_OFF:
					bluetoothStatePref.setSummary(R.string.bluetooth_disabling);
					bluetoothStatePref.setEnabled(false);
					// The list is emptied and the connection closed while the adapter is still
					// turning off.
					deviceAdapter.clearDevices();
					deviceAdapter.notifyDataSetChanged();
					app.sppConnection.disconnect();
					app.sppConnection.closeGatt();
					break;

				default:
					bluetoothStatePref.setChecked(false);
					bluetoothStatePref.setSummary(R.string.bluetooth_error);
					bluetoothStatePref.setEnabled(true);
					break;
				}
			}else if (action.equals("ble_device_connected")) {
				BluetoothDevice device = null;

				String address = intent.getStringExtra("device_addr");
				BluetoothAdapter adapter = app.sppConnection.getAdapter();

				device = adapter.getRemoteDevice(address);
				if (device == null) return;
				Log.e("xx", "device--connected");

				deviceAdapter.setDeviceState(device, 0, true, 0);
				// The connected device's name and address are kept on the application object.
				app.toiletName=device.getName();
				app.toiletAddress=device.getAddress();
			} else if (action.equals("ble_device_disconnected")) {
				BluetoothDevice device = null;

				String address = intent.getStringExtra("device_addr");
				BluetoothAdapter adapter =  app.sppConnection.getAdapter();

				device = adapter.getRemoteDevice(address);
				if (device == null) return;
                    
				app.logError("uiDeviceDisconnected-");				
				deviceAdapter.setDeviceState(device, 0, true, 0);

				Toast.makeText(BluetoothSettingActivity.this.context, device.getAddress()+ getString(R.string.disconnected), Toast.LENGTH_SHORT).show();

			} else if (action.equals("ble_device_found")) {
				// -1000 is used when the broadcast carries no signal strength.
				int rssi = intent.getIntExtra(BluetoothDevice.EXTRA_RSSI, -1000);
				// The address from the parcelled device is resolved again through the adapter
				// before listing.
				String addr = ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress();

				BluetoothAdapter adapter = app.sppConnection.getAdapter();
				BluetoothDevice device = adapter.getRemoteDevice(addr);
				app.logError("ON_DEVICE_FOUND device=" + device.getName());
				updateDevice(device, rssi);
			}

		}
	};


	/**
	 * May be called from the receiver or onCreate; the work is posted to the UI thread, and null
	 * or unsupported devices are dropped there.
	 */
	private void updateDevice(final BluetoothDevice device, final int rssi) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (device == null) return;

				if (deviceFilter.isSupportedDevice(device)) {
					deviceAdapter.addDevice(device, rssi);
					deviceAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Scanning is stopped before any connect or disconnect so it does not compete with the
			// connection.
			stopScan();
			BluetoothDevice device = deviceAdapter.getDevice(position);
			if (device == null) return;

			// Only one connection attempt at a time
			if (deviceAdapter.getConnectionState() == 1) {
				app.showToast(context, "同一时间只能连接一个设备，请稍后重试");
				return;
			}

			// While connected, tapping any row offers to disconnect the currently connected
			// device, not the tapped one.
			if (app.sppConnection.isConnected()) {
				BluetoothDevice connectedDevice = app.sppConnection.getDevice();
				showDisconnectDialog(context, connectedDevice);

			} else {
				Log.e("xx", "onItemClick connect");
				// The row is marked with state 1 only when connect reports success, but the
				// address is stored and the toast shown either way.
				boolean flag = app.sppConnection.connect(device.getAddress());
				Log.d("xx", "connect flag=" + flag);
				app.toiletAddress=device.getAddress();
				if (flag) {
					deviceAdapter.setDeviceState(device, 0, true, 1);
				}
				Toast.makeText(context, device.getAddress()+getString(R.string.bt_connecting), Toast.LENGTH_SHORT).show();
			}
		}

	};

	
	/**
	 * Returns without touching the UI when no connection object exists; otherwise it re-enables
	 * the scan entry and hides the progress indicator.
	 */
	private void stopScan() {
		if (app.sppConnection == null) return;

		app.sppConnection.scan(false);
		this.findPreference("bluetooth_scan").setEnabled(true);
		deviceListCategory.setLoading(false);
	}

	private void scheduleScanStop() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				stopScan();
			}
		};
		// Each scan gets a 5000 ms cutoff. A stop queued by an earlier call is removed first, so it
		// cannot cut a later scan short.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(runnable, 5000);
	}

	private void showDisconnectDialog(Context context, final BluetoothDevice device) {
		// Dialogs must be attached to the top-level activity
		while (!(((Activity) context).getParent() == null)) {
			context = ((Activity) context).getParent();
		}
		// The builder uses the top-level activity found by the loop above.
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(device.getName());
		builder.setMessage(R.string.disconnect_device);
		builder.setPositiveButton(R.string.disconnect, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("xx", "diconnect");
				// Only the SPP connection is closed here; the row is reset to state 0 and the user
				// sees a toast.
				app.sppConnection.disconnect();
				deviceAdapter.setDeviceState(device, 0, true, 0);

				Toast.makeText(BluetoothSettingActivity.this.context, device.getAddress()+ getString(R.string.disconnected), Toast.LENGTH_SHORT).show();
			}

		});

		// Cancel does nothing beyond the default dismissal of the dialog.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

}
