/*
 * Builds the fixed 32-byte frames the app sends to the host. Each frame starts with byte 2 and a
 * type byte, carries a factory byte at index 2, a command and parameter at 3..4, and ends with a
 * trailer pair at 30..31 behind an XOR checksum at 29. Every builder fills the body first and
 * calls checksum last, because checksum reads bytes 2..28. buildSetPacket hands the encoding of
 * each list entry to encodeTemperatureByte and encodeWashParams, which read OneSetData and, for
 * some functions, the application's current function and toilet state. Some builders take the
 * factory byte from MyApplication.statusByte and others from the stored "FACTORY_CODE" preference,
 * which defaults to 0x30.
 */
package com.elvenia.controller.bluetooth;

import android.util.Log;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.data.OneSetData;
import com.elvenia.controller.data.ToiletStateData;

import java.util.Calendar;
import java.util.List;

/**
 * 命令构建器，负责生成各种主机协议命令的字节包。
 * 纯工具类，所有方法为静态方法，不持有状态。
 * 计算和返回 byte[]。
 */
public abstract class CommandBuilder {

    /**
     * 计算协议包校验和（从索引2到倒数第四位字节异或）。
     */
    public static int checksum(byte[] packet) {
        // XORs bytes 2 through length-4, so on a 32-byte packet it covers indices 2..28 and skips
        // both the checksum slot at 29 and the trailer at 30..31. Bytes are sign-extended into the
        // int, but callers keep only the low 8 bits when they cast back. Example: bytes 2..5 =
        // 0x30, 0x05, 0x01, 0x06 give 0x30^0x05=0x35, then ^0x01=0x34, then ^0x06=0x32. A packet
        // shorter than 6 bytes returns 0.
        int result = 0;
        for (int i = 2; i < packet.length - 3; i++) {
            result ^= packet[i];
        }
        return result;
    }

    /**
     * 构建通用命令包
     */
    public static byte[] buildCommand(byte command, byte param) {
        // Uses the status byte held by MyApplication, unlike the builders that read the stored
        // "FACTORY_CODE" preference.
        byte factoryCode = MyApplication.getInstance().statusByte;
        Log.d("DataFormat", "factoryCode: " + ((int) factoryCode));
        // The literal holds 32 bytes: header 2,10, the factory byte, command, parameter, and their
        // sum truncated to a byte (command 5 with param 3 gives 8), then a zero body and the
        // trailer 11,4.
        byte[] packet = {2, 10, factoryCode, command, param, (byte) (command + param),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 4};
        // Written last, once every byte the checksum covers is final.
        packet[29] = (byte) checksum(packet);
        return packet;
    }

    /**
     * 编码温度字节（根据功能位区分高低 nibble）
     * function=1或2: temperature << 4 + function
     * function=4或9: function
     * 其他: 0
     */
    public static byte encodeTemperatureByte(int function, OneSetData oneSetData) {
        byte value;

        // For functions 1 and 2 the temperature fills the high nibble and the function number the
        // low nibble, e.g. temp 3 with function 1 gives 0x31. Temperatures above 15 lose their
        // upper bits in the byte cast.
        if (function == 1) {
            value = (byte) ((oneSetData.getTemp() << 4) + 1);
        } else if (function == 2) {
            value = (byte) ((oneSetData.getTemp() << 4) + 2);
        } else if (function == 4) {
            // Functions 4 and 9 send only the function number; any other function sends 0.
            value = 4;
        } else if(function == 9) {
            value = 9;
        } else {
            value = 0;
        }

        return value;
    }

    /**
     * 构建主机设置数据包
     */
    public static byte[] buildSetPacket(byte value, List list) {
        // The factory byte comes from the stored "FACTORY_CODE" preference, 0x30 when absent; the
        // stored value must be an Integer for the cast to succeed.
        int factoryCode = ((Integer) SharedPreferencesUtil.getInstance().get("FACTORY_CODE", 0x30)).intValue();
        byte[] packet = new byte[32];
        packet[0] = 2;
        packet[1] = 10;
        packet[2] = (byte) factoryCode;
        // The command byte is fixed at 5, and byte 5 holds the command-plus-parameter sum, as in
        // buildCommand.
        packet[3] = 5;
        packet[4] = value;
        packet[5] = (byte) (value + 5);
        packet[6] = 0;
        packet[7] = 0;
        packet[8] = 0;
        packet[9] = 0;
        packet[10] = 0;
        packet[11] = 0;
        packet[12] = 0;
        packet[13] = 0;
        packet[14] = 0;
        packet[15] = 0;
        packet[16] = 0;
        packet[17] = 0;
        packet[18] = 0;
        packet[19] = 0;
        packet[20] = 0;
        packet[21] = 0;
        packet[22] = 0;
        packet[23] = 0;
        packet[24] = 0;
        packet[25] = 0;
        packet[26] = 0;
        packet[27] = 0;
        packet[28] = 0;
        packet[29] = 0;
        packet[30] = 0xB;
        packet[31] = 4;
        int i = 0;
        while (i < list.size()) {
            OneSetData oneSetData = (OneSetData) list.get(i);
            // Entry i fills indices 10+3i..12+3i, so six entries occupy bytes 10..27. A seventh
            // entry reaches the trailer bytes at 30..31, and an eighth runs past the 32-byte
            // array. An empty list leaves bytes 10..28 at zero.
            packet[(i * 3) + 10] = encodeTemperatureByte(oneSetData.getFunction(), oneSetData);
            packet[(i * 3) + 11] = encodeWashParams(oneSetData.getFunction(), oneSetData);
            packet[(i * 3) + 12] = (byte) oneSetData.getTime();
            i++;
        }
        // Computed after the loop so that the encoded entries are covered.
        packet[29] = (byte) checksum(packet);
        return packet;
    }

    /**
     * 构建数据包
     */
    public static byte[] buildDataPacket(byte command, byte param, byte[] data) {
        // Same header and trailer layout as buildCommand, but the factory byte is taken from
        // preferences.
        byte[] packet = {2, 10, (byte) ((Integer) SharedPreferencesUtil.getInstance().get("FACTORY_CODE", 0x30)).intValue(), command, param, (byte) (command + param),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 4};

        // Copies exactly data[0..5] into bytes 22..27. Later bytes of data are ignored, and a
        // shorter array makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(data, 0, packet, 22, 6);
        packet[29] = (byte) checksum(packet);
        return packet;
    }

    /**
     * 构建时间包
     */
    public static byte[] buildTimePacket(byte command, byte param) {
        byte sum = (byte) (command + param);

        long currentTimeMillis = System.currentTimeMillis();
        // The time comes from Calendar.getInstance(), so hour and weekday follow the device's
        // default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting one and mapping Sunday's 0
        // to 7 gives Monday=1 through Sunday=7.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }
        int minute = calendar.get(Calendar.MINUTE);

        byte factoryCode = MyApplication.getInstance().statusByte;
        byte[] packet = new byte[32];
        packet[0] = 2;
        packet[1] = 10;
        packet[2] = factoryCode;
        packet[3] = command;
        packet[4] = param;
        packet[5] = sum;
        packet[6] = 0;
        packet[7] = 0;
        packet[8] = 0;
        // In this packet the factory byte is repeated at index 9.
        packet[9] = factoryCode;
        packet[10] = 0;
        packet[11] = 0;
        packet[12] = 0;
        packet[13] = 0;
        packet[14] = 0;
        packet[15] = 0;
        packet[16] = 0;
        packet[17] = 0;
        packet[18] = 0;
        packet[19] = 0;
        packet[20] = 0;
        packet[21] = 0;
        packet[22] = 0;
        packet[23] = 0;
        // The hour (0..23) sits in the low five bits and the weekday in the top three. Example:
        // Wednesday 14:05 gives day 3, so 3<<5=96, plus 14 = 110 (0x6E), and byte 25 is 5. Sunday
        // gives 7<<5=224, which the byte cast stores as a negative value.
        packet[24] = (byte) (hour + (dayOfWeek << 5));
        packet[25] = (byte) minute;
        packet[26] = 0;
        packet[27] = 0;
        packet[28] = 0;
        packet[29] = 0;
        packet[30] = 11;
        packet[31] = 4;

        packet[29] = (byte) checksum(packet);
        return packet;
    }

    /**
     * 构建设置包
     */
    public static byte[] buildSettingPacket(int code, int first, int second, int third, int extra) {
        byte[] packet = new byte[32];
        packet[0] = 2;
        // Setting packets use type byte 155 instead of 10 and trailer byte 15 instead of 11, and
        // fix bytes 3..5 at 16, 0, 16.
        packet[1] = (byte) 155;
        packet[2] = (byte) ((Integer) SharedPreferencesUtil.getInstance().get("FACTORY_CODE", 0x30)).intValue();
        packet[3] = (byte) 16;
        packet[4] = (byte) 0;
        packet[5] = (byte) 16;
        // Bytes 6..20 start at 0xFF. Bytes 8..14 are overwritten below, which leaves 6, 7 and
        // 15..20 as 0xFF.
        packet[6] = (byte) 255;
        packet[7] = (byte) 255;
        packet[8] = (byte) 255;
        packet[9] = (byte) 255;
        packet[10] = (byte) 255;
        packet[11] = (byte) 255;
        packet[12] = (byte) 255;
        packet[13] = (byte) 255;
        packet[14] = (byte) 255;
        packet[15] = (byte) 255;
        packet[16] = (byte) 255;
        packet[17] = (byte) 255;
        packet[18] = (byte) 255;
        packet[19] = (byte) 255;
        packet[20] = (byte) 255;
        packet[21] = (byte) 0;
        packet[22] = (byte) 0;
        packet[23] = (byte) 0;
        packet[24] = (byte) 0;
        packet[25] = (byte) 0;
        packet[26] = (byte) 0;
        packet[27] = (byte) 0;
        packet[28] = (byte) 0;
        packet[29] = (byte) 0;
        packet[30] = (byte) 15;
        packet[31] = (byte) 4;

        // byte 8-9: code 的高/低8位; byte 10-12: first~third; byte 13-14: extra 的高/低8位
        packet[8] = (byte) ((code & 0xff00) >> 8);
        // Example: code 0x1234 gives byte 8 = 0x12 and byte 9 = 0x34, and bits above 16 are
        // dropped. The first, second and third values keep only their low eight bits.
        packet[9] = (byte) (code & 0xff);
        packet[10] = (byte) first;
        packet[11] = (byte) second;
        packet[12] = (byte) third;
        packet[13] = (byte) ((extra & 0xff00) >> 8);
        packet[14] = (byte) (extra & 0xff);

        // Checksum comes last, after the parameter overwrites.
        packet[29] = (byte) checksum(packet);
        return packet;
    }

    /**
     * Same layout as buildSettingPacket but without the extra field, so bytes 13 and 14 keep their
     * 0xFF filler.
     */
    public static byte[] buildShortSettingPacket(int code, int first, int second, int third) {
        byte[] packet = new byte[32];
        packet[0] = 2;
        packet[1] = (byte) 155;
        packet[2] = (byte) ((Integer) SharedPreferencesUtil.getInstance().get("FACTORY_CODE", 0x30)).intValue();
        packet[3] = (byte) 16;
        packet[4] = (byte) 0;
        packet[5] = (byte) 16;
        packet[6] =  (byte) 255;
        packet[7] =  (byte) 255;
        packet[8] =  (byte) 255;
        packet[9] =  (byte) 255;
        packet[10] =  (byte) 255;
        packet[11] =  (byte) 255;
        packet[12] =  (byte) 255;
        packet[13] =  (byte) 255;
        packet[14] =  (byte) 255;
        packet[15] =  (byte) 255;
        packet[16] =  (byte) 255;
        packet[17] =  (byte) 255;
        packet[18] =  (byte) 255;
        packet[19] =  (byte) 255;
        packet[20] =  (byte) 255;
        packet[21] =  (byte) 0;
        packet[22] =  (byte) 0;
        packet[23] =  (byte) 0;
        packet[24] =  (byte) 0;
        packet[25] =  (byte) 0;
        packet[26] =  (byte) 0;
        packet[27] =  (byte) 0;
        packet[28] =  (byte) 0;
        packet[29] =  (byte) 0;
        packet[30] =  (byte) 15;
        packet[31] =  (byte) 4;
        packet[8] = (byte) ((code & 0xFF00) >> 8);
        packet[9] = (byte) (code & 0xFF);
        packet[10] = (byte) first;
        packet[11] = (byte) second;
        packet[12] = (byte) third;
        packet[29] = (byte) checksum(packet);
        return packet;
    }

    /**
     * 编码喷洗模式参数（位打包）
     */
    public static byte encodeWashParams(int function, OneSetData oneSetData) {
        MyApplication myApplication = MyApplication.getInstance();
        ToiletStateData myToiletState = MyApplication.getInstance().toiletState;
        int massage = oneSetData.getMassage();

        byte value = 0;
        switch (function) {
            case 2:
                // Massage bit 0 moves to bit 3 and bit 1 to bit 7. Water goes into the high
                // nibble, and position is added into the low bits. Example: massage 3, water 2,
                // position 1 give 0x08|0x80 = 0x88, plus 0x21, which makes 0xA9.
                value = (byte) ((oneSetData.getMassage() & 1) << 3);
                value = (byte) (value | ((byte) (((oneSetData.getMassage() >> 1) & 1) << 7)));
                value = (byte) (((oneSetData.getWater() << 4) + oneSetData.getPosition()) + value);
                break;
            case 1:
                // Function 1 uses the same encoding as function 2.
                value = (byte) ((oneSetData.getMassage() & 1) << 3);
                value = (byte) (value | ((byte) (((oneSetData.getMassage() >> 1) & 1) << 7)));
                value = (byte) (((oneSetData.getWater() << 4) + oneSetData.getPosition()) + value);
                break;
            case 4:
                // For function 4 the byte is the temperature alone, unless the current wash
                // function has move-dry enabled. In that case the drying nozzle position shifted
                // into the high nibble and bit 7 of the move-drying mode are added.
                if (!myApplication.currentFunction.getWashFunction().isMoveDry()) {
                    value = (byte) (value + oneSetData.getTemp());
                    break;
                } else {
                    value = (byte) (value + oneSetData.getTemp() + (myToiletState.getDryingNozzlePosition() << 4)
                            + (myToiletState.getMoveDryingMode() & 0x80));
                    break;
                }
            case 9:
                // Function 9 yields 1 when eco flush is on and 0 otherwise; functions not listed
                // in the switch yield 0.
                if (myApplication.currentFunction.getWashFunction().isEcoFlush()) {
                    value = (byte) (value + 1);
                    break;
                }
                break;
        }
        return value;
    }
}
