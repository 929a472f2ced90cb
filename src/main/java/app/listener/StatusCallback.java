package app.listener;

/**
 * Receives connection state changes, incoming data as a hex string, and the loader's request for
 * its next block (its reply, as hex).
 */
public interface StatusCallback {
    void onConnected();

    void onDisconnected();

    void onDataReceived(String hex);

    void onScanStarted();

    void onReadyForNextBlock(String reply);
}
