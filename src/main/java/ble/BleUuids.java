/*
 * Holds lookup tables and tunable values as static fields of an abstract class. The existing
 * comment ties the three UUID arrays together, so one index picks a service together with the
 * matching notify and write entries. iconIdsA, iconIdsB and labelIds each hold 32 entries;
 * iconIdsA and iconIdsB agree at 22 positions and differ at 10, and each repeats its 14th and 15th
 * entries at positions 31 and 32. colorIds holds only six entries, so an index that is valid for
 * the 32-entry arrays but above 5 overflows it.
 */
package ble;

public abstract class BleUuids {
    /**
     * In each of the three UUID arrays, entries 1, 3 and 4 are 16-bit UUIDs expanded with the
     * Bluetooth base UUID (0000xxxx-0000-1000-8000-00805F9B34FB), and entries 0 and 2 are full
     * 128-bit values.
     */
    public static final String[] serviceUuids = {
            "49535343-FE7D-4AE5-8FA9-9FAFD205E455",
            "0000FFF0-0000-1000-8000-00805F9B34FB",
            "00008957-786E-4340-8BBB-2201C8699534",
            "0000FE60-0000-1000-8000-00805F9B34FB",
            "0000FF00-0000-1000-8000-00805F9B34FB"
    };
    /**
     * Pair these by index, not by number: entry 3 here is FE62, while entry 3 of writeUuids is
     * FE61.
     */
    public static final String[] notifyUuids = {
            "49535343-1E4D-4BD9-BA61-23C647249616",
            "0000FFF1-0000-1000-8000-00805F9B34FB",
            "89560001-B5A3-F393-E0A9-E50E24DCCA9E",
            "0000FE62-0000-1000-8000-00805F9B34FB",
            "0000FF01-0000-1000-8000-00805F9B34FB"
    };
    /**
     * Same length and order as serviceUuids and notifyUuids.
     */
    public static final String[] writeUuids = {
            "49535343-8841-43F4-A8D4-ECBE34729BB3",
            "0000FFF2-0000-1000-8000-00805F9B34FB",
            "89560002-B5A3-F393-E0A9-E50E24DCCA9E",
            "0000FE61-0000-1000-8000-00805F9B34FB",
            "0000FF02-0000-1000-8000-00805F9B34FB"
    };

    /**
     * mtuSize and packetSize both start at 20 but are separate fields, so changing one does not
     * change the other.
     */
    public static int mtuSize = 20;
    /**
     * 联系电话
     */
    public static String contactNumber = "4000000000";
    /**
     * The value is a count of milliseconds, and it is mutable, so a change by any caller applies
     * to every later reader.
     */
    public static int timeoutMillis = 1000;
    public static int packetSize = 20;
    public static  String extraText = "";
    public static boolean debugEnabled = false;

    /**
     * 图标 ID 列表
     */
    public static final Integer[] iconIdsA = new Integer[]{
            2131230923,
            2131231032,
            2131231031,
            2131231074,
            2131230824,
            2131230888,
            2131231053,
            2131230894,
            2131231048,
            2131231033,
            2131230991,
            2131230965,
            2131230827,
            2131230811,
            2131230813,
            2131230981,
            2131230873,
            2131230948,
            2131230891,
            2131230997,
            2131231047,
            2131231081,
            2131231079,
            2131230960,
            2131230815,
            2131230895,
            2131230989,
            2131230913,
            2131230810,
            2131230853,
            2131230811,
            2131230813
    };
    /**
     * 图标 ID 列表
     */
    public static final Integer[] iconIdsB = new Integer[]{
            2131230923,
            2131231032,
            2131231031,
            2131231074,
            2131230824,
            2131230888,
            2131231053,
            2131230894,
            2131231048,
            2131231035,
            2131230992,
            2131230966,
            2131230827,
            2131230812,
            2131230814,
            2131230982,
            2131230874,
            2131230948,
            2131230891,
            2131230997,
            2131231047,
            2131231082,
            2131231079,
            2131230960,
            2131230815,
            2131230895,
            2131230989,
            2131230913,
            2131230810,
            2131230853,
            2131230812,
            2131230814
    };
    /**
     * 字符串资源 ID 列表
     */
    public static final Integer[] labelIds = new Integer[]{
            2131755247,
            2131755480,
            2131755479,
            2131755560,
            2131755085,
            2131755171,
            2131755523,
            2131755194,
            2131755521,
            2131755498,
            2131755426,
            2131755342,
            2131755093,
            2131755067,
            2131755197,
            2131755354,
            2131755157,
            2131755494,
            2131755176,
            2131755131,
            2131755516,
            2131755564,
            2131755563,
            2131755223,
            2131755068,
            2131755198,
            2131755522,
            2131755234,
            2131755064,
            2131755125,
            2131755077,
            2131755245
    };
    /**
     * 颜色 ID 列表
     */
    public static final Integer[] colorIds = new Integer[]{
            2131099882,
            2131099926,
            2131099867,
            2131099877,
            2131099688,
            2131099759
    };

    /**
     * Four rows of six bytes each, and the third byte of every row in both tables is 0x00.
     */
    public static final byte[][] patternsA = new byte[][]{
            {
                    (byte) 0x12, (byte) 0X18, (byte) 0x00, (byte) 0x32, (byte) 0x3C, (byte) 0x69
            },
            {
                    (byte) 0x12, (byte) 0X1C, (byte) 0x00, (byte) 0x32, (byte) 0x3C, (byte) 0x69
            },
            {
                    (byte) 0x12, (byte) 0X21, (byte) 0x00, (byte) 0x2D, (byte) 0x37, (byte) 0x5F
            },
            {
                    (byte) 0x0A, (byte) 0X32, (byte) 0x00, (byte) 0x23, (byte) 0x5A, (byte) 0x87
            }
    };
    /**
     * Rows 0 and 1 are identical, so a lookup that lands on either one gets the same bytes; valid
     * row indexes run from 0 to 3, as in patternsA.
     */
    public static final byte[][] patternsB = new byte[][]{
            {
                    (byte) 0x0D, (byte) 0X12, (byte) 0x00, (byte) 0x12, (byte) 0x1C, (byte) 0x4E
            },
            {
                    (byte) 0x0D, (byte) 0X12, (byte) 0x00, (byte) 0x12, (byte) 0x1C, (byte) 0x4E
            },
            {
                    (byte) 0x0D, (byte) 0X13, (byte) 0x00, (byte) 0x12, (byte) 0x1C, (byte) 0x47
            },
            {
                    (byte) 0x0D, (byte) 0X1E, (byte) 0x00, (byte) 0x0F, (byte) 0x23, (byte) 0x55
            }
    };
}
