package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in (test side): the firmware files the maker's server holds for the tests, and the
 * program layout the stand-in devices read their version from. A program is a few bytes: its
 * reset vector at 0x0000 and its version at {@link #VERSION_AT} (the toilet's 12-character code
 * in ASCII, the urinal's one BCD byte).
 * <ul>
 * <li>{@link #hex}: the toilet's program as an Intel HEX file (extended address, data and
 * end-of-file records), flashed through the toilet's bootloader.</li>
 * <li>{@link #bin}: the urinal's or a module's program as a raw .bin file of {@link #BIN_SIZE}
 * bytes, sent by YMODEM (urinal, wave module) or Telink OTA (remote control).</li>
 * </ul>
 */
public final class Firmware {
    /** Where a program keeps its version. */
    public static final int VERSION_AT = 0x100;
    /** The size of a .bin program: two YMODEM data blocks. */
    public static final int BIN_SIZE = 1100;
    /** The program's reset vector (a jump to its start). */
    static final byte[] VECTOR = {(byte) 0xEF, 0x00, (byte) 0xF0, 0x01};

    private Firmware() {
    }

    /** The toilet program of this version (12 characters) as an Intel HEX file. */
    public static byte[] hex(String version) {
        StringBuilder text = new StringBuilder();
        record(text, 0, 0x04, new byte[]{0, 0});
        record(text, 0, 0x00, VECTOR);
        record(text, VERSION_AT, 0x00, version.getBytes(StandardCharsets.US_ASCII));
        record(text, 0, 0x01, new byte[0]);
        return text.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The same program addressed by extended segment address records (type 02). */
    public static byte[] segmentedHex(String version) {
        StringBuilder text = new StringBuilder();
        record(text, 0, 0x02, new byte[]{0, 0});
        record(text, 0, 0x00, VECTOR);
        record(text, 0, 0x02, new byte[]{0, VERSION_AT >> 4});
        record(text, 0, 0x00, version.getBytes(StandardCharsets.US_ASCII));
        record(text, 0, 0x01, new byte[0]);
        return text.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The urinal program of this BCD version (0x26 is "260") as a .bin file. */
    public static byte[] bin(int bcd) {
        return bin(new byte[]{(byte) bcd});
    }

    /** A module's program of this version (12 characters, in ASCII) as a .bin file. */
    public static byte[] bin(String version) {
        return bin(version.getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] bin(byte[] version) {
        byte[] program = new byte[BIN_SIZE];
        for (int i = 0; i < program.length; i++) {
            program[i] = (byte) (i * 7);
        }
        System.arraycopy(VECTOR, 0, program, 0, VECTOR.length);
        System.arraycopy(version, 0, program, VERSION_AT, version.length);
        return program;
    }

    /** The 12-character version a toilet's or module's program holds. */
    static String version(byte[] program) {
        return new String(program, VERSION_AT, 12, StandardCharsets.US_ASCII);
    }

    /** The program memory a HEX file fills, the rest erased (0xFF). */
    static byte[] load(byte[] hexFile, int size) {
        byte[] memory = new byte[size];
        Arrays.fill(memory, (byte) 0xFF);
        int high = 0;
        for (String line : new String(hexFile, StandardCharsets.US_ASCII).split("\r?\n")) {
            byte[] record = parseHex(line.substring(1));
            int address = high + ((record[1] & 0xFF) << 8 | (record[2] & 0xFF));
            if (record[3] == 0x04) {
                high = ((record[4] & 0xFF) << 8 | (record[5] & 0xFF)) << 16;
            } else if (record[3] == 0x00) {
                System.arraycopy(record, 4, memory, address, record[0] & 0xFF);
            }
        }
        return memory;
    }

    private static void record(StringBuilder text, int address, int type, byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(data.length);
        bytes.write(address >> 8);
        bytes.write(address);
        bytes.write(type);
        bytes.write(data, 0, data.length);
        int sum = 0;
        for (byte b : bytes.toByteArray()) {
            sum += b & 0xFF;
        }
        bytes.write(-sum);
        text.append(':');
        for (byte b : bytes.toByteArray()) {
            text.append(String.format("%02X", b & 0xFF));
        }
        text.append("\r\n");
    }

    private static byte[] parseHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
