package com.elvenia.controller.data;

/**
 * EventBus event for a device reply; height carries a value that comes with it (a rename result,
 * the urinal's version byte).
 */
public class MessageEvent {
    private final String message;
    private final int height;

    public MessageEvent(String message) {
        this(message, 0);
    }

    public MessageEvent(String message, int height) {
        this.message = message;
        this.height = height;
    }

    public String getMessage() {
        return message;
    }

    public int getHeight() {
        return height;
    }
}
