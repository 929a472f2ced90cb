package com.elvenia.controller.data;

/**
 * EventBus event for a device reply, with the value that comes with it (a rename result, the
 * urinal's version byte).
 */
public class MessageEvent {
    private final String message;
    private final int value;

    public MessageEvent(String message) {
        this(message, 0);
    }

    public MessageEvent(String message, int value) {
        this.message = message;
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public int getValue() {
        return value;
    }
}
