package com.elvenia.controller.util;

/**
 * Connection state of the older application's classic link: 0 none, 1 listening, 2 connecting,
 * 3 connected (the value MyApplication.isSppDisconnected checks).
 */
public class BleCallbackHandler {
    public int connectionState;

    public int getConnectionState() {
        return connectionState;
    }
}
