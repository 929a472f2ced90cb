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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ble.BleUuids;

/**
 * Stand-in (test side): the radio link between the app's BluetoothGatt and the stand-in
 * {@link Toilet}. Registered for every test in src/test/resources/robolectric.properties; a
 * BluetoothGatt no toilet answered behaves as Robolectric's own shadow.
 * <ul>
 * <li>It offers the toilet's one GATT service (BleUuids entry 1: FFF0, FFF1 notifying the app
 * with its client configuration descriptor, FFF2 written by the app) and reports the connection
 * on the main looper, as the system reports it after connectGatt returns. A remote control also
 * offers its Telink OTA service ({@link TelinkOta}), which answers each write with its status.</li>
 * <li>The app writes a long message as a burst of chunks, each queued from the previous chunk's
 * write callback: the toilet gets the whole burst once the app stops writing (the line goes
 * idle). Only the last chunk of a message is shorter than the least payload (20 bytes), so a
 * write queued from the callback of a shorter one starts the next message.</li>
 * <li>The toilet's replies go to the app as notifications on FFF1, once the app enabled them,
 * cut to the payload the link's MTU allows (23 until the app asks for more). They reach the app
 * in order on the link's own thread, as the system's Bluetooth thread reports them, once the
 * main thread has done what it was doing when the toilet sent them (a radio round trip takes
 * longer than a screen's step). Answers to a write from the main thread are taken while the
 * main thread waits, at its next idle.</li>
 * </ul>
 */
@Implements(BluetoothGatt.class)
public class ToiletLink extends ShadowBluetoothGatt {
    static final UUID SERVICE = UUID.fromString(BleUuids.serviceUuids[1]);
    static final UUID TO_APP = UUID.fromString(BleUuids.notifyUuids[1]);
    static final UUID FROM_APP = UUID.fromString(BleUuids.writeUuids[1]);
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @RealObject
    private BluetoothGatt gatt;
    private Toilet toilet;
    private BluetoothGattCharacteristic toApp;
    private int mtu = 23;
    private int writing;
    private int lastWrite;
    private final List<byte[]> batch = new ArrayList<>();
    private final ExecutorService radio = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "ToiletLink");
        thread.setDaemon(true);
        return thread;
    });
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
        if (toilet.telink != null) {
            BluetoothGattService ota = new BluetoothGattService(TelinkOta.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ota.addCharacteristic(new BluetoothGattCharacteristic(TelinkOta.CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            addDiscoverableService(ota);
        }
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
        if (toilet != null && toilet.telink != null && characteristic.getUuid().equals(TelinkOta.CHARACTERISTIC)) {
            int status = toilet.telink.received(characteristic.getValue(), toilet);
            getGattCallback().onCharacteristicWrite(gatt, characteristic, status);
            return true;
        }
        if (toilet == null || !characteristic.getUuid().equals(FROM_APP)) {
            return super.writeCharacteristic(characteristic);
        }
        if (writing > 0 && lastWrite < 20) {
            byte[] message = burst.toByteArray();
            burst.reset();
            toilet.received(message, this);
        }
        lastWrite = characteristic.getValue().length;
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

    /** Notifies the app of the bytes, in chunks of the MTU's payload, with the batch {@link #then} ends. */
    synchronized void send(byte[] data) {
        BluetoothGattDescriptor config = toApp.getDescriptor(CLIENT_CONFIG);
        if (Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            batch.add(data);
        }
    }

    /**
     * The answers sent since the last batch reach the app, on the link's thread, once the main
     * thread has finished the step it was in; then the step given runs. A batch answering a write
     * the main thread made runs the step at once and the main thread, at its next idle, waits
     * for the answers (so a test that lets the looper run after a tap sees them taken).
     */
    synchronized void then(Runnable step) {
        boolean fromMain = Looper.myLooper() == Looper.getMainLooper();
        if (fromMain) {
            step.run();
        }
        List<byte[]> answers = new ArrayList<>(batch);
        batch.clear();
        int payload = mtu - 3;
        CountDownLatch mainStepDone = new CountDownLatch(1);
        CountDownLatch delivered = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            mainStepDone.countDown();
            if (fromMain) {
                await(delivered);
            }
        });
        radio.execute(() -> {
            if (await(mainStepDone)) {
                for (byte[] data : answers) {
                    for (int from = 0; from < data.length; from += payload) {
                        byte[] chunk = Arrays.copyOfRange(data, from, Math.min(data.length, from + payload));
                        toApp.setValue(chunk);
                        getGattCallback().onCharacteristicChanged(gatt, toApp, chunk);
                    }
                }
            }
            if (!fromMain) {
                step.run();
            }
            delivered.countDown();
        });
    }

    private static boolean await(CountDownLatch latch) {
        try {
            return latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
