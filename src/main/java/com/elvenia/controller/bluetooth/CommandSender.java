/*
 * Declares the outgoing channel for device commands: most methods take an already encoded byte
 * array, sendNamedData adds a name, and the two OTA methods take a type, a file name and the raw
 * data.
 */
package com.elvenia.controller.bluetooth;

import app.listener.StatusCallback;
import com.elvenia.controller.ota.OtaCallback;

public interface CommandSender {
    void sendAck(byte[] request);
    void sendConfig(byte[] request);
    void sendControl(byte[] request);
    void sendExtended(byte[] request);
    void sendHeartbeat(byte[] request);
    void sendInput(byte[] request);
    void sendNamedData(byte[] request, String name);
    void sendNotify(byte[] request);
    /**
     * Reports through StatusCallback, while sendOtaPackage reports through OtaCallback.
     */
    void sendOtaFile(String otaType, String displayName, byte[] data, StatusCallback callback);
    void sendOtaPackage(String otaType, String fileName, byte[] data, OtaCallback callback);
    void sendPlayback(byte[] request);
    void sendQuery(byte[] request);
    void sendRaw(byte[] request);
    void sendReset(byte[] request);
    void sendSettings(byte[] request);
    void sendStatusQuery(byte[] request);
    void sendUpdate(byte[] request);
    void sendVolume(byte[] request);
}
