/*
 * Runs a Bluetooth Low Energy link: scanning, connecting, finding the notify and write
 * characteristics, negotiating the MTU and writing frames. Progress reaches other screens as
 * broadcasts limited to this app's package and sent through the current activity. A frame longer
 * than BleUuids.packetSize goes out in chunks. The first chunk comes from writeCharacteristicData
 * and each next one from onCharacteristicWrite after the previous write succeeds. Incoming values
 * go to the BleDataReceiver singleton and set receiveReplyData, and every successful write rearms
 * a timeout whose WriteTimerTask can hand an unanswered frame to the OTA callback. State is shared
 * through public fields of this class, MyApplication and BleUuids.
 */
package com.elvenia.controller.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.ota.OtaCallback;

import app.listener.StatusCallback;
import ble.BleConfig;
import ble.BleUuids;
import androidx.core.content.PermissionChecker;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleConnectionManager {
    public static final String TAG = "c";
    public static final BleListener nullListener = new BleListener.NoOpListener();
    public MyApplication app = null;

    public StringBuffer logBuffer = new StringBuffer();

    /**
     * Last frame passed to writeCharacteristicData. onCharacteristicWrite compares it as text to
     * pick a follow-up write, and computeNextChunk and WriteTimerTask slice chunks from it.
     */
    public byte[] writeData = null;        // 发送数据
    public boolean busy = false;

    /**
     * Non-null only while a frame longer than BleUuids.packetSize is being sent.
     * writeCharacteristicData sets it to the same array as writeData.
     */
    public byte[] largeWriteData = null;   // 发送的字节数组
    /**
     * Index of the chunk last queued, counted in packetSize units, so chunk n starts at byte n *
     * packetSize.
     */
    public int writeOffset = 0;                    // 当前发送数据偏移量

    /**
     * Set when a value arrives from the device and cleared after each successful write.
     * WriteTimerTask treats a false value at timeout as an unanswered write.
     */
    public boolean receiveReplyData = false;

    public Activity activity = null;;
    public boolean connected = false;
    public String deviceAddress = "";
    /**
     * Mirrors newState from the last connection callback. connect also sets it to STATE_CONNECTING
     * and closeGatt sets it to STATE_DISCONNECTED. connect proceeds only while it equals
     * STATE_DISCONNECTED, which is also its default value of 0.
     */
    public int connectionState;
    public BluetoothManager bluetoothManager = null;
    public BluetoothAdapter bluetoothAdapter = null;
    public BluetoothDevice bluetoothDevice = null;
    public BluetoothGatt bluetoothGatt = null;
    public BluetoothGattService gattService = null;
    public List services = null;
    /**
     * new Handler() binds to the Looper of the thread running the constructor, so this class must
     * be built on a thread that has a Looper, such as the main thread; RSSI polls are posted
     * there.
     */
    public Handler rssiHandler = new Handler();
    public boolean rssiPolling = false;
    public boolean initialized = false;
    public Handler uiHandler = new Handler();

    public OtaCallback ota;
    public StatusCallback otaCallback;

    /**
     * Bluetooth Low Energy scanning callback
     */
    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            AppLogger.debug(TAG, "name:" + device.getName());

            Intent intent = new Intent("ble_device_found");
            intent.putExtra(BluetoothDevice.EXTRA_RSSI, rssi);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            intent.putExtra(BluetoothDevice.EXTRA_NAME, device.getName());
            // setPackage limits delivery to receivers in this app's own package. The activity used
            // is whichever the constructor or setContext set last.
            intent.setPackage(BleConnectionManager.this.activity.getPackageName());
            BleConnectionManager.this.activity.sendBroadcast(intent);
        }
    };
    /**
     * Bluetooth Low Energy interface data callback
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        /**
         * Listener that is triggered when the Bluetooth Low Energy device publishes new data
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications and successful reads both go through handleCharacteristicValue, so
            // either one feeds the receiver and marks a reply as received.
            handleCharacteristicValue(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleCharacteristicValue(characteristic);
            }
        }

        /**
         * Listener that is triggered when data has been written to a Bluetooth
         * Low Energy device.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            AppLogger.debug("testble","onCharacteristicWrite" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Each successful write restarts the reply timeout and clears receiveReplyData, so
                // the timeout counts only replies that arrive after this write.
                startWriteTimerTask();
                receiveReplyData = false;

                if(characteristic != null && characteristic.getValue() != null) {
                    if(app.connectedOnce)
                        AppLogger.error(TAG,"onCharacteristicWrite-" + HexUtils.toHexSpaced(characteristic.getValue()) + "-" + characteristic.getValue());

                    // OTA-large
                    if(largeWriteData != null){
                        // Trace with packetSize 20 and a 50-byte frame: writeCharacteristicData
                        // sent bytes 0-19. This callback moves to chunk 1 (bytes 20-39). The next
                        // callback moves to chunk 2, which computeNextChunk shortens to bytes
                        // 40-49.
                        writeOffset += 1;
                        try {
                            // Blocks the GATT callback thread for BleUuids.mtuSize milliseconds
                            // before the next chunk is queued.
                            Thread.sleep(BleUuids.mtuSize);
                            characteristic.setValue(computeNextChunk());
                            bluetoothGatt.writeCharacteristic(characteristic);

                            // release memory
                            if ((writeOffset + 1) * BleUuids.packetSize >= largeWriteData.length) {
                                largeWriteData = null;
                                writeOffset = 0;
                            }
                        }catch (Exception e) {
                            AppLogger.error(TAG,e.toString());
                            // Any failure abandons the rest of the large frame, and no further
                            // chunk is queued.
                            largeWriteData = null;
                            writeOffset = 0;
                        }
                    }
                    else if(new String(writeData).equals("AT+OTA=MAIN_MCU") && !app.binTransfer && app.otaActive) {
                        try {
                            Thread.sleep(100);
                            byte[] data = new byte[1];
                            data[0] = 15;
                            app.sendBytes(data);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (new String(writeData).equals(new String(BleConfig.headerFlags))) {
                        try {
                            Thread.sleep(100);
                            app.sendMessage("AT+RF=1");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            connectionState = newState;
            AppLogger.debug(TAG, "connectState=" + connectionState + "status=" + status);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;

                Intent intent = new Intent("ble_device_connected");
                intent.putExtra("device_addr", bluetoothDevice.getAddress());
                // readRemoteRssi returns whether the read was started, so the device_rssi extra
                // holds a boolean. The measured value would arrive in onReadRemoteRssi, which does
                // nothing with it.
                intent.putExtra("device_rssi", bluetoothGatt.readRemoteRssi());
                intent.setPackage(activity.getPackageName());
                activity.sendBroadcast(intent);

                bluetoothGatt.readRemoteRssi();
                // Service discovery starts 1.5 s later on a separate thread, and its result
                // arrives in onServicesDiscovered.
                discoverServicesDelayed();


                // A 227-byte MTU is requested for devices that are not LE-only, or when
                // app.dialogShown is set. Otherwise packetSize keeps its current value, which
                // disconnect resets to 20.
                if(bluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE || (app.dialogShown)) {
                    boolean ret = bluetoothGatt.requestMtu(227);
                    AppLogger.error(TAG,"requestMtu ret=" + ret);
                }
                startRssiPolling();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;

                Intent intent = new Intent("ble_device_disconnected");
                intent.putExtra("device_addr", bluetoothDevice.getAddress());
                intent.setPackage(activity.getPackageName());
                activity.sendBroadcast(intent);
                // closeGatt releases the GATT object and resets connectionState, which lets the
                // next connect call proceed.
                closeGatt();

                // The toast is posted to the UI thread of app.currentActivity because GATT
                // callbacks arrive off the main thread.
                app.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        app.showToast(app.currentActivity, activity.getString(R.string.disconnected));
                    }
                });
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            AppLogger.error(TAG,"onMtuChanged mtu=" + mtu + ",status=" + status);

            // Trace: a granted mtu of 247 is capped to 227. That gives packetSize 224 on API 33
            // and below (227 minus the 3-byte ATT write header), or 222 above API 33. A failed
            // change falls back to 20, and so does an LE-only device with neither app.dialogShown
            // nor app.scanning set.
            if (status == BluetoothGatt.GATT_SUCCESS && ((bluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE || app.dialogShown) || app.scanning))
            {
                if (mtu > 227) mtu = 227;

                if (android.os.Build.VERSION.SDK_INT > 33) {
                    BleUuids.packetSize = mtu - 5;
                } else {
                    BleUuids.packetSize = mtu - 3;
                }

                AppLogger.debug(TAG, "MTU change success = " + BleUuids.packetSize);
            }
            else
            {
                AppLogger.debug(TAG, "MTU change fail!");
                BleUuids.packetSize = 20;
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }
        /**
         * Listener that is triggered when services are discovered.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleServicesDiscovered();
            }
        }
    };

    /**
     * Keeps the activity for broadcasts, toasts and system services, and loads its default shared
     * preferences into preferences.
     */
    public BleConnectionManager(Activity activity) {
        this.activity = activity;
        app = (MyApplication) activity.getApplication();
        preferences =  PreferenceManager.getDefaultSharedPreferences(this.activity);
    }

    public int getConnectionState() {
        return this.connectionState;
    }

    public BluetoothDevice getDevice() {
        return this.bluetoothDevice;
    }

    /**
     * Returns without acting when the adapter, GATT or characteristic is missing. Otherwise it
     * marks a reply as received and hands the bytes to BleDataReceiver. In app.binTransfer mode, a
     * value whose spaced hex form equals "43" does not set the flag.
     */
    public void handleCharacteristicValue(BluetoothGattCharacteristic characteristic) {

        if (bluetoothAdapter == null || bluetoothGatt == null || characteristic == null) {
            return;
        }
        final byte[] value_bytes = characteristic.getValue();
        Log.e(TAG,"read ascii--" + (new String(value_bytes,0,value_bytes.length)) + "data length=" + value_bytes.length);


        if(!app.binTransfer)
            receiveReplyData = true;
        else if (!HexUtils.toHexSpaced(value_bytes).equals("43"))
            receiveReplyData = true;


        BleDataReceiver.getInstance().onDataReceived(value_bytes);
    }

    /**
     * Replaces services with the connected GATT's list and walks it. The service with UUID
     * 00010203-0405-0607-0809-0A0B0C0D1912 sets app.scanning, which onMtuChanged reads. Each
     * service whose upper-case UUID appears in BleUuids.serviceUuids goes to setupCharacteristics.
     */
    public void handleServicesDiscovered() {
        // Save reference to each characteristic.
        if (services != null && services.size() > 0) {
            services.clear();
        }
        if(bluetoothGatt != null )
            services = bluetoothGatt.getServices();

        Iterator<BluetoothGattService> serviceIterator = (Iterator<BluetoothGattService>)(services.iterator());
        while (serviceIterator.hasNext()) {
            BluetoothGattService service = serviceIterator.next();


            final String uuid = service.getUuid().toString().toUpperCase(Locale.getDefault());
            if(uuid.toUpperCase().equals("00010203-0405-0607-0809-0A0B0C0D1912"))app.scanning=true;
            AppLogger.debug(TAG, "SERVICE_PROPRIETARY" + uuid);


            if (Arrays.asList(BleUuids.serviceUuids).contains(uuid)) {
                setupCharacteristics(service);
            }

        }

    }

    /**
     * Try to initialize the Bluetooth manager and adapter.
     *
     * @return true if a Bluetooth adapter is available.
     */
    public boolean initAdapter() {
        // Creates the manager and adapter on first use and caches them; scan and connect use the
        // cached adapter. Returns false when the device offers no Bluetooth service or adapter.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter != null;
    }

    /**
     * @return true if a connection exists with a Bluetooth Low Energy device
     */
    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Each poll reads RSSI and reschedules itself 1500 ms later by calling back with the current
     * rssiPolling. Setting that flag false, losing the GATT or disconnecting ends the chain at its
     * next run.
     */
    public void setRssiPolling(final boolean useThis) {
        this.rssiPolling = useThis;
        if (connected && bluetoothGatt != null && useThis) {
            rssiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothGatt != null && bluetoothAdapter != null && connected) {
                        bluetoothGatt.readRemoteRssi();
                        setRssiPolling(rssiPolling);
                    } else {
                        rssiPolling = false;
                    }
                }
            }, 1500);
        } else {
            rssiPolling = false;
        }
    }

    /**
     * Subscribes to or unsubscribes from updates of the given GATT characteristic.
     *
     * @param characteristic the characteristic to subscribe to.
     * @param enabled        should the characteristic be subscribed to?
     */
    public void setCharacteristicNotify(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Does nothing until initAdapter and connect have set the adapter and the GATT.
        if (bluetoothAdapter == null || bluetoothGatt == null)
            return;

        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            AppLogger.error("------","Seting proper notification status for characteristic failed!");
        }

        // Local registration alone does not make the peripheral notify, so the client
        // configuration value is written to the client characteristic configuration descriptor.
        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            if (!UUID.fromString("00002902-0000-1000-8000-00805f9b34fb").equals(descriptor.getUuid()))
                continue;
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public void startRssiPolling() {
        setRssiPolling(true);
    }

    public Timer writeTimer = null;
    public WriteTimerTask writeTimerTask = null;

    /**
     * Means to start the timeout counter
     */
    public final void startWriteTimerTask() {
        // Cancelling the old Timer stops its thread and drops its pending task, so only one
        // timeout is armed at a time. The new task fires once, after BleUuids.timeoutMillis.
        if (writeTimer != null) {
            writeTimer.cancel();
            writeTimer = null;
        }

        if (writeTimerTask != null) {
            writeTimerTask.cancel();
            writeTimerTask = null;
        }

        writeTimer = new Timer();
        writeTimerTask = new WriteTimerTask();
        writeTimer.schedule(writeTimerTask, BleUuids.timeoutMillis);

    }

    public void discoverServicesDelayed() {
        // The sleep runs on a new thread so the GATT callback is not blocked. Discovery then
        // starts only if the GATT still exists and, on Android 12 and later, BLUETOOTH_CONNECT is
        // granted.
        new Thread(() ->
        {
            try {
                Thread.sleep(1500);
                if(bluetoothGatt != null) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (PermissionChecker.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    bluetoothGatt.discoverServices();
                }
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }).start();
    }

    /**
     * Starts a write and returns at once; completion arrives in onCharacteristicWrite. The frame
     * is stored as writeData and as BleDataReceiver's pending frame before sending. With
     * packetSize 20, a 50-byte frame sends bytes 0-19 now, while a 20-byte frame goes whole and
     * clears any earlier large-write state.
     */
    public void writeCharacteristicData (BluetoothGattCharacteristic characteristic, final byte[] data) {

        AppLogger.debug(TAG,"writeDataToCharacteristic-mBluetoothAdapter:"
                + bluetoothAdapter
                + ",mBluetoothGatt:" + bluetoothGatt
                + ",BluetoothGattCharacteristic:" + characteristic);

        if (bluetoothAdapter == null || bluetoothGatt == null || characteristic == null) {
            return ;
        }

        final String hex = HexUtils.toHex(data);
        // While app.connectedOnce is set, the frame's hex form is shown as a toast on the UI
        // thread.
        if(app.connectedOnce)
            app.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    app.showToast(activity, hex);
                }
            });

        writeData = data;
        BleDataReceiver.getInstance().setPendingFrame(writeData);

        // Writing the one-character text a clears app.notified.
        if(new String(writeData).equals("a")) {
            app.notified = false;
        }

        AppLogger.debug(TAG, "OTA_PAKAGE_MAX_SIZE=" + BleUuids.packetSize);
        // check data if larger than max size
        if (writeData.length > BleUuids.packetSize) {
            largeWriteData = data;
            writeOffset = 0;

            byte[] smallData = new byte[BleUuids.packetSize];
            for (int i = 0; i < BleUuids.packetSize; i++) {
                smallData[i] = data[i];
            }
            characteristic.setValue(smallData);
        } else {
            largeWriteData = null;
            writeOffset = 0;
            characteristic.setValue(data);
        }

        bluetoothGatt.writeCharacteristic(characteristic);

    }

    /**
     * Unlike initAdapter, this caches nothing. It returns true only when a BluetoothManager, an
     * adapter and the BLE system feature are all present.
     */
    public boolean isBluetoothSupported() {
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null)
            return false;
        if (bluetoothManager.getAdapter() == null)
            return false;

        if (!this.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            return false;
        else
            return true;
    }

    /**
     * Also clears the notify and write characteristics held in MyApplication, so writes need a
     * fresh service discovery after reconnecting.
     */
    public void closeGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = null;
        app.notifyCharacteristic = null;
        app.writeCharacteristic = null;
        this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Returns false in these cases: the adapter is unset, the address is null, the link is not
     * fully disconnected, the device cannot be resolved, or BLUETOOTH_CONNECT is missing on
     * Android 12 and later. True only means the attempt started; the outcome arrives in
     * onConnectionStateChange.
     */
    public boolean connect(String address) {
        AppLogger.debug(TAG,"connect: mBluetoothAdapter=" + bluetoothAdapter + ",deviceAddress=" + address);
        if(bluetoothAdapter == null || address ==null)
            return false;
        deviceAddress = address;

        AppLogger.debug(TAG,"connectState=" + connectionState);
        if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
            return false;
        }
        // Drops any previous GATT before a new one is opened.
        closeGatt();

        AppLogger.debug(TAG,"mDeviceAddress:"+deviceAddress);
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
        if(bluetoothDevice == null) {
            AppLogger.debug(TAG,"mBluetoothDevice == null");
            return false;
        }

        AppLogger.error(TAG,"connectGatt-" + address + connectionState);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        // Connects directly (autoConnect false) over the LE transport. Setting CONNECTING makes
        // repeated calls return false until a callback reports a new state.
        bluetoothGatt = bluetoothDevice.connectGatt(this.activity, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        connectionState = BluetoothProfile.STATE_CONNECTING;

        Intent intent = new Intent("ble_device_connecting");
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);

        return true;
    }
    // TimerTask of BLE communication
    public class WriteTimerTask extends TimerTask {

        @Override
        public void run() {
            AppLogger.error(TAG,
                    "timdertask run mIsReceiveReplyData=" + receiveReplyData + "---thread=");
            // Acts only when no reply came since the last write and app.binTransfer is unset. It
            // then resets OtaManager and hands the pending frame back to ota.onData.
            if (!receiveReplyData  && !app.binTransfer) {

                BleDataReceiver.getInstance().reset();

                if (ota != null) {
                    if (app.bleConnected) {

                        if (largeWriteData != null) {
                            AppLogger.error(TAG,"largeWriteData != null");

                            // Restarts from chunk 0 and passes only that first chunk to
                            // ota.onData.
                            writeOffset = 0;
                            byte[] dat = computeNextChunk();
                            if (dat != null && (ota != null)) {
                                ota.onData(dat);
                            }
                        }
                        // OTA-small
                        else if (writeData != null) {
                            AppLogger.error(TAG,"writeData != null"+String.valueOf(writeData));

                            if(!app.binTransfer || !new String(writeData).equals("AT+OTA=MAIN_MCU"))
                                ota.onData(writeData);
                        }

                    }


                    // Reached only when ota is set: stops the timer thread and this task so the
                    // timeout fires once.
                    if (writeTimer != null) {
                        writeTimer.cancel();
                        writeTimer = null;
                    }
                    this.cancel();
                }

            }
        }

    }

    /**
     * Returns chunk writeOffset of writeData, cut to the bytes that remain. With packetSize 20 and
     * 50 bytes, offset 1 gives bytes 20-39. Offset 2 gives 20*2+20 = 60 >= 50, so the size becomes
     * 50-40 = 10 and bytes 40-49 are returned.
     */
    public final byte[] computeNextChunk() {
        int thisPacketSize = BleUuids.packetSize;
        if ((thisPacketSize * writeOffset + thisPacketSize)
                >= writeData.length) {
            thisPacketSize = writeData.length - (thisPacketSize * writeOffset);
        }

        byte[] nextChunk = new byte[thisPacketSize];
        for (int i = 0; i < thisPacketSize; i++) {
            nextChunk[i] = writeData[BleUuids.packetSize
                    * writeOffset + i];
        }

        return nextChunk;

    }

    public SharedPreferences preferences;
    /**
     * Installs the OTA callback and status listener both here and in the BleDataReceiver
     * singleton, so timeouts and incoming data reach the same objects.
     */
    public void setOtaAndCallback(OtaCallback ota, StatusCallback statusCallback)
    {
        this.ota = ota;
        this.otaCallback = statusCallback;
        BleDataReceiver.getInstance().setOtaManager(ota);
        BleDataReceiver.getInstance().setGcOtaListener(statusCallback);
    }

    /**
     * Points the broadcasts, toasts and system services at another screen, e.g. the update screen
     * while it drives the link.
     */
    public void setContext(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces only the OTA callback; otaCallback and the receiver's status listener stay as they
     * were.
     */
    public void setOta(OtaCallback ota) {
        this.ota = ota;
        BleDataReceiver.getInstance().setOtaManager(ota);
    }

    /**
     * Only requests the disconnect; the GATT is closed later, in onConnectionStateChange.
     * Resetting the static packetSize to 20 and clearing app.scanning make the next link use the
     * default payload until a new MTU is granted.
     */
    public void disconnect() {
        if(bluetoothGatt != null)
            bluetoothGatt.disconnect();

        this.connected = false;
        app.scanning=false;
        BleUuids.packetSize = 20;
    }

    public BluetoothAdapter getAdapter() {
        return this.bluetoothAdapter;
    }

    /**
     * Starts or stops a BLE scan; scanCallback broadcasts each device found.
     */
    public void scan(boolean enable) {
        if (bluetoothAdapter == null) {
            return;
        }
        if (enable) {
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    public boolean isEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Called once per matching service, so when several services match, the last one processed
     * sets gattService and may overwrite the characteristics kept in MyApplication.
     */
    public void setupCharacteristics(BluetoothGattService service) {
        if (service==null) {
            return;
        }
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        Iterator<BluetoothGattCharacteristic> characteristicIterator = characteristics.iterator();
        while (characteristicIterator.hasNext()) {
            BluetoothGattCharacteristic characteristic = characteristicIterator.next();

            final String uuidStr = characteristic.getUuid().toString().toUpperCase(Locale.getDefault());
            // A characteristic listed in BleUuids.notifyUuids becomes app.notifyCharacteristic and
            // gets notifications enabled. One listed in BleUuids.writeUuids becomes
            // app.writeCharacteristic. Both lists must hold upper-case strings.
            if (Arrays.asList(BleUuids.notifyUuids).contains(uuidStr)) {
                app.notifyCharacteristic = characteristic;
                setCharacteristicNotify(characteristic, true);
                AppLogger.debug(TAG, "CHR_ISSC_TRANS_TX" + characteristic.getUuid());
            } else if (Arrays.asList(BleUuids.writeUuids).contains(uuidStr)) {
                app.writeCharacteristic = characteristic;
                AppLogger.debug(TAG, "CHR_ISSC_TRANS_RX" + characteristic.getUuid());
            }

        }
        gattService = service;
        AppLogger.debug(TAG, "============================");
        AppLogger.debug(TAG, "BluetoothGattService: " + gattService.getUuid());
        AppLogger.debug(TAG, "CharacteristicRead: " + app.notifyCharacteristic.getUuid());
        AppLogger.debug(TAG, "CharacteristicWrite: " + app.writeCharacteristic.getUuid());
        AppLogger.debug(TAG, "============================");
    }
}
