/*
 * Decodes host reply frames through CommandSender callbacks. Each callback reads fixed byte
 * positions, writes the results into MyApplication state (toiletState, hostState, debugValues,
 * hostModel) or SharedPreferencesUtil, and then posts an EventBus message. Two handlers,
 * sendOtaPackage and sendOtaFile, drive firmware-update exchanges. They compare each reply with
 * the last frame written (pendingFrame), write the next command through MyApplication.sendBytes,
 * and report through OtaCallback or StatusCallback. Both share the buffer string, which gathers
 * partial replies across calls. Whether sendConfig or sendReset reads the debug values, and which
 * byte sendUpdate takes the seated status from, depends on hostModel being 0 together with a
 * toilet name containing "ELVENIA_E520".
 */
package com.elvenia.controller.bluetooth;

import android.preference.PreferenceManager;
import android.util.Log;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.data.ActivationEvent;
import com.elvenia.controller.data.BlackBoxEventMessage;
import com.elvenia.controller.data.FactoryEventMessage;
import com.elvenia.controller.data.HardwareStateEventMessage;
import com.elvenia.controller.data.HostModelEventMessage;
import com.elvenia.controller.ota.OtaCallback;
import com.elvenia.controller.ota.OtaProtocol;
import app.listener.StatusCallback;
import org.greenrobot.eventbus.EventBus;

/**
 * 主机消息处理
 * 负责解析主机协议发来的响应数据并分发到 MyApplication/EventBus
 */
public class HostMessageHandler implements CommandSender {
    public static final String TAG = "g";

    /**
     * Holds partial replies between calls to the two OTA handlers: reply hex in sendOtaPackage and
     * reply text in sendOtaFile. Branches that recognise a complete reply reset it to empty;
     * otherwise it keeps growing until setBuffer or a reset branch clears it.
     */
    public String buffer = "";

    public static String getTag() {
        return TAG;
    }

    @Override
    public void sendHeartbeat(byte[] frame) {
        // frame[27] is read before the validity check, so even a rejected frame must be at least 28
        // bytes long.
        AppLogger.log(TAG, "host model = " + frame[27]);

        // A frame whose command byte isValidFrame rejects leaves the host model untouched.
        if (!isValidFrame(frame)) {
            return;
        }

        // The change event is posted only when HostModelHelper reports a change, but every
        // accepted frame stores the model in MyApplication and in preferences.
        boolean hostModelChanged = HostModelHelper.switchHostModel(frame[27]);

        if (hostModelChanged) {
            AppLogger.log(TAG, "EventBus post: HostModelEventMessage");
            EventBus.getDefault().post(new HostModelEventMessage("com.elvenia.MAINSCREEN_CHANGE"));
        }

        MyApplication myApplication = MyApplication.getInstance();
        myApplication.hostModel = frame[27];
        SharedPreferencesUtil.getInstance().put("mHostModel", myApplication.hostModel);
    }

    //解析主机返回的状态数据
    @Override
    public void sendAck(byte[] frame) {
        MyApplication myApplication = MyApplication.getInstance();
        // Only the low two bits of this byte decide which wash setting group is updated below.
        byte function = frame[10];
        //解析高四位数据，变成byte，占1个字节
        byte water_temp = (byte) (frame[11] >> 4);
        //解析低四位数据，变成byte，占1个字节
        byte position = (byte) ((frame[11]) & 0x0F);
        // Shifting a signed byte extends the sign, so a byte of 0xA3 gives -6 for the high nibble
        // and 3 for the low one.
        byte flow = (byte) (frame[12] >> 4);

        AppLogger.log(TAG, "waterTemp="+ water_temp + " position="+ position + " flow="+ flow);

        // A value of 1 updates wash, 2 updates bidet and 3 updates strong. A value of 0 updates
        // none of them, while the seat and other settings below are stored for every value.
        switch (function & 0x03) {
            case 1:
                myApplication.toiletState.setWashFlow(flow);
                myApplication.toiletState.setWashPosition(position);
                myApplication.toiletState.setWashTemperature(water_temp);
                break;
            case 2:
                myApplication.toiletState.setBidetFlow(flow);
                myApplication.toiletState.setBidetPosition(position);
                myApplication.toiletState.setBidetTemperature(water_temp);
                break;
            case 3:
                myApplication.toiletState.setStrongFlow(flow);
                myApplication.toiletState.setStrongPosition(position);
                myApplication.toiletState.setStrongTemperature(water_temp);
                break;
        }

        //座垫温度
        myApplication.toiletState.setSeatTemperature(frame[12]&0x0F);
        //喷嘴位置
        myApplication.toiletState.setDryingNozzlePosition(frame[13]&0x0F);
        //风速温度
        myApplication.toiletState.setWindTemperature(frame[13]>>4);
        //除臭
        SharedPreferencesUtil.getInstance().put("deodorant_set", frame[14]>>6 == 1);
        //预湿
        SharedPreferencesUtil.getInstance().put("pre_wetting", (byte) ((frame[14]&0x0C)>>2) == 1);
        //冲水
        SharedPreferencesUtil.getInstance().put("flush_setting", (frame[14]&0x03) == 1);
        //离座冲
        SharedPreferencesUtil.getInstance().put("leave_seat_flush_setting", (frame[14]&0x03) == 1);
        //节能、节能状态
        byte eco = (byte) ((frame[15]&0xF0)>>4);
        // Eco sits in the high nibble of frame[15] and the night-light setting in bits 2..3.
        // Example: 0x38 gives eco 3 and night 2.
        byte night = (byte) ((frame[15]&0xC)>>2);
        Log.d(TAG, "eco: " + eco + ", night: " + night);
        // A zero eco value stores eco_state 1 and power_saving_setting 4. Otherwise eco_state is 0
        // and the setting is eco-1, so eco 3 stores 2. Night-light and both flip settings use the
        // same mapping: 0 stores 2 and n stores n-1.
        SharedPreferencesUtil.getInstance().put("eco_state", eco == 0 ? 1 : 0);
        SharedPreferencesUtil.getInstance().put("power_saving_setting", eco == 0 ? 4 : eco - 1); //节能时长
        //夜灯
        SharedPreferencesUtil.getInstance().put("nightlight_setting", night == 0 ? 2 : night - 1);

        //设定来人距离（人来距离）
        byte distance = (byte) ((frame[16]&0xE0)>>5);
        //人来翻盖（人来翻盖时间）
        byte auto_flip = (byte) ((frame[16]&0x1C) >> 2);

        //人来距离
        SharedPreferencesUtil.getInstance().put("sensor_distance", (frame[16]&0xE0)>>5);
        //人来翻
        SharedPreferencesUtil.getInstance().put("auto_flip_set", auto_flip == 0 ? 2 : auto_flip - 1);
        //感应翻盖
        SharedPreferencesUtil.getInstance().put("auto_sensing_flip_set", auto_flip == 0 ? 2 : auto_flip - 1);
        //自动关盖
        SharedPreferencesUtil.getInstance().put("auto_close", (frame[16]&0x03) == 1);
        // Distance comes from the top three bits of frame[16] (0..7), auto-flip from bits 2..4 and
        // auto-close from bits 0..1.
        Log.d("xx", "distance=" + distance);
        // Posted only after every field from this frame has been stored.
        EventBus.getDefault().post(new HostModelEventMessage("com.elvenia.MAINSCREEN_CHANGE"));
    }

    @Override
    public void sendStatusQuery(byte[] frame) {
    }

    @Override
    public void sendConfig(byte[] frame) {
        // Runs for every host except an E520 name with hostModel 0. That combination reads the
        // same two values from bytes 19 and 20 in sendReset instead.
        MyApplication myApplication = MyApplication.getInstance();
        // E520 且主机型号为0时由 sendReset 处理
        if (myApplication.hostModel != 0
                || !myApplication.toiletName.toUpperCase().contains("ELVENIA_E520")) {
            myApplication.debugValues.setDistanceValue(frame[22]);
            // Masking passes 0..255, so a byte of 0xC8 arrives as 200, while the distance value
            // above is passed as a signed byte.
            myApplication.debugValues.setLinminduValue(frame[23]&0xFF);
            Log.d("xx", "setLinminduValue=" + (frame[23]&0xFF));
            EventBus.getDefault().post(new FactoryEventMessage("com.elvenia.FACTORYMENU_VALUES_CHANGE"));
        }
    }

    @Override
    public void sendSettings(byte[] frame) {
    }

    @Override
    public void sendControl(byte[] frame) {
    }

    @Override
    public void sendPlayback(byte[] frame) {
        int state;

        // Only 0x55 maps to state 0; every other value, including 0, maps to 1.
        if (frame[22] == 0x55) {
            state = 0;
        } else {
            state = 1;
        }

        EventBus.getDefault().post(new ActivationEvent("com.elvenia.SET_ACTIVATION_STATE", state));
    }

    @Override
    public void sendVolume(byte[] frame) {
    }

    @Override
    public void sendInput(byte[] frame) {
        MyApplication myApplication = MyApplication.getInstance();
        // Hard states 1..3 read bytes 21, 20 and 19 in descending order, while states 4 and 5 read
        // bytes 17 and 18.
        myApplication.hostState.setHardState1(frame[21]);
        myApplication.hostState.setHardState2(frame[20]);
        myApplication.hostState.setHardState3(frame[19]);
        myApplication.hostState.setHardState4(frame[17]);
        myApplication.hostState.setHardState5(frame[18]);
        EventBus.getDefault().post(new HardwareStateEventMessage("com.elvenia.HARDWARE_STATE_CHANGE"));
    }

    @Override
    public void sendNamedData(byte[] frame, String hexString) {
        byte modeByte = frame[4];
        String searchSerialNumber = null;

        // Mode byte frame[4] picks the offset and length passed to HexUtils.parseAsciiField; modes
        // 0x14 and 0x16 use the same field.
        if (modeByte == 0x12) {
            searchSerialNumber = HexUtils.parseAsciiField(hexString, 20, 19);
            // Only mode 0x12 stores the result as the pending name.
            MyApplication.getInstance().pendingName = searchSerialNumber;
        } else if (modeByte == 0x14) {
            searchSerialNumber = HexUtils.parseAsciiField(hexString, 18, 20);
        } else if (modeByte == 0x16) {
            searchSerialNumber = HexUtils.parseAsciiField(hexString, 18, 20);
        } else if (modeByte == 0x10) {
            searchSerialNumber = HexUtils.parseAsciiField(hexString, 20, 12);
            // substring(0, 10) needs at least ten characters in the parsed field, otherwise it
            // throws StringIndexOutOfBoundsException.
            HostModelHelper.onSoftwareReceived(searchSerialNumber.substring(0, 10));
        }

        Log.d(TAG, "searchSerialNumber: " + searchSerialNumber);
        // The event is posted for every mode, so an unlisted mode posts it with a null serial
        // number.
        BlackBoxEventMessage blackBoxEventMessage = new BlackBoxEventMessage("get_serial_number");
        blackBoxEventMessage.setType(frame[4]);
        // Bytes 6..8 form a 24-bit big-endian module id, each byte masked to 0..255, so 01 02 03
        // gives 0x010203 = 66051.
        blackBoxEventMessage.setModule((frame[6] & 0xFF) << 16 | (frame[7] & 0xFF) << 8 | (frame[8] & 0xFF));
        blackBoxEventMessage.setSerialNumber(searchSerialNumber);
        EventBus.getDefault().post(blackBoxEventMessage);
    }

    @Override
    public void sendOtaPackage(String otaResult, String hexString, byte[] pendingFrame, OtaCallback otaCallback) {
        AppLogger.print(TAG, "readOTAData hexString=" + HexUtils.toHexSpaced(HexUtils.hexToBytes(hexString)));
        MyApplication myApplication = MyApplication.getInstance();
        // Every call marks the app as flushing.
        myApplication.flushing = true;
        OtaProtocol otaProtocol = OtaProtocol.getInstance();

        // The last written frame is compared both as text, for AT commands, and as hex, for
        // bootloader frames.
        String pendingText = new String(pendingFrame);
        String pendingHex = HexUtils.toHex(pendingFrame);
        // Line endings are stripped so that a reply of "OK\r\n" compares equal to "OK".
        otaResult = otaResult.replace("\r\n", "").replace("\n", "");

        // The callback receives "OK" itself, or the raw reply hex for any other result.
        if (otaCallback != null) {
            if (otaResult.equals("OK")) {
                otaCallback.onInfo(otaResult);
            } else {
                otaCallback.onInfo(hexString);
            }
        }

        // && binds tighter than ||, so this branch matches AT+RF=1 answered by either OK or RF=1,
        // and it only logs.
        if (pendingText.equals("AT+RF=1") && otaResult.equals("OK") || pendingText.equals("AT+RF=1") && otaResult.equals("RF=1")) {
            AppLogger.log(TAG, "开启射频");

        } else if (pendingText.equals("AT+RF=0") && otaResult.equals("OK") || pendingText.equals("AT+RF=0") && otaResult.equals("RF=0")) {
            AppLogger.log(TAG, "关闭射频");

            // Once RF is off and a send session is active, the MCU OTA command is written from a
            // new thread.
            if (myApplication.sending) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myApplication.sendBytes("AT+OTA=MAIN_MCU".getBytes());
                    }
                }).start();
            }

        } else if (pendingHex.equals("0F") && hexString.equals("0F")) {
            // Bootloader 应答 0F
            AppLogger.log(TAG, "myApp.mulDataSend=" + myApplication.sending);

            // This is the bootloader handshake. While sending is true, each expected reply to one
            // fixed frame makes the next fixed frame be written: a 0F echo leads to the second
            // frame, and any reply to that leads to the third.
            if (myApplication.sending) {
                myApplication.sendBytes(HexUtils.hexToBytes("0F00000004"));
            }
            AppLogger.log(TAG, "Bootloader通讯正常");

        } else if (pendingHex.equals("0F00000004")) {
            if (otaCallback != null) {
                otaCallback.onProgressText(hexString);
            }
            if (myApplication.sending) {
                myApplication.sendBytes(HexUtils.hexToBytes("0F01FEFF3F000200B46D04"));
            }

        } else if (pendingHex.equals("0F01FEFF3F000200B46D04")) {
            if (otaCallback != null) {
                otaCallback.onWarning(hexString);
            }
            // The reply to the third handshake frame goes to onWarning and clears sending, which
            // ends the chain.
            myApplication.sending = false;

        } else if (pendingFrame.length > 1 && pendingFrame[1] == 2) {
            // 自定义协议传输回调
            buffer += hexString;

            // This custom-protocol branch runs when byte 1 of the written frame is 2. The expected
            // length comes from hex characters 12..13 of the unescaped written frame, not from the
            // reply.
            String unescapedFrame = otaProtocol.unescapeFrame(pendingHex);

            int frameLength = Integer.parseInt(unescapedFrame.substring(12, 14), 16);
            // Waits for more data until the latest chunk ends in 04 and the buffer holds at least
            // frameLength*4+4 hex characters; a length byte of 0x10 needs 68. The buffer keeps its
            // content when this returns.
            if (!hexString.endsWith("04") || buffer.length() < frameLength * 4 + 4) {
                return;
            }

            AppLogger.log(TAG, "begin read hexstring=" + buffer);
            // Unescaping happens only once the whole frame is buffered.
            buffer = otaProtocol.unescapeFrame(buffer);
            AppLogger.log(TAG, "after read hexstring=" + buffer);
            // Drops the first and last byte (two hex characters each) and passes the rest to
            // onFrame together with the BLE connection flag.
            String payload = buffer.substring(2, (buffer.length() - 2));
            AppLogger.log(TAG, "subString len=" + payload.length() + "=" + payload);
            if (otaCallback != null) {
                otaCallback.onFrame(HexUtils.hexToBytes(payload), myApplication.bleConnected);
            }
            buffer = "";

        } else if (pendingFrame.length > 2 && pendingFrame[1] == 5 && pendingFrame[2] == 4
                && (hexString.contains("C7") || hexString.contains("87"))) {
            // Reports failure when the written frame had 5 and 4 in bytes 1 and 2 and the reply
            // hex contains C7 or 87 anywhere.
            if (otaCallback != null) {
                otaCallback.onOtaFailed();
            }

        } else {

            // In the fallback, a reply of exactly 0F starts a fresh buffer and other replies are
            // appended.
            if (hexString.equals("0F")) {
                buffer = "";
            }
            buffer += hexString;

            AppLogger.log(TAG, "readString-" + buffer);
            // Nothing is compared until the buffer exceeds four hex characters. After that, only
            // two exact strings trigger onComplete or onDataFrameSent and clear the buffer;
            // anything else keeps accumulating.
            if (buffer.length() > 4) {

                if (buffer.equals("0F03633004")) {
                    buffer = "";
                    if (otaCallback != null) {
                        otaCallback.onComplete();
                    }

                } else if (buffer.equals("0F0504844004")) {
                    buffer = "";
                    if (otaCallback != null) {
                        otaCallback.onDataFrameSent();
                    }
                }
            } else {
                return;
            }
        }
    }


    @Override
    public void sendReset(byte[] frame) {

        MyApplication myApplication = MyApplication.getInstance();
        // Reads the same debug values as sendConfig, but from bytes 19 and 20, and only for an
        // E520 name with hostModel 0.
        if (myApplication.hostModel == 0 && myApplication.toiletName.toUpperCase().contains("ELVENIA_E520")) {
            myApplication.debugValues.setDistanceValue(frame[19]);
            myApplication.debugValues.setLinminduValue(frame[20]&0xFF);
            EventBus.getDefault().post(new FactoryEventMessage("com.elvenia.FACTORYMENU_VALUES_CHANGE"));
        }
    }

    @Override
    public void sendUpdate(byte[] frame) {
        MyApplication myApplication = MyApplication.getInstance();
        // 记录软件版本号
        if (isValidFrame(frame)) {
            myApplication.hostState.setSoftVersion(frame[26]);
        }

        // Bit 0 of byte 25 is used for an E520 name with hostModel 0, and bit 0 of byte 20 for all
        // other hosts.
        if (myApplication.hostModel == 0 && myApplication.toiletName.toUpperCase().contains("ELVENIA_E520")) {
            myApplication.hostState.setSeatedStatus(frame[25]&0x01);
        } else {
            myApplication.hostState.setSeatedStatus(frame[20]&0x01);
        }

        AppLogger.log("xx", "SeatedStatus=" + myApplication.hostState.getSeatedStatus());

        // When exhibit_mode is set in the default shared preferences, both toasts below are
        // suppressed.
        boolean isExhibitModeOn = PreferenceManager.getDefaultSharedPreferences(myApplication.getApplicationContext()).getBoolean("exhibit_mode", false);
        // Command byte -102 is 0x9A read as a signed byte. The first toast shows for commands
        // 0x9A, 58, or 7 with parameter 0 or 2, when someone is seated and the host model is not
        // 11.
        if (frame[3] == -102
                || frame[3] == 58
                || (frame[3] == 7 && (frame[4] == 0x02 || frame[4] == 0x00))) {

            // 是否是观展模式，观展模式直接滤过推送消息
            if (!isExhibitModeOn) {
                // 是否有人
                if (myApplication.hostState.getSeatedStatus() == 1 && myApplication.hostModel != 11) {
                    // The toast is shown through runOnUiThread on MyApplication.currentActivity,
                    // so that activity must be non-null here.
                    myApplication.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myApplication.showToast(myApplication.currentActivity, myApplication.getApplicationContext().getString(2131755484));
                        }
                    });
                }
            }
        }

        // The second toast needs a command whose low nibble is 1..4 and an empty seat. The
        // commands in the first block have low nibbles 0xA, 0xA and 0x7, so a single frame never
        // triggers both toasts.
        byte songNum = (byte) (frame[3] & 0x0F);
        if (songNum == 0x01 || songNum == 0x02 || songNum == 0x03 || songNum == 0x04) {

            // 是否是观展模式，观展模式直接滤过推送消息
            if (!isExhibitModeOn) {
                if (myApplication.hostState.getSeatedStatus() == 0) {
                    myApplication.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myApplication.showToast(myApplication.currentActivity, myApplication.getApplicationContext().getString(2131755353));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void sendQuery(byte[] frame) {
    }

    @Override
    public void sendNotify(byte[] frame) {
        MyApplication myApplication = MyApplication.getInstance();
        // Four cover and seat values are taken from bytes 22..25 and stored as signed bytes.
        myApplication.debugValues.setCoverOpenValue(frame[22]);
        myApplication.debugValues.setCoverCloseValue(frame[23]);
        myApplication.debugValues.setSeatOpenValue(frame[24]);
        myApplication.debugValues.setSeatCloseValue(frame[25]);
        EventBus.getDefault().post(new FactoryEventMessage("com.elvenia.FACTORYMENU_VALUES_CHANGE"));
    }

    // 处理 Ymodem OTA 返回数据
    @Override
    public void sendOtaFile(String otaResult, String hexString, byte[] pendingFrame, StatusCallback statusCallback) {
        AppLogger.log(TAG, "readYmodenOTAData=" + otaResult + ",hexString=" + hexString);
        // Replies whose text starts with "[CV]", or whose hex starts with 020E30, are dropped
        // before the buffer is touched.
        if (otaResult.startsWith("[CV]")) {
            return;
        }

        if (hexString.startsWith("020E30")) {
            return;
        }

        MyApplication myApplication = MyApplication.getInstance();
        String pendingText = new String(pendingFrame);

        // For MWAVE, a 029A30 reply to AT+OTA=MWAVE makes the same command be written again,
        // without buffering.
        if (hexString.startsWith("029A30") && "MWAVE".equals(myApplication.mainTag) && pendingText.equals("AT+OTA=MWAVE")) {
            myApplication.sendBytes("AT+OTA=MWAVE".getBytes());
            return;

        } else {
            // Unlike sendOtaPackage, this handler accumulates reply text rather than hex.
            buffer += otaResult;
            AppLogger.log(TAG, "readString=" + buffer);
        }

        if (pendingText.equals("AT+RF=1") && otaResult.equals("OK") || pendingText.equals("AT+RF=1") && otaResult.equals("RF=1")) {
            buffer = "";
            AppLogger.log(TAG, "开启射频");

        } else if (pendingText.equals("AT+RF=0") && otaResult.equals("OK") || pendingText.equals("AT+RF=0") && otaResult.equals("RF=0")) {
            buffer = "";
            AppLogger.log(TAG, "关闭射频");
            // Turning RF off clears notified, so the next menu text is handled afresh.
            myApplication.notified = false;

            if (myApplication.sending) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The OTA target follows mainTag: MWAVE for that tag and MAIN_MCU for any
                        // other.
                        myApplication.sendBytes(("MWAVE".equals(myApplication.mainTag) ? "AT+OTA=MWAVE" : "AT+OTA=MAIN_MCU").getBytes());
                    }
                }).start();
            }
        } else if (buffer.contains("Waiting for the file") || (myApplication.notified && otaResult.contains("C"))) {
            // The file-wait text anywhere in the buffer, or a reply containing C after the menu
            // was seen, reports onConnected.
            Log.d(TAG, "Waiting for the file");
            buffer = "";
            myApplication.notified = false;
            if(statusCallback != null ) {
                statusCallback.onConnected();
            }

        } else if (hexString.contains("1818")) {
            // A reply whose hex contains 1818 reports onScanStarted.
            buffer = "";
            if (statusCallback != null) {
                statusCallback.onScanStarted();
             }

        } else if (buffer.contains("pleted Successfully") || buffer.contains("success download")) {
            buffer = "";
            Log.d(TAG, "listener: " + statusCallback + ", writeData.length: " + pendingFrame.length);
            // onDisconnected fires only when the written frame was 133 bytes long; the buffer is
            // cleared either way.
            if (statusCallback != null && pendingFrame.length == 133) {
                statusCallback.onDisconnected();
            }

        } else if (buffer.contains("OTA") || buffer.contains("load") || buffer.contains("Jump")) {
            // Menu text is acted on once per notified cycle. When updating and the written frame
            // was "a", "3" is sent. When not updating, "1" is sent from a new thread after 500 ms.
            // The buffer is cleared only on this first pass, so while notified stays true it keeps
            // growing.
            Log.d(TAG, "isReceiveMenu=" + myApplication.notified);
            Log.d(TAG, "isOTAFinished=" + myApplication.updating);
            if(!myApplication.notified) {
                myApplication.notified = true;

                if (pendingText.equals("a") && myApplication.updating ) {
                    AppLogger.log(TAG, "send 3 message");
                    myApplication.sendBytes("3".getBytes());

                } else if(!myApplication.updating && (pendingText.equals("a") || pendingText.equals("AT+OTA=MAIN_MCU") || pendingText.equals("AT+OTA=MWAVE"))) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                Log.e(HostMessageHandler.getTag(), "send 1 message");
                                myApplication.sendBytes("1".getBytes());
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }).start();
                }
                buffer = "";
            }

        } else if ((hexString.contains("06") || hexString.contains("43")) && hexString.length() < 5) {

            // Applies to short replies of at most four hex characters. onReadyForNextBlock fires
            // only for 06 with a written length above 3, or for 43 with a written length of 1.
            if (statusCallback != null && (hexString.contains("06") && pendingFrame.length > 3
                    || hexString.contains("43") && pendingFrame.length == 1)) {
                statusCallback.onReadyForNextBlock(hexString);
            }
            buffer = "";
            // Short ack replies clear the buffer whether or not the callback fired.
            return;

        }
    }

    @Override
    public void sendRaw(byte[] frame) {

    }

    @Override
    public void sendExtended(byte[] frame) {
        byte function = frame[3];
        byte execFlag = frame[4];
        byte paramHigh = frame[5];
        byte paramLow = frame[6];
        byte targetByte = frame[7];
    }

    // 判断是否为有效帧
    public boolean isValidFrame(byte[] frame) {
        // Rejects frames whose command byte is 31, 63, 57 or 5, and accepts all others. The frame
        // must have at least four bytes.
        return !(frame[3] == 31 || frame[3] == 63 || frame[3] == 57 || frame[3] == 5);
    }

    public void setBuffer(String s) {
        this.buffer = s;
    }
}
