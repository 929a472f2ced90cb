package com.elvenia.controller.bluetooth;

import android.util.Log;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.activity.GcOtaActivity;
import com.elvenia.controller.activity.OTAUpdateActivity;
import com.elvenia.controller.data.MessageEvent;
import com.elvenia.controller.ota.OtaCallback;
import app.listener.StatusCallback;
import org.greenrobot.eventbus.EventBus;

public class BleDataReceiver {
    public static final String TAG = "h";
    public static BleDataReceiver instance;
    public StringBuffer receiveBuffer = new StringBuffer();
    public MyApplication app = MyApplication.getInstance();
    public byte[] pendingFrame;
    public OtaCallback otaManager;
    public StatusCallback gcOtaListener;
    public CommandSender protocol = new HostMessageHandler();

    public BleDataReceiver() {
    }

    public static BleDataReceiver getInstance() {
        if (instance == null) {
            instance = new BleDataReceiver();
        }
        return instance;
    }

    public void reset() {
        ((HostMessageHandler) protocol).setBuffer("");
    }

    public void onDataReceived(byte[] buffer) {
        protocol.sendControl(buffer);
        String readData = new String(buffer, 0, buffer.length);
        if (readData.startsWith("BLE_NAME=")) {
            EventBus.getDefault().post(new MessageEvent("BLE_NAME="));
            return;
        } else if (readData.startsWith("LENGTH ERR")) {
            EventBus.getDefault().post(new MessageEvent("LENGTH ERR"));
            return;
        } else if (readData.startsWith("SYNTAX ERR")) {
            EventBus.getDefault().post(new MessageEvent("SYNTAX ERR"));
            return;
        } else {
            if (app.otaActive && !app.binTransfer) {
                String hexString = HexUtils.toHex(buffer);
                protocol.sendOtaPackage(readData, hexString, pendingFrame, otaManager);
                onAck(HexUtils.toHexGrouped(buffer));
                return;
            } else if (app.otaActive && app.binTransfer) {
                String hexString = HexUtils.toHex(buffer);
                protocol.sendOtaFile(readData, hexString, pendingFrame, gcOtaListener);
                return;
            }

            if (buffer.length > 12) {
                byte b0 = buffer[0];
                byte b1 = buffer[1];
                byte b2 = buffer[2];
                byte b12 = buffer[12];
                if (b0 == '2') {
                    if (b1 == 't') {
                        if (b2 == -117 && b12 == '4') {
                            protocol.sendRaw(buffer);
                            return;
                        }
                    }
                }
            }

            String hexString = HexUtils.toHex(buffer);
            AppLogger.debug(TAG, "hexString=" + hexString);
            if (!app.binTransfer && hexString.equals("0F")) {
                if (otaManager != null) {
                    otaManager.onInfo(hexString);
                    return;
                }
            }
            if (app.currentActivity instanceof GcOtaActivity && hexString.contains("2D2D2D2D2D2D2D2D2D")) {
                if (gcOtaListener != null) {
                    gcOtaListener.onDataReceived(hexString);
                    return;
                }
            }
            if ((app.currentActivity instanceof OTAUpdateActivity || app.currentActivity instanceof GcOtaActivity)
                    && hexString.contains("1818")) {
                if (!app.blocked) {
                    app.blocked = true;
                    app.sendBytes("a".getBytes());
                    return;
                }
            }

            if ((app.currentActivity instanceof OTAUpdateActivity || app.currentActivity instanceof GcOtaActivity)
                    && hexString.equals("43") && pendingFrame[0] == 2 && pendingFrame.length == 32) {
                Log.d(TAG, "dataReceived: ");
                app.sendBytes("a".getBytes());
                return;
            }

            // a frame header starts a new frame
            if (hexString != null) {
                if (hexString.startsWith("020E") || hexString.startsWith("020F") || hexString.startsWith("029A")
                        || hexString.startsWith("029F") || hexString.startsWith("020A")) {
                    int lengthFrame = receiveBuffer.length();
                    receiveBuffer.delete(0, lengthFrame);
                }
            }

            if (receiveBuffer.length() >= 64) {
                int lengthFrame = receiveBuffer.length();
                receiveBuffer.delete(0, lengthFrame);
            }
            receiveBuffer.append(hexString);

            if (receiveBuffer.length() > 64) {
                int lengthFrame = receiveBuffer.length();
                receiveBuffer = receiveBuffer.delete(64, lengthFrame);
            }

            AppLogger.debug(TAG, "readData=" + receiveBuffer);
            if (receiveBuffer.lastIndexOf("0F04") != (receiveBuffer.length() - 4) && receiveBuffer.lastIndexOf("0B04") != (receiveBuffer.length() - 4)) {
                return;
            }

            if (receiveBuffer.length() != 64) {
                return;
            }

            AppLogger.error(TAG, "read data111-" + receiveBuffer.toString());
            String receiveBufferStr = receiveBuffer.toString();
            int lengthFrame = receiveBuffer.length();
            receiveBuffer.delete(0, lengthFrame);
            byte[] buf = HexUtils.hexToBytes(receiveBufferStr);
            AppLogger.debug(TAG, "buf len=" + buf.length);

            if (buf[0] == 2 && buf[1] == 14 && buf[buf.length - 2] == 15 && buf[buf.length - 1] == 4
                    || (buf[0] == 2 && buf[1] == 10 && buf[buf.length - 2] == 11 && buf[buf.length - 1] == 4)) {
                protocol.sendHeartbeat(buf);
                if (buf[3] == '0') {
                    if (buf[4] == '\u0000') {
                        protocol.sendAck(buf);
                    }
                    if (buf[4] == '\u0000' && !app.isSpecialModel() || buf[4] == 1 && app.isSpecialModel()) {
                        if (app.hostModel != 0 || !app.toiletName.toUpperCase().contains("ELVENIA_E520")) {
                            protocol.sendVolume(buf);
                        }
                    }
                } else if (buf[3] == '?' && buf[4] == 16) {
                    String voice = HexUtils.parseAsciiField(receiveBufferStr, 20, 12);
                    if (otaManager != null) {
                        otaManager.onMessage(voice);
                    }
                    protocol.sendNamedData(buf, receiveBufferStr);
                } else if (buf[3] == '?' && (buf[4] == '\u0012' || buf[4] == '\u0014' || buf[4] == 22)) {
                    protocol.sendNamedData(buf, receiveBufferStr);
                } else if (buf[3] == '7' && (buf[4] >= 3 && buf[4] <= 6 || buf[4] >= 11 && buf[4] <= 18)) {
                    protocol.sendNotify(buf);
                } else if (buf[3] == '?' && (buf[4] == '\u0000' || buf[4] == '\u0001')) {
                    protocol.sendConfig(buf);
                } else if (buf[3] == 23 || buf[3] == -105) {
                    protocol.sendConfig(buf);
                } else if (buf[3] == 87 && (buf[4] == '\u0003' || buf[4] == '\u0004' || buf[4] == '\b')) {
                    protocol.sendConfig(buf);
                } else if (buf[3] == 31 && buf[4] == 51) {
                    protocol.sendReset(buf);
                } else if (buf[3] == '?' && (buf[4] == '$' || buf[4] == '%')) {
                    protocol.sendPlayback(buf);
                }
                protocol.sendUpdate(buf);
            } else if (buf[0] == 2 && buf[1] == 14 && buf[buf.length - 2] == 15 && buf[buf.length - 1] == 4
                    && buf[2] == '0' && buf[3] == '0' & buf[4] == 0) {
                protocol.sendUpdate(buf);
            } else if (buf[0] == 2 && buf[1] == 15 && buf[buf.length - 2] == 15 && buf[buf.length - 1] == 4) {
                for (int i = 0; i < buf.length; i++) {
                    if ((buf[i] & 0xFF) == 0xFF) {
                        buf[i] = 0;
                    }
                }
                if (buf[3] == 1) {
                    protocol.sendInput(buf);
                } else if (buf[3] == 3) {
                    protocol.sendQuery(buf);
                } else if (buf[3] == 6) {
                    protocol.sendSettings(buf);
                } else {
                    protocol.sendStatusQuery(buf);
                }
            } else if (buf[0] == 2 && buf[1] == -102 && buf[buf.length - 2] == 11 && buf[buf.length - 1] == 4) {
                protocol.sendExtended(buf);
            } else if (buf[0] == 2 && buf[1] == -97 && buf[buf.length - 2] == 11 && buf[buf.length - 1] == 4) {
                // 0xAA frames get no event
                if (buf[3] != (byte) 0xAA) {
                    if (buf[3] == 17 || buf[3] == 14) {
                        byte waveStatus = buf[28];
                        MessageEvent messageEvent = new MessageEvent("recevieWaveCommand", waveStatus);
                        EventBus.getDefault().post(messageEvent);
                    } else {
                        MessageEvent messageEvent = new MessageEvent("setting_success");
                        EventBus.getDefault().post(messageEvent);
                    }
                }
            }
        }
    }

    public void setOtaManager(OtaCallback otaManager) {
        this.otaManager = otaManager;
    }

    public void setPendingFrame(byte[] frame) {
        pendingFrame = frame;
    }

    public void setGcOtaListener(StatusCallback listener) {
        gcOtaListener = listener;
    }

    public final void onAck(String hex) {

    }
}
