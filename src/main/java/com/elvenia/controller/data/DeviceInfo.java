/*
 * Plain holder for bootloader and flash parameters of a PIC target: bootloader, flash, erase-block
 * and write-block sizes, a reset address kept as a String, and the device name. Setters store
 * values without checks, and the ints stay 0 until set.
 */
package com.elvenia.controller.data;

public class DeviceInfo {
    private int bootloaderSize; // 引导程序大小
    private int flashSize;
    private int eraseBlockSize; // 擦除块大小
    private int writeBlockSize; // 写入块大小
    private String bootloaderResetAddr; // 复位地址
    private String picDeviceName; // PIC 设备名称

    // 引导程序大小
    public int getBootloaderSize() {
        return bootloaderSize;
    }

    public int getFlashSize() {
        return flashSize;
    }

    public int getEraseBlockSize() {
        return eraseBlockSize;
    }

    public int getWriteBlockSize() {
        return writeBlockSize;
    }

    public String getBootloaderResetAddr() {
        return bootloaderResetAddr;
    }

    public String getPicDeviceName() {
        return picDeviceName;
    }

    public void setBootloaderResetAddr(String bootloaderResetAddr) {
        this.bootloaderResetAddr = bootloaderResetAddr;
    }

    public void setBootloaderSize(int bootloaderSize) {
        this.bootloaderSize = bootloaderSize;
    }

    public void setEraseBlockSize(int eraseBlockSize) {
        this.eraseBlockSize = eraseBlockSize;
    }

    public void setFlashSize(int flashSize) {
        this.flashSize = flashSize;
    }

    public void setPicDeviceName(String picDeviceName) {
        this.picDeviceName = picDeviceName;
    }

    public void setWriteBlockSize(int writeBlockSize) {
        this.writeBlockSize = writeBlockSize;
    }
}
