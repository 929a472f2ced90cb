/*
 * Runs a preference screen for turning Bluetooth on and off, scanning for supported nearby devices
 * and connecting to or disconnecting from one of them. onCreate registers stateReceiver for
 * adapter, discovery, bond and connection broadcasts, and onResume starts a discovery whenever
 * Bluetooth is on. Each discovery result is stored in scannedDevices or connectedDevices and added
 * to deviceListCategory. refreshDeviceList rebuilds that category from both lists, the live
 * connection and the bonded devices; an entry's address in its summary prevents repeats, and its
 * order sorts it by signal. Tapping a device cancels discovery and goes through connectDevice,
 * which switches devices, opens a classic or LE link, or offers to drop the active one.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.BluetoothHelper;
import com.elvenia.controller.bluetooth.BluetoothService;
import com.elvenia.controller.bluetooth.DeviceCache;
import com.elvenia.controller.view.DevicePreference;
import com.elvenia.controller.view.ProgressCategory;
import app.dialog.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothSppSettingActivity extends PreferenceActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult
     * and handlePermissionResult.
     */
    private final int REQUEST_COARSE_LOCATION = 5;
    CheckBoxPreference bluetoothSwitch = null;
    private ProgressCategory deviceListCategory = null;
    /**
     * Cached adapter state, set in onCreate, onResume and the STATE_ON/STATE_OFF branches of
     * stateReceiver; refreshDeviceList and the generic refresh in onReceive both depend on it.
     */
    boolean bluetoothEnabled = false;
    BluetoothService deviceScanner = null;
    private BluetoothHelper bondController;

    /**
     * Despite the name, onReceive puts discovered devices that are already bonded here, with order
     * 4 minus signal level. Both lists are emptied when discovery starts, when Bluetooth turns
     * off, on cancel-pair and in onDestroy.
     */
    private List<DevicePreference> scannedDevices;
    /**
     * Holds discovered devices that are not bonded (order 5 minus level), plus the live SPP
     * connection that addCurrentConnection adds on each rebuild.
     */
    private List<DevicePreference> connectedDevices;
    private Context activityContext;
    private MyApplication app = null;

    /**
     * The dialog has no buttons and is shown only once the user has refused the permission without
     * a further rationale being offered.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.elvenia.controller.R.string.dialog_title_hints);
        builder.setMessage(R.string.permission_denied);
        builder.create().show();
    }

    /**
     * When a denial still allows a rationale, the permission is simply asked for again. Otherwise
     * the user has blocked further prompts, so only the explanatory dialog is left. Callers must
     * ensure grantResults is not empty.
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_COARSE_LOCATION) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    checkLocationPermission();
                } else {
                    showPermissionDeniedDialog();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_COARSE_LOCATION) {
            // An empty result array comes back when the request was interrupted; returning here
            // keeps handlePermissionResult from reading index 0.
            if (grantResults.length == 0) {
                return;
            }
            handlePermissionResult(requestCode, grantResults);
        }
    }

    /**
     * Created during construction on the main thread, so runnables posted to it from worker
     * threads run on the UI thread where the preference list may be touched.
     */
    Handler handler = new Handler();

    /**
     * After confirmation, pairing is cancelled through app.bleConnection. A background thread then
     * waits 500 ms and posts the list reset back through handler, so the dialog's click handler
     * never blocks the UI thread.
     */
    private void showCancelPairDialog(Context context) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(R.string.toliet_cancelpair_confirm);
        alertDialogBuilder.setPositiveButton(2131493130,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        app.bleConnection.cancelPairing();
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceCache deviceCache = new DeviceCache();
                                            deviceCache.clear();
                                            scannedDevices.clear();
                                            connectedDevices.clear();
                                            // With both lists just emptied, the rebuild below can
                                            // only show the live connection and the bonded devices
                                            // until the next discovery fills the lists again.
                                            deviceListCategory.removeAll();
                                            refreshDeviceList();
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                });
        // The negative button only dismisses the dialog.
        alertDialogBuilder.setNegativeButton(R.string.toliet_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void addConnectedPreference(DevicePreference devicePreference) {
        // rssiLevel is 0..3, so orders run from 2 (level 3) to 5 (level 0); the current connection
        // keeps its order 0. An address that is already listed is not added again.
        if (devicePreference.getOrder() != 0) {
            devicePreference.setOrder(5 - devicePreference.getRssiLevel());
        }
        // The preference key is used as the device address, and the lookup yields the device whose
        // address isDeviceListed searches for.
        BluetoothDevice device = app.bluetoothAdapter.getRemoteDevice(devicePreference.getKey());
        if (!isDeviceListed(device)) {
            deviceListCategory.addPreference(devicePreference);
        }
    }

    private void addScannedPreference(DevicePreference devicePreference) {
        // Bonded discoveries get orders 1 to 4. For the same level they sit one slot above
        // unbonded ones, for example level 2 gives order 2 here and 3 in addConnectedPreference.
        devicePreference.setOrder(4 - devicePreference.getRssiLevel());
        BluetoothDevice device = app.bluetoothAdapter.getRemoteDevice(devicePreference.getKey());
        if (!isDeviceListed(device)) {
            deviceListCategory.addPreference(devicePreference);
        }
    }

    /**
     * Matches by searching each entry's summary text for the device address, so every
     * DevicePreference summary is expected to carry its address. The search is a linear scan over
     * the whole category.
     */
    private boolean isDeviceListed(BluetoothDevice device) {
        for (int i = 0; i < deviceListCategory.getPreferenceCount(); i++) {
            Preference preference = deviceListCategory.getPreference(i);
            if (preference.getSummary().toString().contains(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * refreshDeviceList calls this on every pass, so the address check in addConnectedPreference
     * is what leaves the category with a single entry for the connected device. Order 0 puts it at
     * the top.
     */
    private void addCurrentConnection() {
        if (app.sppConnection != null && app.sppConnection.isConnected()) {
            DevicePreference currentPreference = new DevicePreference(activityContext, app.sppConnection.getDevice());
            currentPreference.setRssiLevel(3);
            currentPreference.setOrder(0);
            connectedDevices.add(currentPreference);
        }
    }

    /**
     * Order matters in the rebuild. Because scannedDevices is added before connectedDevices and
     * the bonded set comes last, the first list to hold an address decides how that device
     * appears. When Bluetooth is off, only the disabled summary is left and the list is empty.
     */
    private void refreshDeviceList() {
        if (bluetoothEnabled) {
            bluetoothSwitch.setSummary(null);
            deviceListCategory.removeAll();

            addCurrentConnection();

            for (DevicePreference preference : scannedDevices) {
                addScannedPreference(preference);
            }

            for (DevicePreference preference : connectedDevices) {
                addConnectedPreference(preference);
            }
            // Add previously paired devices to the list.
            Set<BluetoothDevice> pairedDevices = app.bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // The null check runs first, so equals is never called on a missing name.
                    // Unnamed or unsupported bonded devices are left out entirely.
                    if (device.getName() == null || !deviceScanner.isSupportedDevice(device) || device.getName().equals("")) {
                        continue;
                    }

                    DevicePreference preference = new DevicePreference(activityContext, device);
                    // A bonded device whose address equals either saved address is pinned to order
                    // 0 with full level. Any other bonded device gets order 5, the same slot as a
                    // level-0 unbonded discovery, and so sits below every other entry.
                    String sppAddress = deviceScanner.getSavedAddress(true);
                    String bleAddress = deviceScanner.getSavedAddress(false);
                    if ((sppAddress != null && sppAddress.equals(device.getAddress()))
                            || (bleAddress != null && bleAddress.equals(device.getAddress()))) {
                        preference.setRssiLevel(3);
                        preference.setOrder(0);
                    } else {
                        preference.setOrder(5);
                    }
                    if (!isDeviceListed(device)) {
                        deviceListCategory.addPreference(preference);
                    }
                }
            }
        } else {
            bluetoothSwitch.setSummary(R.string.bluetooth_setting_sum_disabled);
            deviceListCategory.removeAll();
        }
    }

    /**
     * Refreshes every device entry in the list.
     */
    private void resetPreferenceStates() {
        int preferenceCount = deviceListCategory.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            // The cast holds for every entry this class adds, since all of them are
            // DevicePreference objects.
            DevicePreference preference = (DevicePreference) deviceListCategory.getPreference(i);
            preference.refresh();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the app's own connection broadcasts
     * drive this receiver as well as the system Bluetooth ones.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        // Maps RSSI in dBm to a level from 0 to 3. For example -79 gives 3, -85 gives 2, -95 gives
        // 1, and -100 or below gives 0. Each threshold is exclusive.
        private int rssiToLevel(int rssi) {
            int rssiLevel = 0;
            if (rssi > -80) {
                rssiLevel = 3;
            } else if (rssi > -90) {
                rssiLevel = 2;
            } else if (rssi > -100) {
                rssiLevel = 1;
            }
            return rssiLevel;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For any action other than the four discovery and adapter-state ones, every entry is
            // redrawn first while Bluetooth is on. Registered actions that have no branch below,
            // such as the A2DP and custom SPP actions, get only this refresh.
            if (!action.equals(BluetoothDevice.ACTION_FOUND)
                    && !action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
                    && !BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)
                    && !action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                    && bluetoothEnabled) {
                resetPreferenceStates();
            }

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothClass bluetoothClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
                short rssi;
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                Bundle bundle = intent.getExtras();
                // The RSSI is read from the extras as a short. If it is absent, Bundle.getShort
                // returns 0, which rssiToLevel turns into level 3.
                rssi = bundle.getShort(BluetoothDevice.EXTRA_RSSI);
                app.logError("BluetoothSppSettingActivity fond device type=" + device.getType() + "name=" + name);
                // Skip devices without names.
                if (name == null || name.equals("")) {
                    return;
                }

                // Unsupported devices and results that arrive before deviceScanner exists are
                // dropped without any entry being made.
                if (deviceScanner == null || !deviceScanner.isSupportedDevice(device)) {
                    return;
                }

                int rssiLevel = rssiToLevel(rssi);
                DevicePreference found = new DevicePreference(activityContext, device);
                found.setRssiLevel(rssiLevel);

                // Three cases follow. An unlisted unbonded device goes to connectedDevices, and an
                // unlisted bonded one goes to scannedDevices. A device that is already shown only
                // has its level updated in place and is redrawn. For example, a bonded device at
                // -85 dBm becomes level 2 and order 2.
                if (!isDeviceListed(device) && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    connectedDevices.add(found);
                    addConnectedPreference(found);
                } else if (!isDeviceListed(device)) {
                    scannedDevices.add(found);
                    addScannedPreference(found);
                } else if (isDeviceListed(device)) {
                    DevicePreference savedPreference = findDevicePreference(device, rssiLevel);
                    if (savedPreference != null) {
                        savedPreference.refresh();
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Both lists are cleared before rebuilding, so the screen shows only the live
                // connection and the bonded devices until ACTION_FOUND results arrive.
                deviceListCategory.setLoading(true);
                connectedDevices.clear();
                scannedDevices.clear();
                refreshDeviceList();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                deviceListCategory.setLoading(false);
                // Re-enables the scan entry that was disabled when this discovery was started from
                // onPreferenceTreeClick or onResume.
                deviceListCategory.setEnabled(true);
                findPreference("bluetooth_scan").setEnabled(true);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // Discovery starts right away. The ACTION_DISCOVERY_STARTED broadcast it
                    // triggers is delivered on the main thread after this method returns, by which
                    // time bluetoothEnabled is already true.
                    case BluetoothAdapter.STATE_ON:
                        bluetoothSwitch.setChecked(true);
                        bluetoothSwitch.setSummary(null);
                        bluetoothSwitch.setEnabled(true);
                        deviceListCategory.setEnabled(true);
                        deviceScanner.startDiscovery();
                        bluetoothEnabled = true;
                        break;
                    // Clears app.bleReady along with the lists and the category, so nothing from
                    // the old session stays on screen.
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothEnabled = false;
                        app.bleReady = false;
                        bluetoothSwitch.setChecked(false);
                        bluetoothSwitch.setSummary(R.string.bluetooth_setting_sum_disabled);
                        bluetoothSwitch.setEnabled(true);
                        deviceListCategory.removeAll();
                        scannedDevices.clear();
                        connectedDevices.clear();
                        break;
                    // The switch is disabled during each transition so it cannot be toggled again
                    // until STATE_ON or STATE_OFF arrives.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        bluetoothSwitch.setSummary(R.string.bluetooth_setting_sum_enabling);
                        bluetoothSwitch.setEnabled(false);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        bluetoothSwitch.setSummary(R.string.bluetooth_setting_sum_disabling);
                        bluetoothSwitch.setEnabled(false);
                        deviceListCategory.setLoading(false);
                        deviceListCategory.removeAll();
                        break;
                    // Covers BluetoothAdapter.ERROR, the default returned when the extra is
                    // missing, and any other state value.
                    default:
                        bluetoothSwitch.setChecked(false);
                        bluetoothSwitch.setSummary(R.string.bluetooth_setting_sum_uk);
                        bluetoothSwitch.setEnabled(true);
                        break;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                Toast toast = null;
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A toast is made only in the BONDING case; every other case returns before
                // toast.show, so show never runs on a null toast.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        toast = Toast.makeText(activityContext, R.string.swifi_sub_devices_pairing, Toast.LENGTH_SHORT);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        refreshDeviceList();
                        // When bonding completes, the list is rebuilt so the device shows as
                        // bonded, and the device is then handed to app.bleConnection.
                        app.bleConnection.onDeviceBonded(device);
                        return;
                    default:
                        return;
                }
                toast.show();
            } else if (action.equals("ble_device_connected")) {
                String address = intent.getStringExtra("device_addr");
                BluetoothDevice device = app.sppConnection.getAdapter().getRemoteDevice(address);
                if (device == null) {
                    return;
                }
                Log.e("xx", "device--connected");
                refreshDeviceList();
                app.toiletName = device.getName();
                app.toiletAddress = device.getAddress();
            } else if (action.equals("ble_device_disconnected")) {
                Toast toast = null;
                String address = intent.getStringExtra("device_addr");
                final BluetoothDevice device = app.sppConnection.getAdapter().getRemoteDevice(address);
                if (device == null) {
                    return;
                }
                app.logError("uiDeviceDisconnected-");
                refreshDeviceList();
                toast = Toast.makeText(activityContext, device.getAddress() + BluetoothSppSettingActivity.this.getString(R.string.bond_disconnected), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    };

    /**
     * Returns the first entry whose summary contains the address, or null if none does. As a side
     * effect it also sets that entry's signal level, which a later refresh will show.
     */
    private DevicePreference findDevicePreference(BluetoothDevice device, int rssiLevel) {
        DevicePreference savedPreference = null;
        for (int i = 0; i < deviceListCategory.getPreferenceCount(); i++) {
            DevicePreference pref = (DevicePreference) deviceListCategory.getPreference(i);
            if (pref.getSummary().toString().contains(device.getAddress())) {
                savedPreference = pref;
                savedPreference.setRssiLevel(rssiLevel);
                break;
            }
        }

        return savedPreference;
    }

    /**
     * Coarse location is a runtime permission from Android M onward and is needed there for
     * discovery results. The outcome arrives in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        app.logError("checkBluetoothPermission  ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_COARSE_LOCATION);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();

        // The preference XML must be loaded before the findPreference lookups below, which expect
        // these keys to exist.
        addPreferencesFromResource(R.xml.sswift_setting_bluetooth);
        setContentView(R.layout.activity_swifi_setting);
        TitleBarHelper.setTitleRes(app, this, R.string.preference_bluetooth, true);
        getListView().setDivider(this.getResources().getDrawable(R.drawable.common_line));
        getListView().setBackgroundColor(this.getResources().getColor(R.color.background));

        activityContext = this;

        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateFilter.addAction(BluetoothDevice.ACTION_FOUND);
        stateFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        stateFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        stateFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        stateFilter.addAction("ble_device_connected");
        stateFilter.addAction("ble_device_disconnected");
        // Adds the A2DP connection action under its API name on newer versions and under the older
        // literal action name otherwise.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            stateFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        } else {
            stateFilter.addAction("android.bluetooth.a2dp.action.SINK_STATE_CHANGED");
        }
        stateFilter.addAction("bluetooth_list_status_change");
        stateFilter.addAction("com.axext.succi.controller.spp.connected");
        stateFilter.addAction("com.axext.succi.controller.spp.disconnected");
        stateFilter.addAction("com.axext.succi.controller.spp.statechange");

        // Broadcasts to this receiver are delivered on the main thread, so none is handled before
        // onCreate finishes setting the fields below.
        this.registerReceiver(stateReceiver, stateFilter);

        checkLocationPermission();

        bluetoothSwitch = (CheckBoxPreference) findPreference("bluetooth_state");
        deviceListCategory = (ProgressCategory) findPreference("bluetooth_list");
        deviceListCategory.setEnabled(true);
        bluetoothEnabled = app.bluetoothAdapter.isEnabled();
        bluetoothSwitch.setChecked(bluetoothEnabled);

        deviceScanner = new BluetoothService(this);

        scannedDevices = new ArrayList<DevicePreference>();
        connectedDevices = new ArrayList<DevicePreference>();

        // PreferenceActivity does not pass long clicks to its preferences. This listener forwards
        // a long click to any list item that implements OnLongClickListener and reports the click
        // as unhandled for any other item.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                ListAdapter listAdapter = listView.getAdapter();
                Object obj = listAdapter.getItem(position);

                if (obj != null && obj instanceof OnLongClickListener) {
                    OnLongClickListener preference = (OnLongClickListener) obj;
                    return preference.onLongClick(view);
                } else {
                    return false;
                }
            }
        });

        bondController = new BluetoothHelper(this);

        // The GPS entry is removed below Android N. onResume touches it only on N and above, so
        // the lookup there never runs after removal.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            PreferenceScreen root = getPreferenceScreen();
            root.removePreference(findPreference("gps_state"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver before clearing state so no late broadcast can touch the
        // emptied lists. The last connected device is saved only when an address was recorded.
        activityContext.unregisterReceiver(stateReceiver);
        deviceListCategory.removeAll();
        scannedDevices.clear();
        connectedDevices.clear();
        if(app.toiletAddress != null)
            app.saveDevicePrefs(activityContext.getApplicationContext(), "toilet", app.toiletName, app.toiletAddress);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Each fixed key is checked in turn. The scan entry returns true at once, and the final
        // else treats any other key as a device address.
        if (preference == findPreference("bluetooth_state")) {
            if (app.bluetoothAdapter.isEnabled()) {
                // Only asks the adapter to change state; the switch and the list are updated later
                // from the ACTION_STATE_CHANGED broadcasts.
                app.bluetoothAdapter.disable();
            } else {
                app.bluetoothAdapter.enable();
            }
        } else if (preference == findPreference("bluetooth_scan")) {
            // Only connectedDevices is cleared here. scannedDevices stays until the
            // DISCOVERY_STARTED broadcast clears both lists.
            preference.setEnabled(false);
            deviceListCategory.setLoading(true);
            connectedDevices.clear();
            deviceScanner.startDiscovery();

            return true;
        } else if (preference == findPreference("bluetooth_cancelpair")) {
            showCancelPairDialog(activityContext);
        } else if (preference == findPreference("gps_state")) {
            Intent requestGpsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(requestGpsIntent);
        } else if (preference == findPreference("bletype")) {
        } else {
            String key = preference.getKey();
            BluetoothDevice device = app.bluetoothAdapter.getRemoteDevice(key);

            // Discovery is stopped before connecting, and the scan entry and spinner are reset
            // because DISCOVERY_FINISHED may not arrive in time to do it.
            deviceScanner.cancelDiscovery();
            findPreference("bluetooth_scan").setEnabled(true);
            deviceListCategory.setLoading(false);
            String name = device.getName();
            if (name == null) {
                // A device with no name is refused with a toast, and the click is consumed without
                // calling super.
                app.showToastOnUiThread(activityContext, R.string.swifi_sub_device_connect_uk_error);
                return true;
            }
            name = name.toUpperCase();
            connectDevice(device);
            preference.setEnabled(false);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * When there is no SPP connection, three cases are tried in turn. If the callback handler
     * reports state 3 for a different remembered address, it switches devices. If the device is
     * not LE-only, meaning classic, dual or unknown type, it makes a classic connection. Otherwise
     * it makes an LE connect. When already connected, it offers to disconnect the current device,
     * not the tapped one.
     */
    private void connectDevice(BluetoothDevice device) {
        if (!app.sppConnection.isConnected()) {
            if (app.bleCallbackHandler != null && app.bleCallbackHandler.getConnectionState() == 3 && !app.toiletAddress.equals(device.getAddress())) {
                deviceScanner.switchDevice(activityContext, device);
                return;
            }

            if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                app.useBleProtocol = false;
                deviceScanner.connectClassicDevice(device);
                return;
            } else {
                app.useBleProtocol = true;
                if (!app.sppConnection.isConnected()) {
                    Log.e("xx", "onItemClick connect");
                    boolean flag = app.sppConnection.connect(device.getAddress());
                    Log.d("xx", "connect flag=" + flag);
                    // The address is recorded even if connect returned false, so onDestroy may
                    // save a device that never connected.
                    app.toiletAddress = device.getAddress();
                    if (flag) {
                        resetPreferenceStates();
                    }
                    Toast.makeText(activityContext, device.getAddress() + getString(R.string.bond_connecting), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        showDisconnectConfirm(activityContext, app.sppConnection.getDevice());
    }

    private void showDisconnectConfirm(Context context, final BluetoothDevice device) {
        // Climbs to the top-level activity so the dialog is attached to the outermost window when
        // this screen is embedded in another activity.
        while (((Activity) context).getParent() != null) {
            context = ((Activity) context).getParent();
        }
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.dialog_title_hints);
        alertDialogBuilder.setMessage(R.string.bluetooth_disconnect_confirm);
        alertDialogBuilder.setPositiveButton(2131493130,
                new DialogInterface.OnClickListener() {
                    // Disconnects and redraws all entries right away instead of waiting for the
                    // disconnect broadcast.
                    public void onClick(DialogInterface dialog, int id) {
                        app.sppConnection.disconnect();
                        resetPreferenceStates();
                        Toast.makeText(activityContext, device.getAddress() + getString(R.string.bond_disconnected), Toast.LENGTH_SHORT).show();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.toliet_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On cancel, the tapped device's entry is given full level and redrawn.
                DevicePreference savedPreference = findDevicePreference(device, 3);
                if (savedPreference != null) {
                    savedPreference.refresh();
                }
            }
        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this as the app's current activity each time it is shown, before the title bar is
        // updated.
        app.currentActivity = this;
        TitleBarHelper.updateTitleBar(app, (Activity) activityContext);
        bluetoothEnabled = app.bluetoothAdapter.isEnabled();
        // Every time the screen returns while Bluetooth is on, a new discovery is started, and the
        // scan entry stays disabled until DISCOVERY_FINISHED re-enables it.
        if (bluetoothEnabled) {
            findPreference("bluetooth_scan").setEnabled(false);
            deviceScanner.startDiscovery();
            deviceListCategory.setLoading(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CheckBoxPreference gpsPreference = (CheckBoxPreference) findPreference("gps_state");
            // The checkbox mirrors the system location setting, which the user may have changed in
            // the settings screen opened from gps_state.
            gpsPreference.setChecked(deviceScanner.isLocationEnabled(activityContext));
        }
    }
}
