/*
 * Turns user actions into commands for the connected device. Most methods take the shared
 * MyApplication instance, build a two-byte command frame with buildCommandBytes or a
 * CommandBuilder packet, and pass it to sendBytes. Index and boolean setters pick the second byte
 * from switch tables or small arithmetic. Toggle helpers read an on/off flag from
 * SharedPreferencesUtil, negate it, send the new state, then store it. handleFunctionClick
 * dispatches UI tiles on a type string to direct sends, toggles, activity launches, or dialogs
 * that send, persist and then call RefreshCallback.onRefresh. Some work runs later on a background
 * thread or a Timer: the MTU request, the water pressure packet and the remote pairing reset.
 */
package com.elvenia.controller.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import ble.BleUuids;
import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.activity.AutoFlushTimeActivity;
import com.elvenia.controller.activity.BleActivity2;
import com.elvenia.controller.activity.MoreSettingsActivity;
import com.elvenia.controller.activity.SeatTempActivity;
import com.elvenia.controller.activity.WashActivity;
import com.elvenia.controller.activity.WashActivityNoDry;
import com.elvenia.controller.data.ToiletStateData;

import dialog.ActionDialog;
import dialog.ChoiceDialog;
import dialog.ConfirmDialog;
import androidx.core.content.PermissionChecker;
import theme.ThemeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Declared abstract with only static members, so it is never instantiated and acts as a namespace.
 * Commands leave through sendBytes on the instance returned by MyApplication.getInstance.
 */
public abstract class FunctionCommandCtl {

    /**
     * Opcode 0x37 is shared by many start methods below, and only the second byte differs. So
     * 0x37/0x01 here sits beside 0x37/0x00 in startWashFront and 0x37/0x02 in startWashRear.
     */
    public static void sendSeatIdle() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x37, (byte) 0x01));
    }

    /**
     * Both command bytes are zero. stopAllFunctions (0x10/0x00) and startStopWash (0x3F/0x00) pair
     * a zero second byte with other opcodes, so they are separate frames.
     */
    public static void sendIdleCommand() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x00, (byte) 0x00));
    }

    /**
     * Called from the standBy confirm listener in handleFunctionClick, so this 0x20/0x01 frame
     * goes out only after the user accepts the prompt.
     */
    public static void sendStandBy(Context context) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x20, (byte) 0x01));
    }

    /**
     * Opcode 0x09 carries three flush frames: setFlush(true) sends 0x00, this method 0x01 and
     * setFlush(false) 0x02. handleFunctionClick maps the flush, halfFlush and bigFlush tiles to
     * them.
     */
    public static void sendHalfFlush() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x09, (byte) 0x01));
    }

    /**
     * Shares opcode 0x07 with sendOpenSeat (0x02) and turnOffAll (0x00). The second byte alone
     * picks which of the three frames is sent, so these values must stay distinct.
     */
    public static void sendOpenLid() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x07, (byte) 0x01));
    }

    public static void sendOpenSeat() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x07, (byte) 0x02));
    }

    /**
     * 0xFA is above the signed byte range, but the (byte) cast keeps the low eight bits. The frame
     * therefore carries the bit pattern 0xFA, which Java holds as -6.
     */
    public static void sendClearCommand(Context context) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0xFA, (byte) 0x00));
    }

    /**
     * Opcode 0x3F groups one-shot actions told apart by the second byte: 0x00 startStopWash, 0x01
     * startSelfCleanNow, 0x10 requestMtuAfterDelay, 0x12 sendResetCommand, 0x24 here and 0x25
     * startSelfCheck.
     */
    public static void startSeatSelfTest() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x3F, (byte) 0x24));
    }

    public static void startSelfCheck() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x3F, (byte) 0x25));
    }

    /**
     * Reached from the close tile in handleFunctionClick; it is the 0x00 member of the 0x07 group
     * used by sendOpenLid and sendOpenSeat.
     */
    public static void turnOffAll() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x07, (byte) 0x00));
    }

    /**
     * Both dryer setters use opcode 0x7A and send 0x00 for off, but their on values differ: 0x01
     * here and 0x02 in setSeatDryerMode. So setSeatDryer(true) and setSeatDryerMode(true) are
     * different frames.
     */
    public static void setSeatDryer(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x7A, (byte) 0x01) : application.buildCommandBytes((byte) 0x7A, (byte) 0x00));
    }

    public static void setSeatDryerMode(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x7A, (byte) 0x02) : application.buildCommandBytes((byte) 0x7A, (byte) 0x00));
    }

    public static void startWashRear() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x37, (byte) 0x02));
    }

    public static void startFeminineWash() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x37, (byte) 0x10));
    }

    //儿童洗
    public static void startChildrenWash() {
        // Opcode 0x0D appears nowhere else in this class; this method runs from the childrenWash
        // tile in handleFunctionClick.
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x0D, (byte) 0x03));
    }

    /**
     * The 0x37 values 0x0B to 0x12 are spread over startStandbyClean, startBidetMode,
     * startSterilizeCycle, this method, startBowlWash, startFeminineWash, startAirWash and
     * startWashPressureB. Check this range before adding another 0x37 value.
     */
    public static void startSeatWash() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x37, (byte) 0x0E));
    }

    /**
     * Opcode 0x2F is shared with startDescalingCycle (0x28) and setSeatHeaterState (0x21 on, 0x20
     * off), so 0x27 here must not collide with them.
     */
    public static void startSeatWarm() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x2F, (byte) 0x27));
    }

    public static void startBowlWash() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x37, (byte) 0x0F));
    }

    public static void startWashPressureB() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x37, (byte) 0x12));
    }

    public static void startWashFront() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x37, (byte) 0x00));
    }

    public static void startSterilizeCycle() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x37, (byte) 0x0D));
    }

    public static void startStandbyClean() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x37, (byte) 0x0B));
    }

    public static void startAirWash() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x37, (byte) 0x11));
    }

    /**
     * Opcode 0x57 has three users: startBidetWash sends 0x03, startSecondaryWash 0x04 and this
     * method 0x08.
     */
    public static void startDeodorizeWash() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x57, (byte) 0x08));
    }

    public static void startSecondaryWash() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x57, (byte) 0x04));
    }

    //泡沫盾模式清洗
    public static void startFoamShield() {
        // Opcode 0x4A is shared widely: setDeodorizeEnable uses 0x00/0x01, setChugouEnable
        // 0x20/0x21, this method 0x22, setLevelMode74 0x23 to 0x25 and setHalfFlushState
        // 0x26/0x27.
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x4A, (byte) 0x22));
    }

    public static void startStopWash() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x3F, (byte) 0x00));
    }

    public static void startSelfCleanNow() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x3F, (byte) 0x01));
    }

    public static void startDescalingCycle() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x2F, (byte) 0x28));
    }

    public static void startBidetWash() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x57, (byte) 0x03));
    }

    public static void startBidetMode() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x37, (byte) 0x0C));
    }

    /**
     * The only 0x30 frame in this class, with a zero second byte.
     */
    public static void startDrainCycle() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x30, (byte) 0x00));
    }

    /**
     * The stop tile in handleFunctionClick calls this and then resets the stored MassageMode to 0.
     */
    public static void stopAllFunctions() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x10, (byte) 0x00));
    }

    /**
     * Expects exactly three Boolean elements in the order lid, seat, flush. A null or wrongly
     * sized list returns without sending. A null element fails on unboxing, and a non-Boolean
     * element throws ClassCastException.
     */
    public static void applyLidSeatFlush(List states) {
        if (states == null || states.size() != 3) return;

        boolean openLid = (Boolean) states.get(0);
        boolean openSeat = (Boolean) states.get(1);
        boolean flush = (Boolean) states.get(2);

        AppLogger.debug("FunctionCommandCtl", "openLid:" + openLid + ",openSeat:" + openSeat + ",flush:" + flush);

        MyApplication application = MyApplication.getInstance();
        // The eight branches cover every combination of the three flags, so cmd is set on each
        // path. For example, lid true, seat false and flush true matches the third branch and
        // sends 0x49/0x17.
        byte[] cmd = null;

        // Several of these 0x49 frames match other setters byte for byte. 0x49/0x13 equals
        // setDryerStrength(2), setAutoFlipFlushMode(0) and setDryerEnable(true), and 0x49/0x10
        // equals setDryerEnable(false) and setNozzleDirection(false).
        if (openLid && openSeat && flush) {
            cmd = application.buildCommandBytes((byte) 0x49, (byte) 0x13);
        } else if (openLid && openSeat && !flush) {
            cmd = application.buildCommandBytes((byte) 0x49, (byte) 0x11);
        } else if (openLid && !openSeat && flush) {
            cmd = application.buildCommandBytes((byte) 0x49, (byte) 0x17);
        } else if (!openLid && openSeat && flush) {
            cmd = application.buildCommandBytes((byte) 0x49, (byte) 0x14);
        } else if (!openLid && openSeat && !flush) {
            cmd = application.buildCommandBytes((byte) 0x49, (byte) 0x16);
        } else if (!openLid && !openSeat && flush) {
            cmd = application.buildCommandBytes((byte) 0x49, (byte) 0x12);
        } else if (openLid && !openSeat && !flush) {
            cmd = application.buildCommandBytes((byte) 0x49, (byte) 0x15);
        } else if (!openLid && !openSeat && !flush) {
            cmd = application.buildCommandBytes((byte) 0x49, (byte) 0x10);
        }
        if (cmd != null) {
            application.sendBytes(cmd);
        }
    }

    /**
     * Index 0 to 2 map to 0x11, 0x12 and 0x13, and index 3 maps to 0x10. That last value is the
     * same frame setDryerEnable(false) sends.
     */
    public static void setDryerStrength(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (index) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x11);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x12);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x13);
                break;
            case 3:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x10);
                break;
        }
        application.sendBytes(bytes);
    }

    /**
     * Index 0 and 1 send 0x31 and 0x32, the same frames as setDeodorizeMode(0) and (1). Index 2
     * sends 0x10.
     */
    public static void setDryingMode(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (index) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x31);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x32);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x10);
                break;
        }
        application.sendBytes(bytes);
    }

    /**
     * Maps 0, 1, 2 and 3 to 0x13, 0x14, 0x12 and 0x10. The order is not ascending, so a list
     * feeding this index has to follow this table, not the byte order.
     */
    public static void setAutoFlipFlushMode(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (index) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x13);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x14);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x12);
                break;
            case 3:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x10);
                break;
        }
        application.sendBytes(bytes);
    }

    /**
     * The index is the second byte as-is, and the cast keeps only its low eight bits. For example,
     * 256 goes out as 0x00 and 257 as 0x01.
     */
    public static void setWashTypeIndex(int index) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x56, (byte) index));
    }

    // 第10字节写入取值，第29字节为校验和
    public static void sendFrameWithHeatLevel(int level) {
        // The frame from buildCommandBytes must be at least 30 bytes long, or the writes to
        // positions 10 and 29 throw ArrayIndexOutOfBoundsException.
        MyApplication application = MyApplication.getInstance();
        byte[] frame = application.buildCommandBytes((byte) 0x5A, (byte) 0x52);
        // The level is written before the checksum is computed, so the checksum covers it.
        // Computing it first would leave byte 29 matching the old byte 10.
        frame[10] = (byte) level;
        int checksum = CommandBuilder.checksum(frame);
        // Only the low eight bits of the int from CommandBuilder.checksum survive the cast into
        // byte 29.
        frame[29] = (byte) checksum;
        application.sendBytes(frame);
    }

    /**
     * Index 1 and 2 send 0x24 and 0x25. Index 0 and every other value reach the default and send
     * 0x23, so this setter always sends a frame.
     */
    public static void setLevelMode74(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes;
        switch (index) {
            case 1:
                bytes = application.buildCommandBytes((byte) 0x4A, (byte) 0x24);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x4A, (byte) 0x25);
                break;
            default:
                bytes = application.buildCommandBytes((byte) 0x4A, (byte) 0x23);
                break;
        }
        application.sendBytes(bytes);
    }

    /**
     * Index 0 to 5 map to 0x20, 0x22, 0x23, 0x24, 0x26 and 0x2C under opcode 0x19, skipping 0x21
     * and 0x25. Any other index leaves bytes null, and the guard below sends nothing.
     */
    public static void setSeatWashMode(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (index) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x20);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x22);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x23);
                break;
            case 3:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x24);
                break;
            case 4:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x26);
                break;
            case 5:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x2C);
                break;
        }
        if (bytes != null) {
            application.sendBytes(bytes);
        }
    }

    /**
     * Opcode 0x29 is also used by setFlushTime and setFlushTimeThree, which send the index itself.
     * Here the mapping differs: index 4 sends 0x06 and index 5 sends 0x0C, while index 0 sends
     * 0x00 just as setFlushTime(0) does.
     */
    public static void setSeatHeatLevel(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (index) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x00);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x02);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x03);
                break;
            case 3:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x04);
                break;
            case 4:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x06);
                break;
            case 5:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x0C);
                break;
        }
        if (bytes != null) {
            application.sendBytes(bytes);
        }
    }

    /**
     * Levels 1 to 3 send 3 minus the level, so 1 gives 0x02 and 3 gives 0x00; level 0 sends 0x07,
     * and other levels send nothing. The nightLightPeopleSensor dialog passes its list position
     * straight in.
     */
    public static void setPeopleSensorLevel(int level) {
        MyApplication application = MyApplication.getInstance();

        byte[] bytes = null;
        switch (level) {
            case 1:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x02);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x01);
                break;
            case 3:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x00);
                break;
            case 0:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x07);
                break;
        }
        if (bytes != null) {
            application.sendBytes(bytes);
        }
    }

    /**
     * Levels 0 to 2 send 2 minus the level, so 0 gives 0x02 and 2 gives 0x00. These are the frames
     * of setPeopleSensorLevel(1) to (3), shifted down one index; other levels send nothing.
     */
    public static void setSensorLevel(int level) {
        MyApplication application = MyApplication.getInstance();

        byte[] bytes = null;
        switch (level) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x02);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x01);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x00);
                break;
        }
        if (bytes != null) {
            application.sendBytes(bytes);
        }
    }

    /**
     * Levels 0 to 3 send 0x31 to 0x34 and level 4 sends 0x10. Levels 0 and 1 match
     * setDryingMode(0) and (1) frame for frame.
     */
    public static void setDeodorizeMode(int level) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (level) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x31);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x32);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x33);
                break;
            case 3:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x34);
                break;
            case 4:
                bytes = application.buildCommandBytes((byte) 0x49, (byte) 0x10);
                break;
        }
        application.sendBytes(bytes);
    }

    /**
     * Opcode 0x5A also serves setNightColor, the sensor levels, setNightLightBrightness,
     * setSeatStatus and both checksum frames. Its 0x21 and 0x20 here equal setSeatStatus(0) and
     * setSeatStatus(2).
     */
    public static void setLightEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x5A, (byte) 0x21) : application.buildCommandBytes((byte) 0x5A, (byte) 0x20));
    }

    /**
     * Sends 0x4A/0x01 for on and 0x4A/0x00 for off. toggleDeodorant is its caller in this class,
     * reached from the deo tile.
     */
    public static void setDeodorizeEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x4A, (byte) 0x01) : application.buildCommandBytes((byte) 0x4A, (byte) 0x00));
        Map<String, Object> deo = new HashMap<>();
        deo.put("deo", isOpen ? 1 : 0);
    }

    /**
     * Reads the stored deodorant_set flag (true when absent), negates it, sends the new state,
     * then stores it. So the first call on an empty store sends off. The cast to boolean throws if
     * the key holds another type.
     */
    public static void toggleDeodorant() {
        boolean isOpen = !(boolean) SharedPreferencesUtil.getInstance().get("deodorant_set", true);
        setDeodorizeEnable(isOpen);
        SharedPreferencesUtil.getInstance().put("deodorant_set", isOpen);
    }

    /**
     * Sends 0x49/0x12 for true and 0x49/0x10 for false, the same frames as setDryerStrength(1) and
     * setDryerStrength(3).
     */
    public static void setNozzleDirection(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x49, (byte) 0x12) : application.buildCommandBytes((byte) 0x49, (byte) 0x10));
    }

    public static void setDryerEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x49, (byte) 0x13) : application.buildCommandBytes((byte) 0x49, (byte) 0x10));
    }

    /**
     * Opcode 0x6 is the same value as 0x06. The index goes out unchecked, cut to its low eight
     * bits.
     */
    public static void setDryerTemperature(int index) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x6, (byte) index));
        Map<String, Object> dryer = new HashMap<>();
        dryer.put("dryer_temp", index);
    }

    /**
     * Opcode 0x19 carries many settings: setAutoFlush uses 0x01/0x00, this method 0x03/0x02,
     * setSeatSensor 0x05/0x04, setSensorMode 0x10 to 0x12 and setSeatWashMode 0x20 to 0x2C.
     */
    public static void setSeatWarmEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x19, (byte) 0x03) : application.buildCommandBytes((byte) 0x19, (byte) 0x02));
    }

    //消毒
    public static void setSterilizeMode(boolean isOpen) {
        // Opcode 0x2A is shared three ways: this method sends 0x21/0x20, setSterilizeOption
        // 0x23/0x22 and setSelfCleanEnable 0x02/0x01.
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x2A, (byte) 0x21) : application.buildCommandBytes((byte) 0x2A, (byte) 0x20));
    }

    public static void setSterilizeOption(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x2A, (byte) 0x23) : application.buildCommandBytes((byte) 0x2A, (byte) 0x22));
    }

    /**
     * Index 0 to 2 send 0x19/0x10 to 0x19/0x12 in order; other indexes send nothing.
     */
    public static void setSensorMode(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (index) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x10);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x11);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x12);
                break;
        }
        if (bytes != null) {
            application.sendBytes(bytes);
        }
    }

    /**
     * Index 0 and 2 send the same frames as setSeatSensor(true) and setSeatSensor(false), and
     * index 1 sends 0x19/0x09. Other indexes send nothing.
     */
    public static void setSensorMode2(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (index) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x05);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x09);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x19, (byte) 0x04);
                break;
        }
        if (bytes != null) {
            application.sendBytes(bytes);
        }
    }

    public static void setSeatSensor(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x19, (byte) 0x05) : application.buildCommandBytes((byte) 0x19, (byte) 0x04));
    }

    /**
     * Shares opcode 0x27 with setSeatVent, which uses 0x03 and 0x02, so on and off here are 0x01
     * and 0x00. toggleAutoClose is the caller from the autoClose tile.
     */
    public static void setAutoCloseEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x27, (byte) 0x01) : application.buildCommandBytes((byte) 0x27, (byte) 0x00));
        Map<String, Object> autoClose = new HashMap<>();
        autoClose.put("auto_close", isOpen ? 1 : 0);
    }

    /**
     * Sends 0x3B/0x01 or 0x3B/0x00, an opcode no other method here uses.
     */
    public static void setAutoLidEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x3B, (byte) 0x01) : application.buildCommandBytes((byte) 0x3B, (byte) 0x00));
    }

    public static void setHostVolumeFlag(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x3A, (byte) 0x01) : application.buildCommandBytes((byte) 0x3A, (byte) 0x00));
    }

    public static void setSwitch37(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x25, (byte) 0x01) : application.buildCommandBytes((byte) 0x25, (byte) 0x00));
    }

    /**
     * The index is sent raw under 0x15, the opcode setBidetSetting also uses. For example,
     * setBrightness(12) and setBidetSetting(2) both send 0x15/0x0C.
     */
    public static void setBrightness(int index) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x15, (byte) index));
    }

    //座圈加热
    public static void setSeatTemperature(int index) {
        // Sends the index under 0x26 with no range check, then copies it into
        // application.toiletState.
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x26, (byte) index));
        ToiletStateData toiletStateData = application.toiletState;
        if (toiletStateData != null) {
            // Runs only when toiletState exists, so code reading that object sees the last value
            // sent from here.
            toiletStateData.setSeatTemperature(index);
            //存储座圈温度
        }
        Map<String, Object> seatTemp = new HashMap<>();
        seatTemp.put("temp", index);
    }

    public static void setSeatVent(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x27, (byte) 0x03) : application.buildCommandBytes((byte) 0x27, (byte) 0x02));
    }

    /**
     * (index + 1) % 3 rotates the index: 0 sends 1, 1 sends 2, 2 sends 0 and 3 wraps to 1. The
     * nightLight dialog passes its position unchanged, while nightLightOnOff adds one first.
     */
    public static void setNightLightBrightness(int index) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x5A, (byte) ((index + 1) % 3)));
        Map<String, Object> nightlight = new HashMap<>();
        nightlight.put("nightlight", index);
    }

    /**
     * Index 0 sends 0, and any other index n sends 5n + 5, so 1 sends 10 and 3 sends 20. From
     * index 25 the sum passes 127 and the byte keeps its low eight bits: 25 gives 130, sent as
     * 0x82.
     */
    public static void setBrightnessLevel(int index) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x59, (byte) (index == 0 ? 0 : (index * 5 + 5))));
    }

    /**
     * Index 1 and 2 send 0x67/0x01 and 0x67/0x02. Index 0 and any other value send 0x67/0x00, so a
     * frame is always sent.
     */
    public static void setWashLevel(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes;
        switch (index) {
            case 1:
                bytes = application.buildCommandBytes((byte) 0x67, (byte) 0x01);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x67, (byte) 0x02);
                break;
            default:
                bytes = application.buildCommandBytes((byte) 0x67, (byte) 0x00);
                break;
        }
        application.sendBytes(bytes);
    }

    /**
     * isEco picks one of two tables under opcode 0x8A. In eco mode 0 sends 4 and 1 sends 0; in
     * power-saving mode 0 to 3 send 1 to 4 and 4 sends 0. Eco 0 equals power-saving 3, eco 1
     * equals power-saving 4, and indexes outside a table send nothing.
     */
    public static void setEcoMode(int index, boolean isEco) {
        MyApplication application = MyApplication.getInstance();
        if (isEco) {
            switch (index) {
                case 0:
                    application.sendBytes(application.buildCommandBytes((byte) 0x8A, (byte) 4));
                    break;
                case 1:
                    application.sendBytes(application.buildCommandBytes((byte) 0x8A, (byte) 0));
                    break;
            }
            Map<String, Object> eco = new HashMap<>();
            eco.put("eco_type", "eco");
            eco.put("eco_value", index);
        } else {
            switch (index) {
                case 0:
                    application.sendBytes(application.buildCommandBytes((byte) 0x8A, (byte) 0x01));
                    break;
                case 1:
                    application.sendBytes(application.buildCommandBytes((byte) 0x8A, (byte) 0x02));
                    break;
                case 2:
                    application.sendBytes(application.buildCommandBytes((byte) 0x8A, (byte) 0x03));
                    break;
                case 3:
                    application.sendBytes(application.buildCommandBytes((byte) 0x8A, (byte) 0x04));
                    break;
                case 4:
                    application.sendBytes(application.buildCommandBytes((byte) 0x8A, (byte) 0x00));
                    break;
            }
            Map<String, Object> powerSaving = new HashMap<>();
            powerSaving.put("eco_type", "power_saving");
            powerSaving.put("eco_value", index);
        }
    }

    /**
     * Builds a five-value packet with CommandBuilder.buildSettingPacket instead of a two-byte
     * command. Index 1 and 2 pick their own value sets, and every other index, 0 included, uses
     * the default set.
     */
    public static void setNozzleDistance(int index) {
        MyApplication application = MyApplication.getInstance();
        switch (index) {
            case 1:
                application.sendBytes(CommandBuilder.buildSettingPacket(120, 40, 40, 0, 130));
                break;
            case 2:
                application.sendBytes(CommandBuilder.buildSettingPacket(150, 50, 50, 0, 160));
                break;
            default:
                application.sendBytes(CommandBuilder.buildSettingPacket(100, 30, 30, 1, 110));
                break;
        }
    }

    /**
     * Same pattern as setNozzleDistance, but with CommandBuilder.buildShortSettingPacket and four
     * values. Any index other than 1 or 2 falls to the default set.
     */
    public static void setNozzleSpeed(int index) {
        MyApplication application = MyApplication.getInstance();
        switch (index) {
            case 1:
                application.sendBytes(CommandBuilder.buildShortSettingPacket(105, 40, 40, 0));
                break;
            case 2:
                application.sendBytes(CommandBuilder.buildShortSettingPacket(135, 50, 50, 0));
                break;
            default:
                application.sendBytes(CommandBuilder.buildShortSettingPacket(85, 30, 30, 1));
                break;
        }
    }

    public static void setNozzleState(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0xBA, (byte) 0x11) : application.buildCommandBytes((byte) 0xBA, (byte) 0x10));
    }

    /**
     * Adds 32 to the index, so 0 sends 0xBA/0x20 and 2 sends 0xBA/0x22. For indexes 0 to 223 the
     * result never hits the other 0xBA values (0x00, 0x01, 0x10, 0x11); from 224 the byte wraps
     * past 0xFF to 0x00.
     */
    public static void setNozzleLevel(int index) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0xBA, (byte) (index + 32)));
    }

    /**
     * Looks up the payload in BleUuids.patternsA by index and wraps it with
     * CommandBuilder.buildDataPacket under 0x39/0x04. An index outside the array throws
     * ArrayIndexOutOfBoundsException before anything is sent.
     */
    public static void setWaterPressure(int index) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(CommandBuilder.buildDataPacket((byte) 0x39, (byte) 0x04, BleUuids.patternsA[index]));
    }

    /**
     * Sends 0xCA/0x01 or 0xCA/0x00. toggleWaterOut drives it from the waterOut tile.
     */
    public static void setWaterOutEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0xCA, (byte) 0x01) : application.buildCommandBytes((byte) 0xCA, (byte) 0x00));
        Map<String, Object> waterOut = new HashMap<>();
        waterOut.put("waterout", isOpen ? 1 : 0);
    }

    /**
     * Same read, negate, send, store order as the other toggles, under the waterout key with a
     * default of true.
     */
    public static void toggleWaterOut() {
        boolean isOpen = !(boolean) SharedPreferencesUtil.getInstance().get("waterout", true);
        setWaterOutEnable(isOpen);
        SharedPreferencesUtil.getInstance().put("waterout", isOpen);
    }

    //喷嘴自洁
    public static void setNozzleCleanEnable(boolean isOpen) {
        // Shares opcode 0xBA with setNozzleState (0x11/0x10) and setNozzleLevel (0x20 and up);
        // this method uses 0x01 and 0x00.
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0xBA, (byte) 0x01) : application.buildCommandBytes((byte) 0xBA, (byte) 0x00));
        Map<String, Object> nozzleClean = new HashMap<>();
        nozzleClean.put("nozzle_clean", isOpen ? 1 : 0);
    }

    public static void toggleNozzleClean() {
        boolean isOpen = !(boolean) SharedPreferencesUtil.getInstance().get("nozzle_auto_clean", true);
        setNozzleCleanEnable(isOpen);
        SharedPreferencesUtil.getInstance().put("nozzle_auto_clean", isOpen);
    }

    /**
     * Sends 0x4A/0x21 or 0x4A/0x20. toggleChugou does not call this method; it calls
     * setChugouAutoEnable instead.
     */
    public static void setChugouEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x4A, (byte) 0x21) : application.buildCommandBytes((byte) 0x4A, (byte) 0x20));
        Map<String, Object> chugou = new HashMap<>();
        chugou.put("chugou", isOpen ? 1 : 0);
    }

    /**
     * Stores its flag under chugou and sends through setChugouAutoEnable (opcode 0xEA). So the
     * descaling tile in handleFunctionClick drives 0xEA, not 0x4A.
     */
    public static void toggleChugou() {
        boolean isOpen = !(boolean) SharedPreferencesUtil.getInstance().get("chugou", true);
        setChugouAutoEnable(isOpen);
        SharedPreferencesUtil.getInstance().put("chugou", isOpen);
    }

    public static void setChugouAutoEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0xEA, (byte) 0x01) : application.buildCommandBytes((byte) 0xEA, (byte) 0x00));
        Map<String, Object> chugou = new HashMap<>();
        chugou.put("chugou", isOpen ? 1 : 0);
    }

    public static void setDeodorizerEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x9A, (byte) 0x01) : application.buildCommandBytes((byte) 0x9A, (byte) 0x00));
    }

    public static void setFoamSensor(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x35, (byte) 0x01) : application.buildCommandBytes((byte) 0x35, (byte) 0x00));
    }

    /**
     * As in setVolumeEnable, on is not the larger value: on sends 0x4A/0x26 and off sends
     * 0x4A/0x27.
     */
    public static void setHalfFlushState(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x4A, (byte) 0x26) : application.buildCommandBytes((byte) 0x4A, (byte) 0x27));
    }

    public static void setSeatHeaterState(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x2F, (byte) 0x21) : application.buildCommandBytes((byte) 0x2F, (byte) 0x20));
    }

    /**
     * Sends 0x05/0x11 for on and 0x05/0x10 for off. The intelligenceTemp tile flips it using the
     * auto_temp key.
     */
    public static void setIntelligentTemp(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x05, (byte) 0x11) : application.buildCommandBytes((byte) 0x05, (byte) 0x10));
    }

    /**
     * Index 2 sends 0x0C and index 3 sends 0x03. Index 0, 1 and any other value send 0x00, so a
     * frame always goes out.
     */
    public static void setBidetSetting(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes;
        switch (index) {
            case 2:
                bytes = application.buildCommandBytes((byte) 0x15, (byte) 0x0C);
                break;
            case 3:
                bytes = application.buildCommandBytes((byte) 0x15, (byte) 0x03);
                break;
            default:
                bytes = application.buildCommandBytes((byte) 0x15, (byte) 0x00);
                break;
        }
        application.sendBytes(bytes);
    }

    /**
     * The mode is sent as-is under opcode 0x16 with no range check, so callers own the valid
     * range. setWaterFlow (0x46) and setPositionIndex (0x36) follow the same raw pattern.
     */
    public static void setWaterTemp(int mode) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x16, (byte) mode));
        Map<String, Object> waterTemp = new HashMap<>();
        waterTemp.put("water_temp", mode);
    }

    public static void setWaterFlow(int index) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x46, (byte) index));
        Map<String, Object> waterFlow = new HashMap<>();
        waterFlow.put("water_flow", index);
    }

    public static void setPositionIndex(int index) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x36, (byte) index));
        Map<String, Object> position = new HashMap<>();
        position.put("position", index);
    }

    /**
     * Index 0 to 3 go out as 0x29/0x00 to 0x29/0x03. setFlushTime sends the same frames for those
     * indexes and extends the range to 5.
     */
    public static void setFlushTimeThree(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (index) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x00);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x01);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x02);
                break;
            case 3:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x03);
                break;
        }
        application.sendBytes(bytes);
        Map<String, Object> flush = new HashMap<>();
        flush.put("flush_time_three", index);
    }

    /**
     * Index n from 0 to 5 is sent as 0x29/n. setSeatHeatLevel uses the same opcode with a
     * different table, so the two must not be confused when wiring a UI list.
     */
    public static void setFlushTime(int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (index) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x00);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x01);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x02);
                break;
            case 3:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x03);
                break;
            case 4:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x04);
                break;
            case 5:
                bytes = application.buildCommandBytes((byte) 0x29, (byte) 0x05);
                break;
        }
        application.sendBytes(bytes);
        Map<String, Object> flush = new HashMap<>();
        flush.put("flush_time", index);
    }

    /**
     * The meaning is inverted: on sends 0x6A/0x00 and off sends 0x6A/0x01. toggleHostVolume stores
     * the boolean it passes here, so a stored host_volume of true means 0x00 was last sent.
     */
    public static void setVolumeEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x6A, (byte) 0x00) : application.buildCommandBytes((byte) 0x6A, (byte) 0x01));
    }

    /**
     * Same shape as setWaterPressure, but uses patternsB and 0x39/0x06. The waterPressure dialog
     * calls it with its list position, so that position must also fit patternsB.
     */
    public static void setVolumeLevel(int volumeLevel) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(CommandBuilder.buildDataPacket((byte) 0x39, (byte) 0x06, BleUuids.patternsB[volumeLevel]));
    }

    //自动翻盖
    public static void setAutoFlipMode(int type) {
        // (type + 1) % 3 rotates the position: 0 sends 0x77/0x01, 1 sends 0x02 and 2 sends 0x00.
        // The autoFlip and autoSensingFlip dialogs both call this but store under different keys.
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x77, (byte) (((type + 1) % 3))));
    }

    public static void sendResetCommand() {
        // The 0x12 member of the 0x3F group, with no other step.
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x3F, (byte) 0x12));
    }

    /**
     * Sends 0x3F/0x10 at once on the caller's thread. It then starts a separate thread that waits
     * one second before asking the GATT connection for an MTU of 227, so the caller never blocks
     * on the wait.
     */
    public static void requestMtuAfterDelay() {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(application.buildCommandBytes((byte) 0x3F, (byte) 0x10));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // 权限检查
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On Android 12 (VERSION_CODES.S) and later, BLUETOOTH_CONNECT is a
                        // runtime permission, and requestMtu without it throws SecurityException.
                        // Without the grant the thread ends quietly instead.
                        if (PermissionChecker.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    // The request goes out only while application.scanning is true, and it reads
                    // bleController.bluetoothGatt directly, so that object must exist whenever
                    // scanning is true. requestMtu only reports whether the request started; the
                    // negotiated size arrives later through the GATT callback.
                    if (application.scanning) {
                        boolean ret = application.bleController.bluetoothGatt.requestMtu(227);
                        AppLogger.info("xx", "requestMtu ret=" + ret);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the one-second wait is rethrown unchecked on this worker
                    // thread, which ends it before requestMtu.
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    // 第10字节写入取值，第29字节为校验和
    public static void sendFrameWithValue(int value) {
        // Same layout as sendFrameWithHeatLevel, but built from 0x5A/0x30: byte 10 gets the value,
        // then byte 29 gets the checksum recomputed over it. Keep that order.
        MyApplication application = MyApplication.getInstance();
        byte[] frame = application.buildCommandBytes((byte) 0x5A, (byte) 0x30);
        frame[10] = (byte) value;
        int checksum = CommandBuilder.checksum(frame);
        frame[29] = (byte) checksum;
        application.sendBytes(frame);
    }

    /**
     * true sends 0x09/0x00 and false sends 0x09/0x02. handleFunctionClick maps the flush tile to
     * true and bigFlush to false.
     */
    public static void setFlush(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x09, (byte) 0x00) : application.buildCommandBytes((byte) 0x09, (byte) 0x02));
    }

    /**
     * Dispatches a tile tap by its type string; a type that matches no case does nothing. Several
     * branches cast context to Activity and many call callBack.onRefresh, so callers pass an
     * Activity and a non-null callback.
     */
    public static void handleFunctionClick(Context context, String type, View v, RefreshCallback callBack) {
        MyApplication application = MyApplication.getInstance();
        // One list serves every dialog branch. Each branch fills it from its own string array just
        // before building its ChoiceDialog, and the list starts empty on every call.
        List<String> choiceItemList = new ArrayList<>();
        switch (type) {
            case "ladyWash":
                Intent ladyIntent;
                // The configured wash function picks the screen: WashActivity when
                // getWashFunction().isDry() is true, otherwise WashActivityNoDry. The windowflag
                // values are 2 here, 1 for rearWash, 4 for dry and 3 for strongWash.
                if (application.currentFunction.getWashFunction().isDry()) {
                    ladyIntent = new Intent(context, WashActivity.class);
                } else {
                    ladyIntent = new Intent(context, WashActivityNoDry.class);
                }
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance of the activity forward
                // instead of stacking a new one. The next startActivityForResult casts context to
                // Activity and throws ClassCastException for any other Context.
                ladyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ladyIntent.putExtra("windowflag", 2);
                ((Activity) context).startActivityForResult(ladyIntent, 0);
                break;
            case "rearWash":
                Intent rearIntent;
                if (application.currentFunction.getWashFunction().isDry()) {
                    rearIntent = new Intent(context, WashActivity.class);
                } else {
                    rearIntent = new Intent(context, WashActivityNoDry.class);
                }
                rearIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                rearIntent.putExtra("windowflag", 1);
                ((Activity) context).startActivityForResult(rearIntent, 0);
                break;
            case "childrenWash":
                startChildrenWash();
                break;
            case "dry":
                // dry always opens WashActivity and skips the isDry check used by the two wash
                // tiles.
                Intent dryIntent = new Intent(context, WashActivity.class);
                dryIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                dryIntent.putExtra("windowflag", 4);
                ((Activity) context).startActivityForResult(dryIntent, 0);
                break;
            case "halfFlush":
                sendHalfFlush();
                break;
            case "bigFlush":
                setFlush(false);
                break;
            case "flush":
                setFlush(true);
                break;
            case "descaling":
                toggleChugou();
                break;
            case "autoFlush":
                // Toggles the flush_setting key through setAutoFlush, then refreshes the caller.
                toggleFlushSetting();
                callBack.onRefresh();
                break;
            case "eco":
                // Preselects the stored eco_state (0 when absent). A choice sends through
                // setEcoMode in eco mode, stores the position and refreshes; the send comes first,
                // so if it throws the stored value stays as it was.
                String title1 = context.getString(R.string.eco);
                Collections.addAll(choiceItemList, context.getResources().getStringArray(R.array.eco_setting_list));
                int index = (int) SharedPreferencesUtil.getInstance().get("eco_state", 0);
                ChoiceDialog choiceDialog = new ChoiceDialog(context, title1, choiceItemList, index);
                choiceDialog.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int position) {
                        setEcoMode(position, true);
                        SharedPreferencesUtil.getInstance().put("eco_state", position);
                        callBack.onRefresh();
                    }
                });
                // In dark or night theme the dialog is restyled before show. Every ChoiceDialog in
                // this method repeats this check.
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    choiceDialog.applyTheme();
                }
                choiceDialog.show();
                break;
            case "deo":
                toggleDeodorant();
                callBack.onRefresh();
                break;
            case "foamShield":
                startFoamShield();
                break;
            case "close":
                turnOffAll();
                break;
            case "nozzleClean":
                toggleNozzleClean();
                callBack.onRefresh();
                break;
            case "stop":
                stopAllFunctions();
                // Besides the 0x10/0x00 frame, the stop tile writes 0 to MassageMode, so later
                // reads of that key see 0.
                SharedPreferencesUtil.getInstance().put("MassageMode", 0);
                break;
            case "openLid":
                sendOpenLid();
                break;
            case "openSeat":
                sendOpenSeat();
                break;
            case "nightLight":
                String title2 = context.getString(R.string.nightLight);
                Collections.addAll(choiceItemList, context.getResources().getStringArray(R.array.night_light_setting_list));
                // Preselects nightlight_setting (1 when absent) and passes the chosen position
                // unchanged to setNightLightBrightness. So position 0 sends 1, 1 sends 2 and 2
                // sends 0; the position is stored before sending, the reverse of the eco branch.
                int pos = (int) SharedPreferencesUtil.getInstance().get("nightlight_setting", 1);
                AppLogger.debug("xx", "nightlight-pos-get: " + pos);
                ChoiceDialog choiceDialog2 = new ChoiceDialog(context, title2, choiceItemList, pos);
                choiceDialog2.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int position) {
                        AppLogger.debug("xx", "nightlight-pos-set: " + position);
                        SharedPreferencesUtil.getInstance().put("nightlight_setting", position);
                        setNightLightBrightness(position);
                        callBack.onRefresh();
                    }
                });
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    choiceDialog2.applyTheme();
                }
                choiceDialog2.show();
                break;
            case "nightLightOnOff":
                String title21 = context.getString(R.string.nightLight);
                Collections.addAll(choiceItemList, context.getResources().getStringArray(R.array.eco_setting_list));
                // Reuses the eco_setting_list labels but keeps its own key. It adds one before
                // calling setNightLightBrightness, so position 0 sends 0x5A/0x02 and position 1
                // sends 0x5A/0x00.
                int pos2 = (int) SharedPreferencesUtil.getInstance().get("nightlight_noIntelligent_setting", 0);
                ChoiceDialog choiceDialog21 = new ChoiceDialog(context, title21, choiceItemList, pos2);
                choiceDialog21.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int position) {
                        SharedPreferencesUtil.getInstance().put("nightlight_noIntelligent_setting", position);
                        setNightLightBrightness(position + 1);
                        callBack.onRefresh();
                    }
                });
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    choiceDialog21.applyTheme();
                }
                choiceDialog21.show();
                break;
            case "nightLightPeopleSensor":
                String title22 = context.getString(R.string.nightLight);
                Collections.addAll(choiceItemList, context.getResources().getStringArray(R.array.night_light_item_list));
                // The position goes straight to setPeopleSensorLevel, so position 0 sends
                // 0x5A/0x07 and positions 1 to 3 send 0x02 down to 0x00.
                int pos3 = (int) SharedPreferencesUtil.getInstance().get("nightlight_setting_people_sensor", 0);
                ChoiceDialog choiceDialog22 = new ChoiceDialog(context, title22, choiceItemList, pos3);
                choiceDialog22.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int position) {
                        SharedPreferencesUtil.getInstance().put("nightlight_setting_people_sensor", position);
                        setPeopleSensorLevel(position);
                        callBack.onRefresh();
                    }
                });
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    choiceDialog22.applyTheme();
                }
                choiceDialog22.show();
                break;
            case "nightLightSensor":
                String title23 = context.getString(R.string.nightLight);
                Collections.addAll(choiceItemList, context.getResources().getStringArray(2130903060));
                // Positions 0 to 2 reach setSensorLevel, which sends 0x02 down to 0x00. A higher
                // position is still stored but sends nothing.
                int pos4 = (int) SharedPreferencesUtil.getInstance().get("nightlight_setting_sensor", 0);
                ChoiceDialog choiceDialog23 = new ChoiceDialog(context, title23, choiceItemList, pos4);
                choiceDialog23.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int position) {
                        SharedPreferencesUtil.getInstance().put("nightlight_setting_sensor", position);
                        setSensorLevel(position);
                        callBack.onRefresh();
                    }
                });
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    choiceDialog23.applyTheme();
                }
                choiceDialog23.show();
                break;
            case "waterOut":
                toggleWaterOut();
                callBack.onRefresh();
                break;
            case "waterPressure":
                String title15 = context.getString(R.string.water_pressure);
                Collections.addAll(choiceItemList, context.getResources().getStringArray(R.array.water_pressure_levels));
                // Preselects water_pressure (1 when absent). A choice first sends setVolumeLevel
                // with that position, then the pressure packet 200 ms later from a Timer thread;
                // both index their own pattern array, so the position must be valid for patternsA
                // and patternsB.
                int pos31 = (int) SharedPreferencesUtil.getInstance().get("water_pressure", 1);
                ChoiceDialog choiceDialog15 = new ChoiceDialog(context, title15, choiceItemList, pos31);
                choiceDialog15.setSubtitle(context.getString(R.string.water_pressure_tips));
                choiceDialog15.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int position) {
                        setVolumeLevel(position);
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling inside run ends the one-shot Timer's thread after
                                // this task runs.
                                timer.cancel();
                                setWaterPressure(position);
                            }
                        }, 200);
                        // The position is stored and the callback fired right away, before the
                        // delayed pressure packet is sent.
                        SharedPreferencesUtil.getInstance().put("water_pressure", position);
                        callBack.onRefresh();
                    }
                });
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    choiceDialog15.applyTheme();
                }
                choiceDialog15.show();
                break;
            case "seatTemp":
                // seatTemp and seatTempThree open the same SeatTempActivity and differ only in
                // is_three_gear (false here, true there). These launches use startActivity on the
                // plain Context, so no Activity cast is involved.
                Intent seatTempIntent = new Intent(context, SeatTempActivity.class);
                seatTempIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                seatTempIntent.putExtra("is_three_gear", false);
                context.startActivity(seatTempIntent);
                break;
            case "autoFlushTimeThree":
                Intent intentThree = new Intent(context, AutoFlushTimeActivity.class);
                intentThree.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentThree.putExtra("is_three_gear", true);
                context.startActivity(intentThree);
                break;
            case "seatTempThree":
                Intent intent = new Intent(context, SeatTempActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("is_three_gear", true);
                context.startActivity(intent);
                break;
            case "powerSaving":
                // 节能模式
                String title6 = context.getString(R.string.eco);
                Collections.addAll(choiceItemList, context.getResources().getStringArray(R.array.power_saving_list));
                // The default of 4 preselects the last entry, which setEcoMode's power-saving
                // table maps to 0x8A/0x00.
                int pos8 = (int) SharedPreferencesUtil.getInstance().get("power_saving_setting", 4);
                ChoiceDialog choiceDialog7 = new ChoiceDialog(context, title6, choiceItemList, pos8);
                choiceDialog7.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int position) {
                        setEcoMode(position, false);
                        SharedPreferencesUtil.getInstance().put("power_saving_setting", position);
                        callBack.onRefresh();
                    }
                });
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    choiceDialog7.applyTheme();
                }
                choiceDialog7.show();
                break;
            case "autoFlip":
                // 自动翻盖
                String title7 = context.getString(2131755067);
                // autoFlip and autoSensingFlip show the same auto_sensing_list labels and both end
                // in setAutoFlipMode. They store their choice under auto_flip_set and
                // auto_sensing_flip_set respectively.
                Collections.addAll(choiceItemList, context.getResources().getStringArray(R.array.auto_sensing_list));
                int pos9 = (int) SharedPreferencesUtil.getInstance().get("auto_flip_set", 1);
                AppLogger.debug("xx", "auto_flip-pos-get: " + pos9);
                ChoiceDialog choiceDialog8 = new ChoiceDialog(context, title7, choiceItemList, pos9);
                choiceDialog8.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int position) {
                        // The choice is applied at once unless all three hold: auto half flush is
                        // on, the user picked position 1, and the stored people_leave_flush_time
                        // index is not 0. In that case a confirm dialog applies it instead.
                        int pos = (int) SharedPreferencesUtil.getInstance().get("people_leave_flush_time", 1);
                        if (!application.currentFunction.getOther().isAutoHalfFlush()
                                || position != 1 || pos == 0) {
                            SharedPreferencesUtil.getInstance().put("auto_flip_set", position);
                            setAutoFlipMode(position);
                            callBack.onRefresh();
                        } else {
                            // The tip is formatted with a number taken from {0, 10, 15, 20, 25,
                            // 30} by the stored index, so index 2 gives 15 and an index above 5
                            // throws. The dialog is built on application.currentActivity, not the
                            // passed context, and only its confirm listener stores and sends.
                            ConfirmDialog dialog = new ConfirmDialog(application.currentActivity, application.currentActivity.getString(R.string.hint),
                                    application.currentActivity.getString(R.string.text_tips_auto_flip,
                                            new int[]{0, 10, 15, 20, 25, 30}[pos]));
                            dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    SharedPreferencesUtil.getInstance().put("auto_flip_set", position);
                                    setAutoFlipMode(position);
                                    callBack.onRefresh();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    choiceDialog8.applyTheme();
                }
                choiceDialog8.show();
                break;
            case "autoSensingFlip":
                String title10 = context.getString(R.string.auto_sensing_flip);
                Collections.addAll(choiceItemList, context.getResources().getStringArray(R.array.auto_sensing_list));
                // Defaults to position 1 when unset and applies every choice directly, without the
                // half-flush confirmation used by autoFlip.
                int pos10 = (int) SharedPreferencesUtil.getInstance().get("auto_sensing_flip_set", 1);
                ChoiceDialog choiceDialog10 = new ChoiceDialog(context, title10, choiceItemList, pos10);
                choiceDialog10.setListener(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int position) {
                        SharedPreferencesUtil.getInstance().put("auto_sensing_flip_set", position);
                        setAutoFlipMode(position);
                        callBack.onRefresh();
                    }
                });
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    choiceDialog10.applyTheme();
                }
                choiceDialog10.show();
                break;
            case "autoClose":
                // Flips auto_close (true when absent) through setAutoCloseEnable, then refreshes.
                toggleAutoClose();
                callBack.onRefresh();
                break;
            // 离座自动冲洗
            case "leaveSeatAutoFlush":
                // Same read, negate, send, store pattern as toggleFlushSetting, also sending
                // through setAutoFlush, but under leave_seat_flush_setting. The two keys are
                // independent even though both drive 0x19/0x01 and 0x19/0x00.
                boolean flushSetting3 = (boolean) SharedPreferencesUtil.getInstance().get("leave_seat_flush_setting", true);
                setAutoFlush(!flushSetting3);
                SharedPreferencesUtil.getInstance().put("leave_seat_flush_setting", !flushSetting3);
                callBack.onRefresh();
                break;
            case "hostVolume":
                // Flips host_volume; because setVolumeEnable is inverted, a stored true
                // corresponds to 0x6A/0x00.
                toggleHostVolume();
                callBack.onRefresh();
                break;
            case "bluetooth":
                Intent bluetoothIntent = new Intent(context, BleActivity2.class);
                bluetoothIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(bluetoothIntent);
                break;
            case "standBy":
                // The cast requires an Activity context. Standby is sent only from onConfirm, so
                // dismissing the dialog another way sends nothing.
                ConfirmDialog dialog = new ConfirmDialog((Activity) context, context.getString(R.string.hint), context.getString(R.string.text_standby_enable_tips));
                dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        sendStandBy(context);
                    }
                });
                dialog.show();
                break;
            case "selfClean":
                // The device gets 0x2A/0x02 before the dialog appears and 0x2A/0x01 only when
                // onClose runs, so the two frames bracket the dialog's lifetime.
                setSelfCleanEnable(true);
                ActionDialog selfCleanDialog = new ActionDialog(context, context.getString(2131755131), context.getString(2131755486));
                selfCleanDialog.setButtonText(context.getString(2131755521));
                // The background is cast to GradientDrawable, so the referenced drawable must be a
                // gradient (shape) drawable. Its color depends on whether application.viewState is
                // 0.
                GradientDrawable buttonBackground = (GradientDrawable) context.getDrawable(2131231043);
                buttonBackground.setColor(context.getColor(application.viewState == 0 ? 2131099899 : 2131099754));
                selfCleanDialog.setButtonBackground(buttonBackground);
                selfCleanDialog.setActionListener(new ActionDialog.ActionListener() {
                    @Override
                    public void onClose() {
                        setSelfCleanEnable(false);
                    }
                });
                if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
                    selfCleanDialog.applyDarkStyle();
                }
                selfCleanDialog.show();
                break;
            case "strongWash":
                // Unlike the other wash tiles, strongWash does not add
                // FLAG_ACTIVITY_REORDER_TO_FRONT before starting WashActivity with windowflag 3.
                // It also casts context to Activity.
                Intent strongIntent = new Intent(context, WashActivity.class);
                strongIntent.putExtra("windowflag", 3);
                ((Activity) context).startActivityForResult(strongIntent, 0);
                break;
            case "intelligenceTemp":
                // auto_temp defaults to false, unlike the toggles that default to true, so the
                // first tap sends 0x05/0x11 and stores true. This branch calls no refresh
                // callback.
                Boolean autoTemp = (Boolean) SharedPreferencesUtil.getInstance().get("auto_temp", false);
                setIntelligentTemp(!autoTemp);
                SharedPreferencesUtil.getInstance().put("auto_temp", !autoTemp);
                break;
            case "more":
                // Opens MoreSettingsActivity with the same reorder flag as the other settings
                // screens.
                Intent moreIntent = new Intent(context, MoreSettingsActivity.class);
                moreIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(moreIntent);
                break;
        }
    }

    public static void toggleAutoClose() {
        // Reads auto_close with a default of true, so the first call sends 0x27/0x00 and stores
        // false.
        boolean isOpen = !(boolean) SharedPreferencesUtil.getInstance().get("auto_close", true);
        setAutoCloseEnable(isOpen);
        SharedPreferencesUtil.getInstance().put("auto_close", isOpen);
    }

    /**
     * Index 0 sends 0x15, 1 to 3 send 0x10 to 0x12, and 4 sends 0x14; no index maps to 0x13.
     */
    public static void setNightColor(final Context context, int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (index) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x15);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x10);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x11);
                break;
            case 3:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x12);
                break;
            case 4:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x14);
                break;
        }
        application.sendBytes(bytes);
        Map<String, Object> night_color = new HashMap<>();
        night_color.put("night_color", index);
    }

    /**
     * Used by the autoFlush tile. It stores under flush_setting, independent of
     * leave_seat_flush_setting, although both send through setAutoFlush.
     */
    public static void toggleFlushSetting() {
        boolean isOpen = !(boolean) SharedPreferencesUtil.getInstance().get("flush_setting", true);
        setAutoFlush(isOpen);
        SharedPreferencesUtil.getInstance().put("flush_setting", isOpen);
    }

    /**
     * Sends 0x19/0x01 for on and 0x19/0x00 for off, the lowest two values of the crowded 0x19
     * opcode.
     */
    public static void setAutoFlush(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x19, (byte) 0x01) : application.buildCommandBytes((byte) 0x19, (byte) 0x00));
        Map<String, Object> auto_flush = new HashMap<>();
        auto_flush.put("auto_flush", isOpen ? 1 : 0);
    }

    public static void toggleHostVolume() {
        // Default true means the first call stores false, and since setVolumeEnable is inverted,
        // it sends 0x6A/0x01.
        boolean isOpen = !(boolean) SharedPreferencesUtil.getInstance().get("host_volume", true);
        setVolumeEnable(isOpen);
        SharedPreferencesUtil.getInstance().put("host_volume", isOpen);
    }

    /**
     * On sends 0x2A/0x02 and off 0x2A/0x01. The selfClean tile sends on when its dialog opens and
     * off from the dialog's onClose.
     */
    public static void setSelfCleanEnable(boolean isOpen) {
        MyApplication application = MyApplication.getInstance();
        application.sendBytes(isOpen ? application.buildCommandBytes((byte) 0x2A, (byte) 0x02) : application.buildCommandBytes((byte) 0x2A, (byte) 0x01));
    }

    /**
     * Index 0 and 2 send the same frames as setLightEnable(true) and setLightEnable(false), and
     * index 1 sends 0x5A/0x22.
     */
    public static void setSeatStatus(Context context, int index) {
        MyApplication application = MyApplication.getInstance();
        byte[] bytes = null;
        switch (index) {
            case 0:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x21);
                break;
            case 1:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x22);
                break;
            case 2:
                bytes = application.buildCommandBytes((byte) 0x5A, (byte) 0x20);
                break;
        }
        application.sendBytes(bytes);
    }

    public static void setRemotePairing(boolean isPair) {
        // Sends plain AT text from String.getBytes instead of framed commands from
        // buildCommandBytes. All the characters are ASCII, so the bytes are the same in UTF-8 and
        // other ASCII-based default charsets.
        MyApplication application = MyApplication.getInstance();
        if (isPair) {
            application.sendBytes("AT+REMOTE_PAIR=0".getBytes());
            // Pairing sends REMOTE_PAIR=0, then RESET=1 one second later from a one-shot Timer
            // thread that cancels itself. Unpairing below sends REMOTE_PAIR=1 with no reset.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    application.sendBytes("AT+RESET=1".getBytes());
                }
            }, 1000);
        } else {
            application.sendBytes("AT+REMOTE_PAIR=1".getBytes());
        }
    }

    /**
     * Lets handleFunctionClick ask its caller to redraw after a stored setting changes. Most
     * toggle branches and every ChoiceDialog listener call it, but descaling and intelligenceTemp
     * change stored values without calling it.
     */
    public interface RefreshCallback {
        void onRefresh();
    }
}
