package app.listener;

/**
 * Receives connection state changes, incoming data as a hex string, and error messages.
 */
public interface StatusCallback {
    void onConnected();

    void onDisconnected();

    void onDataReceived(String hex);

    void onScanStarted();

    void onError2(String message);
}
