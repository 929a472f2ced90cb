package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Stand-in (test side): a program and its in-application loader, a text menu that takes a new
 * program by YMODEM: the urinal's, and the toilet's wave module's. While it runs, every message
 * the app writes comes here:
 * <ul>
 * <li>in the menu: "1" waits for a file, "3" runs the program (the device's version becomes the
 * one the program holds, at {@link Firmware#VERSION_AT}), "a" prints the menu again;</li>
 * <li>waiting for a file: block 0 (SOH, 128 bytes: name, NUL, size in decimal) is answered with
 * ACK and 'C'; then each data block (STX, 1024 bytes, or SOH, 128) with the next number and a
 * matching CRC-16/XMODEM (high byte first) with ACK, any other with NAK; EOT with ACK and 'C';
 * the empty block 0 that ends the batch keeps the file, cut to its size, as the program, and is
 * answered with ACK and the completion text; "a" aborts to the menu.</li>
 * </ul>
 */
public final class Iap {
    static final byte STX = 0x02, EOT = 0x04, ACK = 0x06, NAK = 0x15, C = 'C';
    static final String MENU = "\r\n=== Main Menu ===\r\n Download image to the internal Flash ---- 1\r\n"
            + " Execute the loaded application ---- 3\r\n";

    /** The program in flash. */
    public byte[] program;
    /** What running a program does to its device. */
    private final Consumer<byte[]> runs;
    boolean running;
    private boolean receiving;
    private String fileName;
    private int size = -1;
    private int next;
    private final ByteArrayOutputStream file = new ByteArrayOutputStream();

    Iap(byte[] program, Consumer<byte[]> runs) {
        this.program = program;
        this.runs = runs;
        runs.accept(program);
    }

    /** The loader starts (its menu). */
    void start(ToiletLink link) {
        running = true;
        receiving = false;
        link.send(MENU.getBytes(StandardCharsets.US_ASCII));
    }

    void received(byte[] message, ToiletLink link) {
        String key = new String(message, StandardCharsets.US_ASCII);
        if (key.equals("a")) {
            start(link);
        } else if (!receiving && key.equals("1")) {
            receiving = true;
            size = -1;
            link.send("Waiting for the file to be sent ... (press 'a' to abort)\r\n".getBytes(StandardCharsets.US_ASCII));
        } else if (!receiving && key.equals("3")) {
            running = false;
            runs.accept(program);
        } else if (receiving && message.length == 1 && message[0] == EOT) {
            link.send(new byte[]{ACK, C});
        } else if (receiving) {
            block(message, link);
        }
    }

    private void block(byte[] block, ToiletLink link) {
        int length = block.length > 0 && block[0] == STX ? 1024 : 128;
        if (block.length != length + 5 || (block[1] ^ block[2]) != -1
                || Bootloader.crc(block, 3, length, 0) != ((block[length + 3] & 0xFF) << 8 | (block[length + 4] & 0xFF))) {
            link.send(new byte[]{NAK});
            return;
        }
        byte[] data = Arrays.copyOfRange(block, 3, 3 + length);
        int number = block[1] & 0xFF;
        if (number == 0 && size < 0) {
            String[] header = new String(data, StandardCharsets.US_ASCII).split("\0");
            fileName = header[0];
            size = Integer.parseInt(header[1]);
            file.reset();
            next = 1;
            link.send(new byte[]{ACK, C});
        } else if (number == 0 && data[0] == 0) {
            program = Arrays.copyOf(file.toByteArray(), size);
            receiving = false;
            link.send(("\u0006\r\n\n\r Programming Completed Successfully!\r\n Name: " + fileName
                    + "\r\n Size: " + size + " Bytes\r\n").getBytes(StandardCharsets.US_ASCII));
        } else if (number == (next & 0xFF)) {
            file.write(data, 0, data.length);
            next++;
            link.send(new byte[]{ACK});
        } else {
            link.send(new byte[]{NAK});
        }
    }
}
