package standin;

import android.bluetooth.BluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Stand-in (test side): the remote control's Telink OTA service, which takes a new program in the
 * packets the app's Telink library (otable.OtaBleConnection) writes to its characteristic:
 * start [01 FF]; data [index, 2 bytes low first][16 program bytes][CRC-16, low first] (polynomial
 * A001 reflected, start FFFF, over index and data); end [02 FF][last index][its complement].
 * Each write is answered with its GATT status: success for a start, for the data packet with the
 * next index and a matching CRC, and for an end naming the last packet taken, after which the
 * remote control runs the new program (its software code becomes the version the program holds,
 * {@link Firmware#VERSION_AT}); GATT_FAILURE for any other packet, which ends the transfer.
 */
final class TelinkOta {
    static final UUID SERVICE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
    static final UUID CHARACTERISTIC = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");

    private final ByteArrayOutputStream program = new ByteArrayOutputStream();
    /** The index the next data packet must have; -1 before a start. */
    private int next = -1;

    /** A packet the app wrote; its GATT status. */
    int received(byte[] packet, Toilet remote) {
        if (packet.length == 2 && packet[0] == 0x01 && packet[1] == (byte) 0xFF) {
            program.reset();
            next = 0;
            return BluetoothGatt.GATT_SUCCESS;
        }
        if (next >= 0 && packet.length == 20 && le16(packet, 0) == next && le16(packet, 18) == crc(packet, 18)) {
            program.write(packet, 2, 16);
            next++;
            return BluetoothGatt.GATT_SUCCESS;
        }
        if (next > 0 && packet.length == 6 && packet[0] == 0x02 && packet[1] == (byte) 0xFF
                && le16(packet, 2) == next - 1 && le16(packet, 4) == (~(next - 1) & 0xFFFF)) {
            remote.softwareCode = Firmware.version(program.toByteArray());
            next = -1;
            return BluetoothGatt.GATT_SUCCESS;
        }
        next = -1;
        return BluetoothGatt.GATT_FAILURE;
    }

    private static int le16(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8;
    }

    private static int crc(byte[] bytes, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}
