package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import ble.BleUuids;

/**
 * Stand-in (test side): the radio link between the app's BluetoothGatt and the stand-in
 * {@link Toilet}. Registered for every test in src/test/resources/robolectric.properties; a
 * BluetoothGatt no toilet answered behaves as Robolectric's own shadow.
 * <ul>
 * <li>It offers the toilet's one GATT service (BleUuids entry 1: FFF0, FFF1 notifying the app
 * with its client configuration descriptor, FFF2 written by the app) and reports the connection
 * on the main looper, as the system reports it after connectGatt returns.</li>
 * <li>The app writes a long message as a burst of chunks, each queued from the previous chunk's
 * write callback: the toilet gets the whole burst once the app stops writing (the line goes
 * idle).</li>
 * <li>The toilet's replies go to the app as notifications on FFF1, once the app enabled them,
 * cut to the payload the link's MTU allows (23 until the app asks for more).</li>
 * </ul>
 */
@Implements(BluetoothGatt.class)
public class ToiletLink extends ShadowBluetoothGatt {
    static final UUID SERVICE = UUID.fromString(BleUuids.serviceUuids[1]);
    static final UUID TO_APP = UUID.fromString(BleUuids.writeUuids[1]);
    static final UUID FROM_APP = UUID.fromString(BleUuids.notifyUuids[1]);
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @RealObject
    private BluetoothGatt gatt;
    private Toilet toilet;
    private BluetoothGattCharacteristic toApp;
    private int mtu = 23;
    private int writing;
    private final ByteArrayOutputStream burst = new ByteArrayOutputStream();

    /** The toilet answers this connection attempt. */
    void answer(Toilet toilet, String address) {
        this.toilet = toilet;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        toApp = new BluetoothGattCharacteristic(TO_APP, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        toApp.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(toApp);
        service.addCharacteristic(new BluetoothGattCharacteristic(FROM_APP,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        addDiscoverableService(service);
        new Handler(Looper.getMainLooper()).post(() -> notifyConnection(address));
    }

    @Implementation
    protected boolean requestMtu(int mtu) {
        if (toilet != null) {
            this.mtu = mtu;
        }
        return super.requestMtu(mtu);
    }

    @Implementation
    protected synchronized boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (toilet == null || !characteristic.getUuid().equals(FROM_APP)) {
            return super.writeCharacteristic(characteristic);
        }
        burst.write(characteristic.getValue(), 0, characteristic.getValue().length);
        writing++;
        boolean written;
        try {
            written = super.writeCharacteristic(characteristic);
        } finally {
            writing--;
        }
        if (writing == 0) {
            byte[] message = burst.toByteArray();
            burst.reset();
            toilet.received(message, this);
        }
        return written;
    }

    /** Notifies the app of the bytes, in chunks of the MTU's payload. */
    synchronized void send(byte[] data) {
        BluetoothGattDescriptor config = toApp.getDescriptor(CLIENT_CONFIG);
        if (!Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        for (int from = 0; from < data.length; from += mtu - 3) {
            byte[] chunk = Arrays.copyOfRange(data, from, Math.min(data.length, from + mtu - 3));
            toApp.setValue(chunk);
            getGattCallback().onCharacteristicChanged(gatt, toApp, chunk);
        }
    }
}
