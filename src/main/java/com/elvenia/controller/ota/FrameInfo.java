package com.elvenia.controller.ota;

/**
 * One span of the bootloader transfer: a start address and a count of blocks. OtaProtocol keeps
 * write spans (start address, write blocks) in BleConfig.writeSpans and erase spans (address of
 * the span's last byte, erase blocks) in BleConfig.eraseSpans.
 */
public class FrameInfo {
    private final int startAddr;
    private final int count;

    public FrameInfo(int startAddr, int count) {
        this.startAddr = startAddr;
        this.count = count;
    }

    public int getStartAddr() {
        return startAddr;
    }

    public int getCount() {
        return count;
    }
}
