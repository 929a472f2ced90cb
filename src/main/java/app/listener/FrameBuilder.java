package app.listener;

import com.elvenia.controller.ota.Crc16;

import java.nio.charset.StandardCharsets;

/**
 * YMODEM blocks for the .bin transfer to the device's IAP menu. Block 0 (header) and the closing
 * block are 133 bytes: SOH, number, its complement, 128 data bytes and the CRC-16/XMODEM of the
 * data, high byte first. Data blocks are 1029 bytes: STX, number, complement, 1024 data bytes and
 * the CRC. The last data block is padded with 0x1A.
 */
public class FrameBuilder {
    public static final byte SOH = 0x01;
    public static final byte STX = 0x02;
    public static final byte PAD = 0x1A;

    /**
     * Block 0: the file name, a NUL, the size in decimal, a NUL, then zeros.
     */
    public static byte[] buildHeaderFrame(String fileName, long size) {
        byte[] data = new byte[128];
        byte[] name = fileName.getBytes(StandardCharsets.US_ASCII);
        byte[] length = String.valueOf(size).getBytes(StandardCharsets.US_ASCII);
        int n = Math.min(name.length, data.length - 2);
        System.arraycopy(name, 0, data, 0, n);
        System.arraycopy(length, 0, data, n + 1, Math.min(length.length, data.length - n - 2));
        return block(SOH, 0, data);
    }

    /**
     * Data block blockNo (1, 2, ...), holding image bytes from (blockNo - 1) * 1024.
     */
    public static byte[] buildDataBlock(byte[] image, int blockNo) {
        byte[] data = new byte[1024];
        int offset = (blockNo - 1) * 1024;
        int n = Math.max(0, Math.min(data.length, image.length - offset));
        System.arraycopy(image, offset, data, 0, n);
        for (int i = n; i < data.length; i++) {
            data[i] = PAD;
        }
        return block(STX, blockNo, data);
    }

    /**
     * The empty block 0 that ends the batch.
     */
    public static byte[] buildEndFrame() {
        return block(SOH, 0, new byte[128]);
    }

    private static byte[] block(byte start, int blockNo, byte[] data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = start;
        frame[1] = (byte) blockNo;
        frame[2] = (byte) ~blockNo;
        System.arraycopy(data, 0, frame, 3, data.length);
        int crc = Crc16.crc16(data, data.length, 0);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        return frame;
    }
}
