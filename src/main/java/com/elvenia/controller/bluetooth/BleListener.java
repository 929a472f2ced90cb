/*
 * Declares an empty listener interface with a no-op implementation.
 */
package com.elvenia.controller.bluetooth;

public interface BleListener {

    // Default no-op implementation
    class NoOpListener implements BleListener {
    }


}
