package standin;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in (test side): the toilet's main controller while its bootloader runs, and the program
 * memory it writes. The geometry is the chip's (the app reads the same from
 * assets/deviceInfo.json): {@link #FLASH_SIZE} bytes, the bootloader in the top
 * {@link #BOOT_SIZE}, erased and written in blocks of {@link #BLOCK}.
 * <p>
 * Each frame is 0F, the payload and its CRC-16/XMODEM (low byte first) with every 05, 04 and 0F
 * byte preceded by 05, then 04; repeated leading 0F bytes are allowed. A lone 0F is answered
 * with 0F. Commands (first payload byte):
 * <ul>
 * <li>00 bootloader info: its size, version 1.0 and start address;</li>
 * <li>01 read: address (3 bytes, low first), 0, length (2 bytes): the bytes read (the device ID
 * above the program memory);</li>
 * <li>02 CRCs: address, 0, block count (2 bytes): one CRC per erase block, each started from
 * the previous block's CRC (0 for the first); the answer is 0F, the escaped CRCs, 04;</li>
 * <li>03 erase: the address of the range's last byte, 0, block count; answered with the frame of
 * [03];</li>
 * <li>04 write: address, 0, block count, the data; answered with the frame of [04], or with
 * the frame of [87] when the range is not blank (a block that did not erase) or reaches the
 * bootloader;</li>
 * <li>08 run the program: the bootloader ends and the toilet's software code becomes the
 * version the program holds (no answer).</li>
 * </ul>
 * A frame whose CRC does not match is not answered.
 */
public final class Bootloader {
    public static final int FLASH_SIZE = 131072;
    public static final int BOOT_SIZE = 768;
    public static final int BLOCK = 128;
    /** The program memory's end: the bootloader starts here. */
    public static final int APP_END = FLASH_SIZE - BOOT_SIZE;
    /** The jump to the bootloader that the first four bytes of program memory hold. */
    static final byte[] RESET = {(byte) 0x81, (byte) 0xEF, (byte) 0xFE, (byte) 0xF0};
    static final byte[] DEVICE_ID = {0x60, 0x1A};
    static final byte FAILED = (byte) 0x87;

    public final byte[] flash;
    /** An erase block that no longer erases (worn out), or -1. */
    public int wornBlock = -1;
    /** The bootloader runs instead of the program. */
    boolean running;

    Bootloader(String softwareCode) {
        // The program memory as this bootloader left it when it flashed the current program.
        flash = Firmware.load(Firmware.hex(softwareCode), FLASH_SIZE);
        System.arraycopy(flash, 0, flash, APP_END - 4, 4);
        System.arraycopy(RESET, 0, flash, 0, 4);
    }

    /** A message the app wrote while the bootloader runs. */
    void received(byte[] message, Toilet toilet, ToiletLink link) {
        int at = 0;
        while (at < message.length && message[at] == 0x0F) {
            at++;
        }
        if (at == message.length) {
            link.send(new byte[]{0x0F});
            return;
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (; at < message.length && message[at] != 0x04; at++) {
            if (message[at] == 0x05 && at + 1 < message.length) {
                at++;
            }
            payload.write(message[at]);
        }
        byte[] bytes = payload.toByteArray();
        int n = bytes.length - 2;
        if (n < 1 || crc(bytes, 0, n, 0) != ((bytes[n] & 0xFF) | (bytes[n + 1] & 0xFF) << 8)) {
            return;
        }
        byte[] fields = Arrays.copyOf(bytes, Math.max(bytes.length, 7));
        int address = (fields[1] & 0xFF) | (fields[2] & 0xFF) << 8 | (fields[3] & 0xFF) << 16;
        int count = (fields[5] & 0xFF) | (fields[6] & 0xFF) << 8;
        switch (bytes[0]) {
            case 0x00:
                link.send(frame(new byte[]{0x00, (byte) BOOT_SIZE, (byte) (BOOT_SIZE >> 8), 1, 0,
                        (byte) APP_END, (byte) (APP_END >> 8), (byte) (APP_END >> 16)}));
                break;
            case 0x01:
                link.send(frame(concat(new byte[]{0x01}, read(address, count))));
                break;
            case 0x02:
                link.send(crcs(address, count));
                break;
            case 0x03:
                erase(address + 1 - BLOCK * (bytes[5] & 0xFF), bytes[5] & 0xFF);
                link.send(frame(new byte[]{0x03}));
                break;
            case 0x04:
                link.send(frame(new byte[]{write(address, Arrays.copyOfRange(bytes, 6, n)) ? 0x04 : FAILED}));
                break;
            case 0x08:
                toilet.softwareCode = Firmware.version(flash);
                running = false;
                break;
            default:
                break;
        }
    }

    private byte[] read(int address, int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            int at = address + i;
            data[i] = at < FLASH_SIZE ? flash[at] : DEVICE_ID[(at - (0x400000 - DEVICE_ID.length)) & 1];
        }
        return data;
    }

    private byte[] crcs(int address, int blocks) {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(0x0F);
        int crc = 0;
        for (int i = 0; i < blocks; i++) {
            crc = crc(flash, address + i * BLOCK, BLOCK, crc);
            escape(answer, crc);
            escape(answer, crc >> 8);
        }
        answer.write(0x04);
        return answer.toByteArray();
    }

    private void erase(int start, int blocks) {
        for (int block = start / BLOCK; block < start / BLOCK + blocks; block++) {
            if (block != wornBlock && (block + 1) * BLOCK <= APP_END) {
                Arrays.fill(flash, block * BLOCK, (block + 1) * BLOCK, (byte) 0xFF);
            }
        }
    }

    private boolean write(int address, byte[] data) {
        if (address + data.length > APP_END) {
            return false;
        }
        for (int i = 0; i < data.length; i++) {
            if (flash[address + i] != (byte) 0xFF) {
                return false;
            }
        }
        System.arraycopy(data, 0, flash, address, data.length);
        return true;
    }

    /** 0F, the payload and its CRC escaped, 04. */
    static byte[] frame(byte[] payload) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x0F);
        for (byte b : payload) {
            escape(frame, b);
        }
        int crc = crc(payload, 0, payload.length, 0);
        escape(frame, crc);
        escape(frame, crc >> 8);
        frame.write(0x04);
        return frame.toByteArray();
    }

    private static void escape(ByteArrayOutputStream out, int b) {
        b &= 0xFF;
        if (b == 0x05 || b == 0x04 || b == 0x0F) {
            out.write(0x05);
        }
        out.write(b);
    }

    /** CRC-16/XMODEM (polynomial 1021) of the bytes, from the given start value. */
    static int crc(byte[] bytes, int from, int length, int crc) {
        for (int i = from; i < from + length; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
