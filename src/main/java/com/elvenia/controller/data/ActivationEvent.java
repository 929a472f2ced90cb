/*
 * Immutable pair of a message text and an activation state, both fixed at construction and read
 * back through the getters.
 */
package com.elvenia.controller.data;

/**
 * EventBus event with the toilet's activation state (1 = activated).
 */
public class ActivationEvent {
    private final String message;
    private final int state;

    public ActivationEvent(String message, int state) {
        this.message = message;
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }
}
