package com.elvenia.controller.data;

/**
 * EventBus event from OtaUpdateManager to the update screen: "ota sucess", "ota next",
 * "ota_update_init" or "ota_update_cancel".
 */
public class OTAUpdateMessage {
    private final String message;

    public OTAUpdateMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
