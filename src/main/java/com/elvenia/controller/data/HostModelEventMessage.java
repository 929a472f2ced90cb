package com.elvenia.controller.data;

/**
 * EventBus event posted by HostMessageHandler; the message names what changed.
 */
public class HostModelEventMessage {
    private final String message;

    public HostModelEventMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
