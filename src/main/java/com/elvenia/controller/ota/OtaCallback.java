/*
 * Receives over-the-air update events: failures, frames and raw data, warnings, messages, progress
 * text and completion.
 */
package com.elvenia.controller.ota;

public interface OtaCallback {
    void onOtaFailed();
    void onDataFrameSent();
    void onWarning(String warning);
    void onFrame(final byte[] data, boolean crc);
    void onData(byte[] data);
    void onMessage(String message);
    void onComplete();
    void onProgressText(String text);
    void onInfo(String msg);
}
