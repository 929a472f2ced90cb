/*
 * connect must come before startOta: the request waits in pendingRequest until service discovery
 * succeeds, then begin builds every packet up front and sends only the first one. Each successful
 * onCharacteristicWrite advances sent and writes the next packet, so one write is in flight at a
 * time. Progress is reported only when its percentage changes, and a disconnect while running
 * reports FAILURE.
 */
package otable;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import otamodel.OtaRequest;
import otamodel.OtaState;

/**
 * Stand-in for the Telink BLE OTA library's connection (the library is not served by the package
 * registry). It opens its own GATT connection and writes the image to the request's
 * characteristic, one packet after each write callback, in the Telink OTA packet layout:
 * start [01 FF]; data [index LE16][16 image bytes, the last packet padded with FF][CRC-16 LE]
 * (CRC poly 0xA001 reflected, init 0xFFFF, over index and data); end [02 FF][last index LE16]
 * [its complement LE16]. Progress goes 0-100; the state is STARTED, then SUCCESS after the end
 * packet, FAILURE if the link or a write fails, STOPPED on stopOta.
 */
@SuppressLint("MissingPermission")
public class OtaBleConnection {

    public interface OtaConnectionListener {
        void onProgress(int progress);

        void onConnectionStateChange(OtaBleConnection connection, int state);

        void onOtaStateChanged(OtaBleConnection connection, OtaState state);
    }

    private final Context context;
    private OtaConnectionListener listener;
    private BluetoothGatt gatt;
    private boolean servicesReady = false;
    private OtaRequest pendingRequest;
    private BluetoothGattCharacteristic otaCharacteristic;
    private final List<byte[]> packets = new ArrayList<>();
    private int sent = 0;
    private int lastProgress = -1;
    private boolean running = false;

    public OtaBleConnection(Context context) {
        this.context = context;
    }

    public void setListener(OtaConnectionListener listener) {
        this.listener = listener;
    }

    public void connect(BluetoothDevice device) {
        servicesReady = false;
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /** Starts at once if the services are known, else as soon as they are discovered. */
    public void startOta(OtaRequest request) {
        pendingRequest = request;
        if (servicesReady) {
            begin();
        }
    }

    public void stopOta(boolean disconnect) {
        pendingRequest = null;
        if (running) {
            running = false;
            notifyState(OtaState.STOPPED);
        }
        if (disconnect && gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void begin() {
        OtaRequest request = pendingRequest;
        pendingRequest = null;
        if (request == null || gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(request.getServiceUuid());
        otaCharacteristic = service == null ? null : service.getCharacteristic(request.getCharacteristicUuid());
        if (otaCharacteristic == null || request.getData() == null) {
            notifyState(OtaState.FAILURE);
            return;
        }
        buildPackets(request.getData());
        sent = 0;
        lastProgress = -1;
        running = true;
        notifyState(OtaState.STARTED);
        writeNext();
    }

    private void buildPackets(byte[] image) {
        packets.clear();
        packets.add(new byte[]{0x01, (byte) 0xFF});
        int count = (image.length + 15) / 16;
        for (int index = 0; index < count; index++) {
            byte[] packet = new byte[20];
            packet[0] = (byte) index;
            packet[1] = (byte) (index >> 8);
            for (int i = 0; i < 16; i++) {
                int pos = index * 16 + i;
                packet[2 + i] = pos < image.length ? image[pos] : (byte) 0xFF;
            }
            int crc = crc16(packet, 18);
            packet[18] = (byte) crc;
            packet[19] = (byte) (crc >> 8);
            packets.add(packet);
        }
        int last = count - 1;
        packets.add(new byte[]{0x02, (byte) 0xFF, (byte) last, (byte) (last >> 8),
                (byte) ~last, (byte) (~last >> 8)});
    }

    private static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc & 0xFFFF;
    }

    private void writeNext() {
        if (!running || gatt == null) {
            return;
        }
        if (sent >= packets.size()) {
            running = false;
            notifyProgress(100);
            notifyState(OtaState.SUCCESS);
            return;
        }
        otaCharacteristic.setValue(packets.get(sent));
        if (!gatt.writeCharacteristic(otaCharacteristic)) {
            running = false;
            notifyState(OtaState.FAILURE);
        }
    }

    private void notifyProgress(int progress) {
        if (progress != lastProgress) {
            lastProgress = progress;
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    }

    private void notifyState(OtaState state) {
        if (listener != null) {
            listener.onOtaStateChanged(this, state);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                servicesReady = false;
                if (running) {
                    running = false;
                    notifyState(OtaState.FAILURE);
                }
            }
            if (listener != null) {
                listener.onConnectionStateChange(OtaBleConnection.this, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            servicesReady = status == BluetoothGatt.GATT_SUCCESS;
            if (servicesReady && pendingRequest != null) {
                begin();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (!running) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                running = false;
                notifyState(OtaState.FAILURE);
                return;
            }
            sent++;
            notifyProgress(sent * 100 / packets.size());
            writeNext();
        }
    };
}
