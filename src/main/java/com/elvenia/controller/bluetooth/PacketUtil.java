/*
 * Builds fixed 32-byte command packets carrying an XOR checksum and sends them through
 * MyApplication.sendBytes. Also tests device names by prefix and turns a packed byte into a
 * decimal string.
 */
package com.elvenia.controller.bluetooth;

import com.elvenia.controller.MyApplication;

public abstract class PacketUtil {

    public static int computeChecksum(byte[] data) {
        int sum = 0;
        // XORs bytes from index 2 up to length minus 4, which for the 32-byte packet is indices 2
        // to 28, leaving out slot 29 and the last two bytes. Bytes are sign-extended, so the int
        // can be negative; buildPacket keeps only its low 8 bits. Arrays of five bytes or fewer
        // give 0.
        for (int i = 2; i < data.length - 3; i++) {
            sum = sum ^ data[i];
        }
        return sum;
    }

    public static byte[] buildPacket(byte command) {
        // The command byte sits at both index 3 and index 5 and is the only varying input; slot 29
        // is filled in once the array exists.
        byte[] packet = new byte[]{
                0x02, (byte) 0x9B, (byte) 0x80, command, 0x00, command,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x0f, 0x04
        };

        // 设置校验和
        packet[29] = (byte) computeChecksum(packet);
        return packet;
    }

    /**
     * 判断是否是小便器设备
     * @return true ：是小便器设备
     */
    public static boolean isUrinalDevice(String deviceName){
        // Null and empty names are not urinals; matching is a case-sensitive prefix test against
        // either of the two spellings below.
        if (deviceName == null || deviceName.isEmpty()){
            return false;
        }
        if (deviceName.startsWith("ELVENIA Urial") || deviceName.startsWith("ELVENIA Urinal")){
            return true;
        }
        return false;
    }

    /**
     * Names the toilet list leaves out: urinals, which are paired on their own screen
     * (UrinalActivity).
     */
    public static boolean isExcludedName(String deviceName){
        return isUrinalDevice(deviceName);
    }

    /**
     * 构建命令包并发送
     */
    public static void sendStatusRequest(){
        // Packet for command 17, sent through the application instance.
        byte[] packet = PacketUtil.buildPacket((byte) 17);
        MyApplication.getInstance().sendBytes(packet);
    }

    public static String bcdToDecimal(int data){
        int highNibble = (data&0xF0)>>4;//取高4位
        int lowNibble = data&0x0F;//取低4位
        // Each nibble is weighted as it stands, with no digit check: 0x25 gives 2×100 + 5×10 =
        // 250, and 0xAB gives 1000 + 110 = 1110.
        int bcdDecValue = highNibble*100 + lowNibble*10;

        return String.valueOf(bcdDecValue);
    }
}
