package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the toilet (test side): a BLE device plugged into Robolectric's Bluetooth shadows,
 * answering as the protocol in the app's code says (32-byte frames: 02, kind, status byte,
 * command, parameter, their sum, data, checksum = XOR of bytes 2..28 in byte 29, trailer).
 * <ul>
 * <li>{@link #inRange()} is the one entry point (launcher and tests): the phone's Bluetooth on,
 * the toilet advertising its name every second to whatever scans, and connectable: a
 * connectGatt to its address reaches it through {@link ToiletLink}.</li>
 * <li>Its state is the fields below; every reply is computed from them and from the frame it
 * answers. Activation starts "not activated" and only the app's activation command (3F/25)
 * changes it. Tests give it hardware faults through {@link #faults}; it keeps exhibit mode and
 * the lid and seat motor values the flip-mode steps change.</li>
 * <li>{@link #command} is the one place each frame is dispatched by command and parameter;
 * {@link #at} the same for the ASCII AT commands. A frame with a wrong checksum is dropped; a
 * command it has no case for is answered with the plain reply (the echo with its seat, version
 * and model bytes).</li>
 * <li>Everything the app wrote is kept in {@link #received}, in order, once answered: a test that
 * waits for a message there knows the app has handled the reply. A message the main thread
 * wrote is listed at once; its answer is taken when the main looper next runs.</li>
 * </ul>
 */
public final class Toilet {
    public static final String NAME = "ELVENIA_ONE_01";
    public static final String ADDRESS = "02:E1:7E:00:00:01";
    public static final String URINAL_NAME = "ELVENIA Urinal 01";
    public static final String URINAL_ADDRESS = "02:E1:7E:00:00:02";
    public static final String REMOTE_NAME = "ELVENIA_RC_01";
    public static final String REMOTE_ADDRESS = "02:E1:7E:00:00:03";
    /** The longest name AT+NAME takes. */
    public static final int NAME_MAX = 20;

    public final String address;
    public volatile String name;
    public String serial = "A0224061200017";
    public String softwareCode = "520000011004";
    public int softVersion = 0x14;
    public int model = 0;
    public boolean activated = false;
    /** The wave module's version, answered after the main one; null: none. */
    public String waveVersion;
    /** The main controller's program memory and bootloader, running after AT+OTA=MAIN_MCU. */
    public final Bootloader bootloader = new Bootloader(softwareCode);
    /** A urinal's program (version: BCD byte) and its loader, running after "a"; null on a toilet. */
    public final Iap iap;
    public int urinalVersion;
    /** The wave module's program and loader, running after AT+OTA=MWAVE; null: none ({@link #withWave}). */
    public Iap wave;
    /** A remote control's OTA service (its program's version is the software code); null on a toilet. */
    final TelinkOta telink;

    // The user state the status reply (30/00) reports.
    /** Spray running: 0 none, 1 wash, 2 bidet, 3 strong, 4 dryer. */
    public int spray = 0;
    public int waterTemp = 2, nozzlePosition = 2, flow = 2, seatTemp = 3, windTemp = 2, dryerPosition = 2;
    public boolean deodorant, preWetting, autoFlush, autoClose, seated;
    /** Voice recognition (2F/21 on, 2F/20 off). */
    public boolean voice;
    /** Coded as the status reply carries them (HostMessageHandler.sendAck reads them): eco 0..15,
     * night light 0..3, sensor distance and auto flip 0..7. */
    public int eco = 0, nightLight = 0, sensorDistance = 0, autoFlip = 0;

    /**
     * The one-key plans it was sent (05/06: wash, also the ONE.SET list; 05/07: bidet), by type:
     * its steps in order, each {temperature byte, wash byte, time} as the frame carries them
     * from byte 10 on; a step whose temperature byte is 0 ends the plan.
     */
    public final Map<Integer, List<int[]>> plans = new HashMap<>();

    // What the main screen's tiles, the wash, seat and flush-time screens and their dialogs set
    // (the frames FunctionCommandCtl and the wash screens build).
    /** Massage: the parameter of its own frame (15/xx), or 1 pulse, 2 shakes, 3 both from the
     * bits of a start frame's parameter. */
    public int massage = 0;
    /** Lid and seat: 0 closed, 1 lid open, 2 seat open. */
    public int lid = 0;
    /** Flushes done. */
    public int flushes = 0;
    public boolean standby, selfCleaning, seatSensor, autoSeatTemp, nozzleClean = true;
    /** The flush time as the parameter of its frame (29). */
    public int flushTime = 1;
    /** The water pressure's two six-byte tables (39/04 and 39/06). */
    public byte[] pressureA = new byte[6], pressureB = new byte[6];

    /** Hardware faults, hard states 1..5 as the self check reads them (0: none). */
    public final int[] faults = new int[5];

    /** Exhibit mode (3B/01 on, 3B/00 off). */
    public boolean exhibit;
    /** The lid and seat motors' calibrated values, as the flip-mode replies (37/xx) carry them. */
    public int coverOpen = 80, coverClose = 12, seatOpen = 85, seatClose = 15;

    /** What the app wrote, in order; a message is listed once the app has taken the answer. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Toilet(String name, String address, byte[] urinalProgram, boolean remote) {
        this.name = name;
        this.address = address;
        iap = urinalProgram == null ? null : new Iap(urinalProgram, program -> urinalVersion = program[Firmware.VERSION_AT] & 0xFF);
        telink = remote ? new TelinkOta() : null;
    }

    /** The stand-in toilet, powered and in range. */
    public static Toilet inRange() {
        return inRange(NAME, ADDRESS);
    }

    /** A device with this name and address, powered and in range. */
    public static Toilet inRange(String name, String address) {
        return inRange(new Toilet(name, address, null, false));
    }

    /** The stand-in urinal, powered and in range, its program at the given BCD version (0x25: "250"). */
    public static Toilet urinalInRange(int bcdVersion) {
        return inRange(new Toilet(URINAL_NAME, URINAL_ADDRESS, Firmware.bin(bcdVersion), false));
    }

    /**
     * The stand-in remote control, powered and in range: it answers the version query (3F/10)
     * with its program's version and takes a new program through its Telink OTA service.
     */
    public static Toilet remoteInRange(String version) {
        Toilet remote = new Toilet(REMOTE_NAME, REMOTE_ADDRESS, null, true);
        remote.softwareCode = version;
        return inRange(remote);
    }

    /** The toilet has a wave module whose program is at this version (12 characters). */
    public Toilet withWave(String version) {
        wave = new Iap(Firmware.bin(version), program -> waveVersion = Firmware.version(program));
        return this;
    }

    private static Toilet inRange(Toilet toilet) {
        Phone.bluetooth(true);
        String address = toilet.address;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(gatt -> ((ToiletLink) Shadow.extract(gatt)).answer(toilet, address));
        toilet.advertise();
        return toilet;
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            byte[] text = name.getBytes(StandardCharsets.UTF_8);
            byte[] data = new byte[5 + text.length];
            data[0] = 2;
            data[1] = 0x01;
            data[2] = 0x06;
            data[3] = (byte) (text.length + 1);
            data[4] = 0x09;
            System.arraycopy(text, 0, data, 5, text.length);
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(data), -55, SystemClock.elapsedRealtimeNanos());
            ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
            for (ScanCallback callback : shadow.getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        handler.postDelayed(this::advertise, 1000);
    }

    /** Whether the app's frame with this command and parameter has been answered. */
    public boolean answered(int cmd, int param) {
        for (byte[] message : received) {
            if (message.length == 32 && message[0] == 2 && (message[3] & 0xFF) == cmd && (message[4] & 0xFF) == param) {
                return true;
            }
        }
        return false;
    }

    /** A message the app wrote; the link hands the answer to the app before this returns. */
    synchronized void received(byte[] message, ToiletLink link) {
        try {
            String text = new String(message, StandardCharsets.US_ASCII);
            if (text.startsWith("AT+")) {
                at(text, link);
            } else if (bootloader.running) {
                bootloader.received(message, this, link);
            } else if (wave != null && wave.running) {
                wave.received(message, link);
            } else if (iap != null && (iap.running || text.equals("a"))) {
                if (iap.running) {
                    iap.received(message, link);
                } else {
                    iap.start(link);
                }
            } else if (message.length == 32 && message[0] == 2 && message[29] == checksum(message)) {
                if (iap != null && message[1] == (byte) 0x9B) {
                    urinal(message, link);
                } else {
                    command(message[3] & 0xFF, message[4] & 0xFF, message, link);
                }
            }
        } finally {
            link.then(() -> received.add(message));
        }
    }

    private void command(int cmd, int param, byte[] frame, ToiletLink link) {
        byte[] reply = reply(frame);
        switch (cmd << 8 | param) {
            case 0x3000:
                status(reply);
                link.send(seal(reply));
                link.send(hardware(frame));
                return;
            case 0x3F10:
                ascii(reply, 10, softwareCode, 12);
                if (waveVersion != null) {
                    // the wave module is module 2 of the answer
                    link.send(seal(reply));
                    reply = reply(frame);
                    reply[8] = 2;
                    ascii(reply, 10, waveVersion, 12);
                }
                break;
            case 0x3F12:
                ascii(reply, 10, serial, 19);
                break;
            case 0x3F25:
                activated = true;
                // fall through: the reply tells the new state
            case 0x3F24:
                reply[22] = (byte) (activated ? 0x00 : 0x55);
                break;
            case 0x0506:
            case 0x0507:
                List<int[]> plan = new ArrayList<>();
                for (int at = 10; at + 2 <= 28 && frame[at] != 0; at += 3) {
                    plan.add(new int[]{frame[at] & 0xFF, frame[at + 1] & 0xFF, frame[at + 2] & 0xFF});
                }
                plans.put(param, plan);
                break;
            case 0x0000:
            case 0x1000:
                // A setting packet (02 9B) carries 10/00 too, and stops nothing.
                if (frame[1] == 0x0A) {
                    spray = 0;
                }
                break;
            case 0x0700:
            case 0x0701:
            case 0x0702:
                lid = param;
                break;
            case 0x0900:
            case 0x0901:
            case 0x0902:
                flushes++;
                break;
            case 0x0510:
            case 0x0511:
                autoSeatTemp = param == 0x11;
                break;
            case 0x1900:
            case 0x1901:
                autoFlush = param == 1;
                break;
            case 0x1904:
            case 0x1905:
                seatSensor = param == 5;
                break;
            case 0x2001:
                standby = true;
                break;
            case 0x2700:
            case 0x2701:
                autoClose = param == 1;
                break;
            case 0x2A01:
            case 0x2A02:
                selfCleaning = param == 2;
                break;
            case 0x4A00:
            case 0x4A01:
                deodorant = param == 1;
                break;
            case 0x5A00:
            case 0x5A01:
            case 0x5A02:
                nightLight = param;
                break;
            case 0x2F20:
            case 0x2F21:
                voice = param == 0x21;
                break;
            case 0xBA00:
            case 0xBA01:
                nozzleClean = param == 1;
                break;
            case 0x3B00:
            case 0x3B01:
                exhibit = param == 1;
                break;
            case 0x370B: case 0x370C: case 0x3711: case 0x370E: case 0x370F: case 0x3710: case 0x3712:
                // flip mode's motor steps: lid open +/-, lid close +/-, seat open +/-, seat close -
                coverOpen += param == 0x0B ? 1 : param == 0x0C ? -1 : 0;
                coverClose += param == 0x11 ? 1 : param == 0x0E ? -1 : 0;
                seatOpen += param == 0x0F ? 1 : param == 0x10 ? -1 : 0;
                seatClose -= param == 0x12 ? 1 : 0;
                reply[22] = (byte) coverOpen;
                reply[23] = (byte) coverClose;
                reply[24] = (byte) seatOpen;
                reply[25] = (byte) seatClose;
                break;
            default:
                value(cmd, param, frame);
                break;
        }
        link.send(seal(reply));
    }

    /** The commands whose parameter is the value they set, and the spray's start frame. */
    private void value(int cmd, int param, byte[] frame) {
        if (cmd >= 0x01 && cmd <= 0x53 && (cmd & 0x0F) >= 1 && (cmd & 0x0F) <= 3) {
            // A spray starts: mode and water temperature, then flow, position and massage bits.
            spray = cmd & 0x0F;
            waterTemp = cmd >> 4;
            flow = (param >> 4) & 0x07;
            nozzlePosition = param & 0x07;
            massage = (param >> 3 & 1) | (param >> 7 & 1) << 1;
            return;
        }
        switch (cmd) {
            case 0x04:
                // The dryer starts: nozzle position in the high nibble, air temperature in the low.
                spray = 4;
                dryerPosition = param >> 4;
                windTemp = param & 0x0F;
                break;
            case 0x06:
                windTemp = param;
                break;
            case 0x15:
                massage = param;
                break;
            case 0x16:
                waterTemp = param;
                break;
            case 0x26:
                seatTemp = param;
                break;
            case 0x29:
                flushTime = param;
                break;
            case 0x36:
                nozzlePosition = param;
                break;
            case 0x39:
                System.arraycopy(frame, 22, param == 0x04 ? pressureA : pressureB, 0, 6);
                break;
            case 0x46:
                flow = param;
                break;
            case 0x56:
                dryerPosition = param;
                break;
            case 0x77:
                autoFlip = param;
                break;
            case 0x8A:
                eco = param;
                break;
            default:
                break;
        }
    }

    private void at(String text, ToiletLink link) {
        if (text.startsWith("AT+NAME=")) {
            String value = text.substring("AT+NAME=".length());
            if (value.length() < 2 || !value.startsWith("\"") || !value.endsWith("\"")
                    || value.indexOf('"', 1) != value.length() - 1) {
                link.send("SYNTAX ERR".getBytes(StandardCharsets.US_ASCII));
            } else if (value.length() == 2 || value.length() - 2 > NAME_MAX) {
                link.send("LENGTH ERR".getBytes(StandardCharsets.US_ASCII));
            } else {
                name = value.substring(1, value.length() - 1);
                link.send(("BLE_NAME=" + name).getBytes(StandardCharsets.US_ASCII));
            }
        } else if (text.startsWith("AT+RF=")) {
            link.send("OK".getBytes(StandardCharsets.US_ASCII));
        } else if (text.equals("AT+OTA=MAIN_MCU")) {
            // The module hands the line to the controller's loader and says nothing itself.
            if (iap != null) {
                iap.start(link);
            } else {
                bootloader.running = true;
            }
        } else if (text.equals("AT+OTA=MWAVE") && wave != null) {
            wave.start(link);
        }
    }

    /** A urinal's status reply to 9B/11: kind 9F, its program's version (BCD) in byte 28. */
    private void urinal(byte[] frame, ToiletLink link) {
        if (frame[3] == 0x11) {
            byte[] reply = reply(frame);
            reply[1] = (byte) 0x9F;
            reply[20] = 0;
            reply[26] = 0;
            reply[27] = 0;
            reply[28] = (byte) urinalVersion;
            reply[30] = 0x0B;
            link.send(seal(reply));
        }
    }

    /** The reply every frame gets: its command echoed, with the seat, version and model bytes. */
    private byte[] reply(byte[] frame) {
        byte[] reply = new byte[32];
        reply[0] = 0x02;
        reply[1] = 0x0E;
        reply[2] = frame[2];
        reply[3] = frame[3];
        reply[4] = frame[4];
        reply[5] = (byte) (frame[3] + frame[4]);
        reply[20] = (byte) (seated ? 1 : 0);
        reply[26] = (byte) softVersion;
        reply[27] = (byte) model;
        reply[30] = 0x0F;
        reply[31] = 0x04;
        return reply;
    }

    private void status(byte[] reply) {
        reply[10] = (byte) spray;
        reply[11] = (byte) (waterTemp << 4 | nozzlePosition);
        reply[12] = (byte) (flow << 4 | seatTemp);
        reply[13] = (byte) (windTemp << 4 | dryerPosition);
        reply[14] = (byte) ((deodorant ? 0x40 : 0) | (preWetting ? 0x04 : 0) | (autoFlush ? 0x01 : 0));
        reply[15] = (byte) (eco << 4 | nightLight << 2);
        reply[16] = (byte) (sensorDistance << 5 | autoFlip << 2 | (autoClose ? 1 : 0));
    }

    /** The hardware-state frame that follows the status reply: 02 0F, kind 01, faults in 17..21. */
    private byte[] hardware(byte[] frame) {
        byte[] reply = new byte[32];
        reply[0] = 0x02;
        reply[1] = 0x0F;
        reply[2] = frame[2];
        reply[3] = 0x01;
        reply[5] = 0x01;
        reply[21] = (byte) faults[0];
        reply[20] = (byte) faults[1];
        reply[19] = (byte) faults[2];
        reply[17] = (byte) faults[3];
        reply[18] = (byte) faults[4];
        reply[30] = 0x0F;
        reply[31] = 0x04;
        return seal(reply);
    }

    private static void ascii(byte[] reply, int at, String text, int size) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, reply, at, Math.min(size, bytes.length));
    }

    private static byte checksum(byte[] frame) {
        int x = 0;
        for (int i = 2; i <= 28; i++) {
            x ^= frame[i];
        }
        return (byte) x;
    }

    private static byte[] seal(byte[] frame) {
        frame[29] = checksum(frame);
        return frame;
    }
}
