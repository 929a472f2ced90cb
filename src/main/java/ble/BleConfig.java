/*
 * Keeps the settings and progress counters as public static fields of an abstract class, so every
 * part of the program that reads or writes them shares one set of values, and a change made by one
 * caller is seen by all the others.
 */
package ble;

import com.elvenia.controller.ota.FrameInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BleConfig {
    public static int flashSize = 128 * 1024;
    public static String deviceName = null;
    /**
     * Both span lists start empty and are single shared instances, so any entries added to them
     * stay until some code removes them.
     */
    public static List<FrameInfo> writeSpans = new ArrayList<>();
    public static List<FrameInfo> eraseSpans = new ArrayList<>();
    public static int eraseBlockSize = 128;
    public static int writeBlockSize = 128;
    public static int writeSpanBlocks = 20;
    public static int eraseSpanBlocks = 20;
    public static int crcFrameBlocks = 20;
    public static int protocolVersion = 1;
    public static int headerSize = 64;
    public static String bootloaderResetAddr = "81EFFEF0";
    public static int bootloaderSize = 768;
    public static int eraseBlockCount = 1018;
    public static int eraseSpanIndex = 0;
    public static int writeSpanIndex = 0;
    public static int crcFrameCount = 0;
    public static int dropCount = 0;
    public static String firmwarePath = null;
    public static String lastAddress = null;
    /**
     * Only the array reference is final; any code can still change its eight bytes.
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
