/*
 * Robolectric tests that drive the main screen's tiles on a connected toilet and check what the
 * Toilet received and what the app stored or shows. Each test starts from ConnectTest.connected
 * and then opens a tile with tapTile, which finds the tile by its label text and follows any
 * screen it starts. Knob screens are turned by tapGear, which turns a gear into a touch point on
 * the knob's arc. Results are read from the Toilet's fields, from the last raw message compared
 * with buildCommandBytes, or from MyApplication's toiletState and SharedPreferencesUtil. Setting
 * toilet.model before connecting changes which screens and tiles appear, as with WashActivityNoDry
 * for model 21.
 */
package com.elvenia.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvenia.controller.activity.AutoFlushTimeActivity;
import com.elvenia.controller.activity.SeatTempActivity;
import com.elvenia.controller.activity.WashActivity;
import com.elvenia.controller.activity.WashActivityNoDry;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.view.KnobView;
import com.elvenia.controller.view.MainViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ble.BleUuids;
import standin.Phone;
import standin.Toilet;

/** Control from the main screen's tiles: commands, the wash, seat and flush-time screens, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    /** The user taps the main screen's tile for this key; returns the screen it started, or null. */
    static Activity tapTile(Activity main, String key) {
        // Tiles are found by their visible label, taken from the tile's text resource, so a tile
        // whose label is missing from the view tree cannot be tapped.
        Phone.tapItem(main.getWindow().getDecorView(), main.getString(MainViewLayout.toTile(key).getTextId()));
        return Phone.followStarted(main);
    }

    /** The user taps the shown knob on the mark of this gear (the knob runs from min to max). */
    static void tapGear(Activity screen, int gear, int min, int max) {
        KnobView knob = shown(screen.getWindow().getDecorView());
        // The knob's arc starts at 135 degrees and spans 270 degrees; with screen y pointing down,
        // min lies lower left and max lower right. For gear 4 on a 1..5 knob: 135 + 270 * 3 / 4 =
        // 337.5 degrees, just above the right edge.
        double angle = Math.toRadians(135 + 270.0 * (gear - min) / (max - min));
        // The touch point lies at 35% of the knob's width from its centre, inside the control
        // rather than on its border.
        float radius = knob.getWidth() * 0.35f;
        Phone.touch(knob, knob.getWidth() / 2f + radius * (float) Math.cos(angle),
                knob.getHeight() / 2f + radius * (float) Math.sin(angle));
    }

    /**
     * Depth-first search that returns the first shown KnobView in child order. It returns null if
     * none is visible, so screens that hide a knob are skipped.
     */
    private static KnobView shown(View view) {
        if (view instanceof KnobView && view.isShown()) {
            return (KnobView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                KnobView knob = shown(((ViewGroup) view).getChildAt(i));
                if (knob != null) {
                    return knob;
                }
            }
        }
        return null;
    }

    private static byte[] last(Toilet toilet) {
        // Precondition: the toilet has received at least one message.
        return toilet.received.get(toilet.received.size() - 1);
    }

    /** The row a choice dialog for this tile shows checked. */
    private static String checked(Activity main, String key) {
        tapTile(main, key);
        RadioGroup group = Phone.latestDialog().findViewById(R.id.radio_group);
        // The loop keeps overwriting, so the last checked button wins; null means no row is
        // checked.
        String text = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).isChecked()) {
                text = ((RadioButton) group.getChildAt(i)).getText().toString();
            }
        }
        // Dismissing keeps the dialog from covering the next tile tap.
        Phone.latestDialog().dismiss();
        return text;
    }

    private static String item(Activity screen, int array, int index) {
        return screen.getResources().getStringArray(array)[index];
    }

    @Test
    public void theDefaultModelsCommandTilesReachTheToiletAsBuiltAndSetItsState() {
        Toilet toilet = Toilet.inRange();
        Activity main = ConnectTest.connected(toilet);
        MyApplication app = MyApplication.getInstance();

        tapTile(main, "flush");
        // The raw frame must match the app's own builder byte for byte, and the Toilet also counts
        // the flush it acted on.
        assertArrayEquals(app.buildCommandBytes((byte) 0x09, (byte) 0x00), last(toilet));
        assertEquals(1, toilet.flushes);
        tapTile(main, "openLid");
        assertEquals(1, toilet.lid);
        // Spray is set on the toilet first, so the stop tile has something to clear.
        toilet.spray = 1;
        tapTile(main, "stop");
        assertArrayEquals(app.buildCommandBytes((byte) 0x10, (byte) 0x00), last(toilet));
        assertEquals(0, toilet.spray);

        // Toggles start from what the toilet reported; each tap flips it there and on the tile.
        tapTile(main, "deo");
        assertTrue(toilet.deodorant);
        assertTrue(MainViewLayout.toTile("deo").getIsSelected());
        tapTile(main, "deo");
        assertFalse(toilet.deodorant);
        tapTile(main, "autoFlush");
        assertTrue(toilet.autoFlush);
        tapTile(main, "nozzleClean");
        // One tap is expected to leave nozzle cleaning off, the opposite of what deodorant and
        // auto flush show after their first tap.
        assertFalse(toilet.nozzleClean);

        // Self-cleaning runs while its dialog shows, until the user stops it.
        tapTile(main, "selfClean");
        assertTrue(toilet.selfCleaning);
        // Stopping self-cleaning goes through the dialog's centre button, not the tile.
        Phone.tapInDialog(R.id.center_btn);
        assertFalse(toilet.selfCleaning);
    }

    @Test
    public void theStandbyTileAsksFirst() {
        Toilet toilet = Toilet.inRange();
        toilet.model = 2;
        Activity main = ConnectTest.connected(toilet);
        tapTile(main, "standBy");
        // Before confirmation nothing has reached the toilet; only the dialog's OK enables
        // standby.
        assertFalse(toilet.standby);
        Phone.tapInDialog(R.id.ok_btn);
        assertTrue(toilet.standby);
    }

    @Test
    public void theWashScreenStartsTheSprayItsKnobAndMassageSteerItAndStopEndsIt() {
        Toilet toilet = Toilet.inRange();
        Activity main = ConnectTest.connected(toilet);
        MyApplication app = MyApplication.getInstance();
        // The stored flow is set before opening so the start command can be seen carrying the
        // app's value rather than the toilet's.
        app.toiletState.setWashFlow(1);

        Activity wash = tapTile(main, "rearWash");
        assertTrue(wash instanceof WashActivity);
        assertEquals(1, toilet.spray);
        assertEquals(app.toiletState.getWashTemperature(), toilet.waterTemp);
        assertEquals(1, toilet.flow);
        assertEquals(app.toiletState.getWashPosition(), toilet.nozzlePosition);
        Phone.idle(500);
        // After the idle time, a further command has followed the start, and the test asserts it
        // as the last one sent.
        assertArrayEquals(app.buildCommandBytes((byte) 0x15, (byte) 0x00), last(toilet));

        // The tap is aimed at gear 4 on a 1..5 arc; the test expects flow 3 on both the toilet and
        // the stored state.
        tapGear(wash, 4, 1, 5);
        assertEquals(3, toilet.flow);
        assertEquals(3, app.toiletState.getWashFlow());

        // This model's massage is 1D/2D/3D.
        wash.findViewById(R.id.function_panel).performClick();
        wash.findViewById(R.id.massage_two_layout).performClick();
        Phone.idle(600);
        assertEquals(0x0C, toilet.massage);
        assertEquals(2, app.toiletState.getMassageMode());

        // Stop sends the all-zero command pair and returns spray to 0.
        wash.findViewById(R.id.stop_layout).performClick();
        assertArrayEquals(app.buildCommandBytes((byte) 0x00, (byte) 0x00), last(toilet));
        assertEquals(0, toilet.spray);
    }

    @Test
    public void theDryTileStartsTheDryerWhoseMovingDryHoldsTheNozzleKnob() {
        Toilet toilet = Toilet.inRange();
        Activity main = ConnectTest.connected(toilet);
        MyApplication app = MyApplication.getInstance();
        // The stored dryer settings are set before the tile opens, and they appear on the toilet
        // as soon as drying starts.
        app.toiletState.setWindTemperature(3);
        app.toiletState.setDryingNozzlePosition(1);

        Activity wash = tapTile(main, "dry");
        assertEquals(4, toilet.spray);
        assertEquals(3, toilet.windTemp);
        assertEquals(1, toilet.dryerPosition);

        // The idle call after choosing this mode lets the screen settle before the knob is
        // touched.
        wash.findViewById(R.id.feature_mode_five_layout).performClick();
        Phone.idle();
        tapGear(wash, 3, 1, 3);
        assertEquals(2, toilet.dryerPosition);
        wash.findViewById(R.id.move_dry_layout).performClick();
        assertTrue(toilet.seatSensor);
        assertEquals(1, app.toiletState.getMoveDryingMode());
        // With moving dry on, a knob tap aimed at gear 1 leaves the dryer position at 2.
        tapGear(wash, 1, 1, 3);
        assertEquals(2, toilet.dryerPosition);

        // Stop also clears the stored moving-dry mode, so it does not carry into the next session.
        wash.findViewById(R.id.stop_layout).performClick();
        assertEquals(0, toilet.spray);
        assertEquals(0, app.toiletState.getMoveDryingMode());
    }

    @Test
    public void aModelWithoutDryerWashesOnItsOwnScreenWithTheMassageInTheStartFrame() {
        Toilet toilet = Toilet.inRange();
        toilet.model = 21;
        Activity main = ConnectTest.connected(toilet);
        MyApplication app = MyApplication.getInstance();
        // The stored bidet massage mode is set before opening and is checked when the second wash
        // mode starts.
        app.toiletState.setBidetMassageMode(3);

        Activity wash = tapTile(main, "rearWash");
        assertTrue(wash instanceof WashActivityNoDry);
        assertEquals(1, toilet.spray);
        // Switching to the second mode sends the stored massage and flow together with the new
        // spray mode.
        wash.findViewById(R.id.ll_mode_two).performClick();
        assertEquals(2, toilet.spray);
        assertEquals(3, toilet.massage);
        assertEquals(app.toiletState.getBidetFlow(), toilet.flow);

        Phone.idle(600);
        // The idle time before closing lets pending sends finish, so the close is the last change
        // seen.
        wash.findViewById(R.id.close_layout).performClick();
        assertEquals(0, toilet.spray);
    }

    @Test
    public void theSeatKnobSetsALevelUntilAutomaticTemperatureHoldsIt() {
        Toilet toilet = Toilet.inRange();
        Activity main = ConnectTest.connected(toilet);
        Activity seat = tapTile(main, "seatTemp");
        assertTrue(seat instanceof SeatTempActivity);
        TextView level = seat.findViewById(R.id.temperature_text);
        // The label shows the gear followed by the localized word for gear.
        assertEquals("3 " + seat.getString(R.string.gear), level.getText().toString());

        tapGear(seat, 5, 0, 5);
        assertEquals(5, toilet.seatTemp);
        assertEquals("5 " + seat.getString(R.string.gear), level.getText().toString());

        // Turning on automatic temperature locks the knob: a later tap aimed at gear 1 leaves 5 on
        // the toilet and shows the hint dialog.
        seat.findViewById(R.id.linear_auto_temp_on).performClick();
        assertTrue(toilet.autoSeatTemp);
        tapGear(seat, 1, 0, 5);
        assertEquals(5, toilet.seatTemp);
        assertEquals(seat.getString(R.string.semi_adjust_hint),
                ((TextView) Phone.latestDialog().findViewById(R.id.dialog_summary)).getText().toString());
    }

    @Test
    public void aThreeGearModelsSeatKnobStopsAtThree() {
        Toilet toilet = Toilet.inRange();
        toilet.model = 2;
        // The toilet reports 5, but the three-gear screen shows 3, so values above its top are
        // displayed at the cap.
        toilet.seatTemp = 5;
        Activity seat = tapTile(ConnectTest.connected(toilet), "seatTempThree");
        TextView level = seat.findViewById(R.id.temperature_text);
        assertEquals("3 " + seat.getString(R.string.gear), level.getText().toString());

        // Here the arc runs 0..3, so tapGear must use the same range the screen draws or the taps
        // land on the wrong marks.
        tapGear(seat, 2, 0, 3);
        assertEquals(2, toilet.seatTemp);
        tapGear(seat, 3, 0, 3);
        assertEquals(3, toilet.seatTemp);
    }

    @Test
    public void theFlushTimeKnobSetsTheDelayAndOffClosesAutoFlush() {
        Toilet toilet = Toilet.inRange();
        toilet.model = 2;
        Activity flushTime = tapTile(ConnectTest.connected(toilet), "autoFlushTimeThree");
        assertTrue(flushTime instanceof AutoFlushTimeActivity);

        // The gear text comes from the three-step flush time array at the same index as the gear.
        tapGear(flushTime, 2, 0, 3);
        assertEquals(2, toilet.flushTime);
        assertEquals(item(flushTime, R.array.flush_times_three, 2),
                ((TextView) flushTime.findViewById(R.id.tv_gear)).getText().toString());

        flushTime.findViewById(R.id.layout_off).performClick();
        assertEquals(0, toilet.flushTime);
        // The default of true only passes if turning off actually stored false.
        assertFalse((boolean) SharedPreferencesUtil.getInstance().get("flush_setting", true));
        // Turning off also opens a dialog, which is still showing.
        assertTrue(Phone.latestDialog().isShowing());
    }

    @Test
    public void theChoiceDialogsSetNightLightPowerSavingEcoWaterPressureAndAutoFlip() {
        Toilet toilet = Toilet.inRange();
        Activity main = ConnectTest.connected(toilet);

        tapTile(main, "nightLight");
        Phone.tapInDialog(item(main, R.array.night_light_setting_list, 1));
        // The chosen index and the value the toilet stores differ: index 1 here becomes 2.
        assertEquals(2, toilet.nightLight);
        tapTile(main, "powerSaving");
        Phone.tapInDialog(item(main, R.array.power_saving_list, 1));
        assertEquals(2, toilet.eco);
        tapTile(main, "eco");
        // The eco dialog writes the same toilet field as power saving; index 1 sets it to 0.
        Phone.tapInDialog(item(main, R.array.eco_setting_list, 1));
        assertEquals(0, toilet.eco);
        tapTile(main, "waterPressure");
        Phone.tapInDialog(item(main, R.array.water_pressure_levels, 2));
        // Pattern B arrives at once; pattern A is only checked after the toilet has answered 0x39,
        // 0x04, so the test waits for that answer first.
        assertArrayEquals(BleUuids.patternsB[2], toilet.pressureB);
        assertTrue(Phone.waitFor(() -> toilet.answered(0x39, 0x04), 2000));
        assertArrayEquals(BleUuids.patternsA[2], toilet.pressureA);

        // Without auto half flush, "lid and seat" needs no confirmation.
        tapTile(main, "autoFlip");
        // Here index 1 becomes autoFlip 2 with no dialog in between.
        Phone.tapInDialog(item(main, R.array.auto_sensing_list, 1));
        assertEquals(2, toilet.autoFlip);
    }

    @Test
    public void withAutoHalfFlushFlippingLidAndSeatWaitsForConfirmation() {
        Toilet toilet = Toilet.inRange();
        toilet.model = 41;
        // Starting from 1 shows that the choice is held back until confirmation.
        toilet.autoFlip = 1;
        Activity main = ConnectTest.connected(toilet);

        tapTile(main, "autoFlip");
        Phone.tapInDialog(item(main, R.array.auto_sensing_list, 1));
        // Before OK the toilet is unchanged, and the dialog text is formatted with 10.
        assertEquals(1, toilet.autoFlip);
        assertEquals(main.getString(R.string.text_tips_auto_flip, 10),
                ((TextView) Phone.latestDialog().findViewById(R.id.dialog_summary)).getText().toString());
        Phone.tapInDialog(R.id.ok_btn);
        assertEquals(2, toilet.autoFlip);
        // Confirming also stores 1 under auto_flip_set.
        assertEquals(1, (int) SharedPreferencesUtil.getInstance().get("auto_flip_set", 0));
    }

    @Test
    public void afterARestartTheAppShowsTheValuesChosenBefore() {
        Toilet toilet = Toilet.inRange();
        Activity main = ConnectTest.connected(toilet);
        tapTile(main, "nightLight");
        Phone.tapInDialog(item(main, R.array.night_light_setting_list, 0));
        tapTile(main, "powerSaving");
        Phone.tapInDialog(item(main, R.array.power_saving_list, 2));
        tapTile(main, "autoFlip");
        Phone.tapInDialog(item(main, R.array.auto_sensing_list, 0));
        Activity seat = tapTile(main, "seatTemp");
        tapGear(seat, 1, 0, 5);

        // The user disconnects, closes the app and opens it again, connected.
        Activity ble = tapTile(main, "bluetooth");
        // Disconnecting and reconnecting forces the app to rebuild its shown values from stored
        // data.
        Phone.tapItem(ble.findViewById(R.id.connected_list), Toilet.NAME);
        Phone.tapInDialog(R.id.ok_btn);
        Phone.closeApp();
        // initAppState resets in-memory state, so what survives the restart must come from storage
        // or from the toilet.
        MyApplication.getInstance().initAppState();
        // Clearing is required because afterConnectQueries would otherwise find the earlier "3000"
        // and return before the new connection finishes.
        toilet.received.clear();
        main = ConnectTest.connected(toilet);

        // Each dialog is opened again and must show the row chosen before the restart checked.
        assertEquals(item(main, R.array.night_light_setting_list, 0), checked(main, "nightLight"));
        assertEquals(item(main, R.array.power_saving_list, 2), checked(main, "powerSaving"));
        assertEquals(item(main, R.array.auto_sensing_list, 0), checked(main, "autoFlip"));
        // The seat screen must show gear 1 as set before the restart.
        seat = tapTile(main, "seatTemp");
        assertEquals("1 " + seat.getString(R.string.gear),
                ((TextView) seat.findViewById(R.id.temperature_text)).getText().toString());
    }
}
