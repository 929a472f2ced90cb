package ble;

import com.elvenia.controller.ota.FrameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide mutable settings and counters. Nothing here is synchronized, so access from several
 * threads needs outside coordination.
 */
public abstract class BleConfig {
    /**
     * 128 * 1024 = 131072 bytes.
     */
    public static int bufferSize = 128 * 1024;
    public static String deviceName = null;
    public static List<FrameInfo> pendingList = new ArrayList<>();
    public static List<FrameInfo> completedList = new ArrayList<>();
    public static int chunkSize = 128;
    public static int windowSize = 128;
    public static int retryCount = 20;
    public static int retryDelay = 20;
    public static int maxRetries = 20;
    public static int protocolVersion = 1;
    public static int headerSize = 64;
    public static String defaultKey = "81EFFEF0";
    public static int frameSize = 768;
    public static int maxFrameSize = 1018;
    public static int errorCount = 0;
    public static int resendCount = 0;
    public static int ackCount = 0;
    public static int dropCount = 0;
    public static String lastError = null;
    public static String lastAddress = null;
    /**
     * -127 is the signed form of 0x81. The other entries fit a byte as written.
     */
    public static final byte[] headerFlags = new byte[]{
            15,
            15,
            15,
            15,
            8,
            8,
            -127,
            4
    };
}
