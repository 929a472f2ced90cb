/*
 * Prepares a block-based firmware update. loadImage parses an Intel HEX file into a flash image,
 * and calcBlockCrcs lists per-block CRCs of it. diffHex and diffBlocks compare such a list with a
 * second one to flag changed blocks, and buildRangesFromMap turns the flags into erase and write
 * spans in static BleConfig lists. The frame builders emit a type byte, a 3-byte little-endian
 * address, a count and any payload, then a CRC16, escaped and wrapped as in wrapFrame.
 */
package com.elvenia.controller.ota;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import ble.BleConfig;
import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.HexUtils;
import com.elvenia.controller.bluetooth.AppLogger;

import java.util.Arrays;

public class OtaProtocol {
    /**
     * Image size for loadImage; the no-argument constructor keeps this 128 KiB default.
     */
    public int flashSize = 131072;
    final public byte typeZero = 0x00;
    final public byte typeOne = 0x01;
    final public byte typeTwo = 0x02;
    final public byte typeFour = 0x04;
    public Context context;

    // 单例模式
    public abstract static class SingletonHolder {
        /**
         * Built by the no-argument constructor, so context is null; loadImage posts its toast
         * through context and needs an instance from the two-argument constructor.
         */
        public static final OtaProtocol INSTANCE = new OtaProtocol();
    }

    public MyApplication app = null;

    public OtaProtocol(Context context, int flashSize) {
        this.flashSize = flashSize;
        this.context = context;
        Activity activity = (Activity) context;
        app = (MyApplication) activity.getApplication();
    }

    public static OtaProtocol getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public OtaProtocol() {
    }


    /**
     * Appends spans covering maxBlock blocks from startAddr to BleConfig.writeSpans, at most
     * writeSpanBlocks each, advancing writeBlockSize bytes per block. With 4, 16 and maxBlock 10
     * from 0 it adds (0,4), (64,4), (128,2); a count of 0 or less adds nothing.
     */
    public void addStripes(final int startAddr, int maxBlock) {
        int _addr = startAddr;
        int max = BleConfig.writeSpanBlocks;
        while (true) {
            // Strictly greater, so a count equal to one full span is added once by the remainder
            // step below.
            if (!((maxBlock - max) > 0)) {
                break;
            }
            FrameInfo frameInfo = new FrameInfo(_addr, max);
            BleConfig.writeSpans.add(frameInfo);
            _addr += BleConfig.writeBlockSize * max;
            maxBlock -= max;
        }
        if (maxBlock > 0) {
            FrameInfo frameInfo = new FrameInfo(_addr, maxBlock);
            BleConfig.writeSpans.add(frameInfo);
        }
    }

    // 按块分段，记录每段的结束地址
    public void addSegments(int startAddr, int maxBlock) {
        // Same split with eraseSpanBlocks and eraseBlockSize: spans of 2, blocks of 512 and
        // maxBlock 5 from 0 give (1023,2), (2047,2), (2559,1).
        int _addr = startAddr;
        int max = BleConfig.eraseSpanBlocks;
        while (true) {
            if (!((maxBlock - max) > 0)) {
                break;
            }
            FrameInfo frameInfo = new FrameInfo(_addr + BleConfig.eraseBlockSize * max - 1, max);
            BleConfig.eraseSpans.add(frameInfo);
            _addr += BleConfig.eraseBlockSize * max;
            maxBlock -= max;
        }
        if (maxBlock > 0) {
            FrameInfo frameInfo = new FrameInfo(_addr + BleConfig.eraseBlockSize * maxBlock - 1, maxBlock);
            BleConfig.eraseSpans.add(frameInfo);
        }
    }


    /**
     * Returns as hex one little-endian CRC16 per erase block, each seeded with the one before, so
     * entry k is the CRC of all bytes from startAddr to the end of block k. The window is cut to
     * blocks below flashSize minus bootloaderSize: limit 10240, start 8192 and blocks of 512 leave
     * 4 entries, 16 hex digits.
     */
    public String calcBlockCrcs(final byte[] fileArr, int startAddr) {
        AppLogger.log("xx", "calBlockCRCs startAddr=" + startAddr);

        int count = BleConfig.crcFrameBlocks;
        int addr = startAddr;

        if (((BleConfig.crcFrameBlocks * BleConfig.eraseBlockSize) + startAddr) >= (BleConfig.flashSize - BleConfig.bootloaderSize)) {
            addr = startAddr;
            count = ((BleConfig.flashSize - BleConfig.bootloaderSize) - addr) / BleConfig.eraseBlockSize;
        }
        byte[] arrCRC = new byte[count * 2];

        int crc = 0;
        for (int i = 0; i < arrCRC.length; i += 2) {

            byte[] tmp = Arrays.copyOfRange(fileArr, addr, addr + BleConfig.eraseBlockSize);
            byte[] bytes = Crc16.crc16Bytes(tmp, crc);

            int crc16 = (0xff & bytes[0]) + ((0xff & bytes[1]) << 8);
            arrCRC[i] = bytes[0];
            arrCRC[i + 1] = bytes[1];
            crc = crc16;
            addr += BleConfig.eraseBlockSize;
        }

        return HexUtils.toHex(arrCRC);
    }

    public byte[] diffHex(String fileHex, String flashHex) {
        byte[] fileArr = HexUtils.hexToBytes(fileHex);
        byte[] flashArr = HexUtils.hexToBytes(flashHex);
        return diffBlocks(fileArr, flashArr);
    }

    /**
     * Compares two lists of 2-byte block CRCs and gives one flag per block, 0x00 for a match and
     * 0x01 otherwise; lists of unequal length flag every block of fileArr. File 12 34 AB CD
     * against flash 12 34 AB CE gives {0, 1}.
     */
    public byte[] diffBlocks(byte[] fileArr, byte[] flashArr) {
        if (fileArr.length != flashArr.length) {
            byte[] arr = new byte[fileArr.length / 2];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = 0x01;
            }
            return arr;
        }

        byte[] arr = new byte[fileArr.length / 2];
        for (int i = 0; i < arr.length; i++) {
            if ((fileArr[i * 2] == flashArr[i * 2]) && (fileArr[i * 2 + 1] == flashArr[i * 2 + 1])) {
                arr[i] = 0x00;
            } else {
                arr[i] = 0x01;
            }
        }
        return arr;
    }

    // 转义帧内容中的 05、04、0F
    public String escapeFrame(String s) {
        // Only hits at even hex offsets are whole bytes; those become placeholders later expanded
        // with a 05 prefix, while odd-offset hits are put back unchanged. Expansion waits until
        // all three passes so the inserted 05s are not escaped again: 0F05A4 becomes **&&A4, then
        // 050F0505A4.
        s = escapePairs(s, "05", '&', '%');
        s = escapePairs(s, "04", '#', '@');
        s = escapePairs(s, "0F", '*', '!');
        s = s.replace("&&", "0505");
        s = s.replace("%%", "05");
        s = s.replace("##", "0504");
        s = s.replace("@@", "04");
        s = s.replace("**", "050F");
        s = s.replace("!!", "0F");
        return s;
    }

    /**
     * Overwrites each hit with two non-hex characters, ec at even offsets and oc at odd ones, so
     * the search from the start cannot find it again and the loop ends.
     */
    public final String escapePairs(String hexStr, final String key, char ec, char oc) {
        StringBuffer sbr = new StringBuffer(hexStr);
        int index = sbr.indexOf(key);
        while (index != -1) {
            if (index % 2 == 0) { // 偶数位
                sbr.setCharAt(index, ec);
                sbr.setCharAt(index += 1, ec);
            } else { // 奇数位
                sbr.setCharAt(index, oc);
                sbr.setCharAt(index += 1, oc);
            }
            index = sbr.indexOf(key);
        }
        return sbr.toString();
    }

    // 还原转义后的帧内容
    public String unescapeFrame(String s) {
        // Reverses escapeFrame for byte-aligned 0505, 0504 and 050F and leaves odd-offset matches
        // as they were: 050F0505A4 gives 0F05A4.
        s = replacePairs(s, "0505", "&&", "%%");
        s = replacePairs(s, "0504", "##", "@@");
        s = replacePairs(s, "050F", "**", "!!");
        s = s.replace("&&", "05");
        s = s.replace("%%", "0505");
        s = s.replace("##", "04");
        s = s.replace("@@", "0504");
        s = s.replace("**", "0F");
        s = s.replace("!!", "050F");
        return s;
    }

    public final String replacePairs(String hexStr, final String key, String ec, String oc) {
        StringBuffer sbr = new StringBuffer(hexStr);
        int index = sbr.indexOf(key);
        while (index != -1) {
            if (index % 2 == 0) { // 偶数位
                sbr.replace(index, index + key.length(), ec);
            } else { // 奇数位
                sbr.replace(index, index + key.length(), oc);
            }
            index = sbr.indexOf(key);
        }
        return sbr.toString();
    }

    /**
     * Type 0x04 frame for one write span: address, a zero byte, the block count as one byte, then
     * writeBlockSize times count bytes of imgArr from the span's start, which must all lie inside
     * imgArr.
     */
    public String buildDataFrame(final byte[] imgArr, FrameInfo framePos) {
        int frameSize = framePos.getCount();
        int startAddr = framePos.getStartAddr();
        String s;

        byte[] addrArr = addressBytes(startAddr);
        int dataLen = BleConfig.writeBlockSize * frameSize;
        byte[] dataArr = new byte[dataLen];
        for (int i = 0; i < dataLen; i++) {
            dataArr[i] = (imgArr[startAddr + i]);
        }
        byte type = 0x04;

        s = HexUtils.toHex(ByteArrayUtil.concat(new byte[]{type}, addrArr, new byte[]{(byte) 0, (byte) frameSize}, dataArr));

        return "0F" + escapeFrame(HexUtils.toHex(Crc16.appendCrc(HexUtils.hexToBytes(s)))) + "04";
    }

    public String buildRangeFrame(FrameInfo rangePos) {
        String addrHex = HexUtils.toHex((addressBytes(rangePos.getStartAddr())));
        byte type = 0x03;
        String typeHex = HexUtils.toHex(new byte[]{type});
        String rangeHex = HexUtils.toHex(new byte[]{0, (byte) rangePos.getCount()});
        return "0F" + escapeFrame(HexUtils.toHex(Crc16.appendCrc(HexUtils.hexToBytes(typeHex + addrHex + rangeHex)))) + "04";
    }


    /**
     * Keeps the low 24 bits, low byte first: 0x012345 gives {0x45, 0x23, 0x01}.
     */
    public byte[] addressBytes(int startAddr) {
        byte[] bytes = new byte[3];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[bytes.length - 1 - i] = (byte) (startAddr >>> (8 * (bytes.length - 1 - i)));
        }
        return bytes;
    }

    /**
     * Type 0x02 frame whose address skips crcFrameCount windows of crcFrameBlocks erase blocks, so
     * 2, 16 and 512 give 16384, bytes 00 40 00. Returns null once that address passes flashSize
     * minus bootloaderSize.
     */
    public String buildStartFrame() {
        byte[] frame = {typeTwo, 0, 0, 0, 0, 0, 0, 0};
        int offset = BleConfig.crcFrameCount * BleConfig.crcFrameBlocks * BleConfig.eraseBlockSize;
        int maxLength = BleConfig.flashSize - BleConfig.bootloaderSize;
        if (offset > maxLength) {
            return null;
        }
        byte[] addrArr = addressBytes(offset);
        frame[1] = addrArr[0];
        frame[2] = addrArr[1];
        frame[3] = addrArr[2];

        int dataLen = BleConfig.crcFrameBlocks;
        // The last window keeps only whole blocks below the limit; an address exactly at the limit
        // yields a count of 0.
        if (
                ((BleConfig.crcFrameBlocks * BleConfig.eraseBlockSize) + offset)
                        > maxLength) {
            dataLen = (maxLength - offset) / BleConfig.eraseBlockSize;
        }
        frame[6] = (byte) ((dataLen >> 8) & 0xFF);
        frame[5] = (byte) (dataLen & 0xFF);
        return wrapFrame(frame);
    }


    /**
     * After escaping, bytes 0F and 04 inside the frame only appear after a 05, so the bare 0F and
     * 04 added here mark where the frame starts and ends.
     */
    public final String wrapFrame(byte[] frame) {

        return "0F" + escapeFrame(HexUtils.toHex(Crc16.appendCrc(frame))) + "04";
    }

    /**
     * Reads an Intel HEX file into an image pre-filled with 0xFF, so bytes no record covers stay
     * 0xFF. Parsing stops at an end-of-file record, a line of 3 bytes or fewer, an address above
     * flashSize or the end of input. A type 2 or 4 record holding 00 20 or 00 30 keeps the next
     * data record out of the image.
     */
    public byte[] loadImage(String filePath) {

        byte[] imgArr = new byte[flashSize];
        String line;
        byte[] hexLine;
        byte byteCount;
        int startAddr;
        int address = 0;
        byte recordType;
        boolean isSerial = false;
        boolean isDone = false;
        for (int i = 0; i < imgArr.length; i++) {
            imgArr[i] = (byte) 0xFF;
        }
        HexFile file = new HexFile(filePath);
        line = file.readNextLine();
        hexLine = HexUtils.hexToBytes((line.substring(1)));
        byteCount = hexLine[0];
        while (!(hexLine.length <= 3 || hexLine[3] == 1)) {
            // Record offset plus the base from the last type 2 or 4 record: base 0x10000 and
            // offset 0x0010 give 0x10010.
            startAddr = address + ((hexLine[1] & 0xFF) << 8) + (hexLine[2] & 0xFF);
            if (startAddr > flashSize) {
                break;
            }
            recordType = hexLine[3];
            switch (recordType) {
                case typeZero://数据记录
                    // That held-out record goes to BleConfig.deviceName as hex only when its
                    // second data byte is 0x20.
                    if (isSerial) {
                        if (hexLine[5] == 0x20) {
                            BleConfig.deviceName = HexUtils.toHex(Arrays.copyOfRange(hexLine, 4, hexLine[0] + 4));
                        }
                        isSerial = false;

                    } else {
                        int end = Math.min(4 + hexLine[0], hexLine.length);
                        int j = 0;
                        for (int i = 4; i < end; i++) {
                            int pos = startAddr + j;
                            if (pos >= 0 && pos < imgArr.length) {
                                imgArr[pos] = hexLine[i];
                            }
                            j = j + 1;
                        }
                    }
                    break;
                case typeOne://文件结束记录
                    isDone = true;
                    break;
                case typeTwo://段地址记录
                case typeFour://扩展线性地址记录
                    if (hexLine[4] == 0x00 && (hexLine[5] == 0x20 || hexLine[5] == 0x30)) {
                        isSerial = true;
                    } else {
                        int hi = (hexLine[4] & 0xFF) << 8;
                        int lo = (hexLine[5] & 0xFF);
                        // Type 2 shifts the value left 4 bits, type 4 left 16, so 0x0001 gives
                        // 0x10 or 0x10000.
                        address = recordType == typeTwo ? (hi + lo) << 4 : (hi + lo) << 16;
                    }
                    break;
                case 3:
                    break;
                default:
                    break;
            }

            if (isDone) {
                break;
            }
            byteCount = hexLine[0];
            if ((line = file.readNextLine()) != null) hexLine = HexUtils.hexToBytes((line.substring(1)));
            else break;
        }

        // The first 4 image bytes move to the last 4 bytes below flashSize minus bootloaderSize
        // and are then replaced by the bytes of bootloaderResetAddr, which must decode to at least
        // 4.
        int count = (BleConfig.flashSize - (BleConfig.bootloaderSize)) - 4;

        for (int i = 0; i < 4; i++) {
            imgArr[count + i] = imgArr[i];
        }
        byte[] key = HexUtils.hexToBytes((BleConfig.bootloaderResetAddr));
        for (int i = 0; i < 4; i++) {
            imgArr[i] = key[i];
        }
        Activity activity = (Activity) context;

        // runOnUiThread shows the toast on the main thread even when loadImage runs on a worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.file_load_success, Toast.LENGTH_SHORT).show();
            }
        });

        return imgArr;
    }


    // 根据块差异表生成待发送的区间
    public void buildRangesFromMap(byte[] bMap) {
        // Both span lists are rebuilt on each call, and block 0 always gets an erase and a write
        // span.
        BleConfig.writeSpans.clear();
        BleConfig.eraseSpans.clear();
        int addr = 0;

        addStripes(addr, 1);
        addSegments(addr, 1);


        // Each run of 0x01 flags gets erase and write spans from its first block's address; a run
        // starting at block 0 and ended by a 0x00 leaves that block out of its write spans, since
        // it was added above. Flags {0,1,1,0} with blocks of 512 add both kinds for (512, 2).
        outer:
        for (int i = 0; i < bMap.length; i++) {

            if (bMap[i] == 0x01) {
                addr = i * BleConfig.eraseBlockSize;
                int num = 1;
                int prevIndex = i;
                i += 1;

                while (true) {
                    if (!(i < bMap.length)) {
                        break;
                    }
                    if (bMap[i] == 0x01) {
                        num += 1;
                        // A run reaching the last flag is flushed here, as no 0x00 follows it;
                        // prevIndex then lets the outer loop finish.
                        if (i == bMap.length - 1) {

                            addSegments(addr, num);
                            addStripes(addr, num);
                            prevIndex = i;
                        }
                    } else {
                        addSegments(addr, num);
                        if (prevIndex == 0) {
                            addStripes(addr + BleConfig.eraseBlockSize, num - 1);
                        } else {
                            addStripes(addr, num);
                        }

                        continue outer;
                    }
                    i += 1;
                }
                i = prevIndex;

            }
        }
        // The last erase block below flashSize minus bootloaderSize always gets its own erase and
        // write span.
        addSegments(BleConfig.flashSize - BleConfig.bootloaderSize - BleConfig.eraseBlockSize, 1);
        addStripes(BleConfig.flashSize - BleConfig.bootloaderSize - BleConfig.eraseBlockSize, 1);

    }

}
