package com.elvenia.controller.data;

/**
 * EventBus event posted by HostMessageHandler; the message names what changed.
 */
public class FactoryEventMessage {
    private final String message;

    public FactoryEventMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
