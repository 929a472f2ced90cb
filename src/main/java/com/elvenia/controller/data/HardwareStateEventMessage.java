package com.elvenia.controller.data;

/**
 * EventBus event posted by HostMessageHandler; the message names what changed.
 */
public class HardwareStateEventMessage {
    private final String message;

    public HardwareStateEventMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
