package otamodel;

/**
 * Stand-in for the Telink BLE OTA library's OtaState (the library is not served by the package
 * registry). States a transfer of otable.OtaBleConnection reports.
 */
public enum OtaState {
    STARTED,
    SUCCESS,
    FAILURE,
    STOPPED;

    /** True for the states that end a transfer. */
    public boolean isFinished() {
        return this != STARTED;
    }
}
