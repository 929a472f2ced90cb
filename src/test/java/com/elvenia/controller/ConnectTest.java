/*
 * Robolectric tests of finding, connecting to, renaming and remembering the toilet over Bluetooth,
 * and of passing its name and address through NFC tags. The static helpers build on each other:
 * remembered writes the toilet into the app's preferences and grants permissions, connecting opens
 * the app and taps the title bar Bluetooth button, and connected waits for the after-connect
 * queries, which ControlTest also uses as its starting point. Tests read what the app sent by
 * decoding Toilet.received through commands, and they check screens through views, dialogs and
 * toasts. A connection must finish its queries before later commands are compared by position.
 */
package com.elvenia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvenia.controller.activity.BleActivity2;
import com.elvenia.controller.activity.BluetoothNameEditActivity;
import com.elvenia.controller.activity.NfcActivity;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.NfcTag;
import standin.Phone;
import standin.Toilet;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /** The commands the toilet received, as "CCPP" (ASCII messages as they are). */
    static List<String> commands(Toilet toilet) {
        List<String> commands = new ArrayList<>();
        for (byte[] message : toilet.received) {
            // A 32-byte frame starting with 2 is reduced to bytes 3 and 4 as two hex digits each,
            // so bytes 0x3F and 0x24 give "3F24". %02X prints a negative byte as its unsigned
            // value, so 0x9F still shows as "9F". Any other message is decoded as ASCII text, as
            // with the AT+NAME command in the rename test.
            commands.add(message.length == 32 && message[0] == 2 ? String.format("%02X%02X", message[3], message[4])
                    : new String(message, StandardCharsets.US_ASCII));
        }
        return commands;
    }

    /** Waits for the after-connect queries, of which the status query is the last. */
    static void afterConnectQueries(Toilet toilet) {
        // The failure message is the full command list. This returns as soon as "3000" is present,
        // so callers that reuse the same Toilet must clear its received list first, or the wait
        // passes at once.
        assertTrue(commands(toilet).toString(), Phone.waitFor(() -> commands(toilet).contains("3000"), 8000));
    }

    static int bluetoothIcon(Activity screen) {
        ImageView icon = screen.findViewById(R.id.top_bar_bluetooth);
        // Returns the drawable's source resource id, so tests can compare it with R.drawable
        // constants for the connected and unconnected icons.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The main screen's title bar Bluetooth button, with no toilet remembered, to the Bluetooth screen. */
    static Activity openBluetoothScreen(Activity main) {
        // With nothing remembered, the tap first shows a dialog on the main screen. Only after it
        // is confirmed does the Bluetooth screen start, and that screen shows its own dialog
        // before asking for permissions, so the order of steps here matters.
        main.findViewById(R.id.top_bar_bluetooth_container).performClick();
        Phone.tapInDialog(R.id.ok_btn);
        Activity ble = Phone.followStarted(main);
        Phone.tapInDialog(R.id.ok_btn);
        Phone.answerPermissions(ble, true);
        return ble;
    }

    /** Scans and taps the toilet; returns once its link and the after-connect queries are done. */
    static Activity connectOnBluetoothScreen(Activity main, Toilet toilet) {
        Activity ble = openBluetoothScreen(main);
        ble.findViewById(R.id.scan_button).performClick();
        // The idle time lets scan results fill the list; without it, tapItem could not find the
        // toilet's name.
        Phone.idle(1000);
        Phone.tapItem(ble.findViewById(R.id.scan_list), toilet.name);
        afterConnectQueries(toilet);
        return ble;
    }

    /** The user granted the app's Bluetooth permissions (scan, connect) in an earlier run. */
    static void bluetoothGranted() {
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The toilet as the last run left it remembered, Bluetooth permissions granted then. */
    static void remembered(Toilet toilet) {
        Context context = Phone.context();
        // commit() writes synchronously, so the name and address are stored before the app opens
        // and reads them.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("toiletname", toilet.name).putString("toiletaddr", toilet.address).commit();
        bluetoothGranted();
    }

    /** The app opened with the toilet remembered, the title bar's Bluetooth button tapped: its main screen. */
    static Activity connecting(Toilet toilet) {
        remembered(toilet);
        Activity main = Phone.openApp();
        // Unlike openBluetoothScreen, this does not follow a started screen; with a remembered
        // toilet, the tap is expected to connect from the main screen.
        main.findViewById(R.id.top_bar_bluetooth_container).performClick();
        return main;
    }

    /** The same once the toilet is connected and the after-connect queries are done. */
    static Activity connected(Toilet toilet) {
        Activity main = connecting(toilet);
        afterConnectQueries(toilet);
        return main;
    }

    @Test
    public void theScanListsTheToiletButNotAForeignDeviceForFiveSeconds() {
        Toilet.inRange();
        // A second device in range checks that the scan list filters by device rather than listing
        // everything it hears.
        Toilet.inRange("Speaker-42", "02:E1:7E:00:00:99");
        Activity ble = openBluetoothScreen(Phone.openApp());
        assertTrue(ble instanceof BleActivity2);
        Button scan = ble.findViewById(R.id.scan_button);
        scan.performClick();
        Phone.idle(1000);
        List<String> listed = Phone.visibleText(ble.findViewById(R.id.scan_list));
        assertTrue(listed.toString(), listed.contains(Toilet.NAME));
        assertFalse(listed.toString(), listed.contains("Speaker-42"));
        // The button stays disabled while the scan runs. After a further idle of 4000 it is
        // enabled again and shows the scan label.
        assertFalse(scan.isEnabled());
        Phone.idle(4000);
        assertTrue(scan.isEnabled());
        assertEquals(ble.getString(R.string.scan_device), scan.getText().toString());
    }

    @Test
    public void tappingTheToiletConnectsItsRepliesSetSerialSoftwareAndModelAndTheToiletIsRemembered() {
        MyApplication app = MyApplication.getInstance();
        Toilet toilet = Toilet.inRange();
        toilet.model = 6;
        Activity main = Phone.openApp();
        Activity ble = connectOnBluetoothScreen(main, toilet);

        // The exact list and order are asserted: the three 3F queries and then the status query,
        // with nothing else sent on connect.
        assertEquals(Arrays.asList("3F24", "3F12", "3F10", "3000"), commands(toilet));
        // The serial reply may arrive after the status query, so this waits instead of asserting
        // at once.
        assertTrue(Phone.waitFor(() -> toilet.serial.equals(app.pendingName)));
        assertEquals(toilet.softwareCode.substring(0, 10), app.software);
        assertEquals(6, app.hostModel);
        assertEquals(0x30, app.statusByte);
        assertEquals(R.drawable.top_bar_icon_bluetooth_connected, bluetoothIcon(ble));
        assertEquals(R.drawable.top_bar_icon_bluetooth_connected, bluetoothIcon(main));
        assertTrue(Phone.visibleText(ble.findViewById(R.id.connected_list)).contains(Toilet.NAME));
        TextView prompt = Phone.latestDialog().findViewById(R.id.dialog_summary);
        assertEquals(ble.getString(R.string.activation_go), prompt.getText().toString());

        // Tapping the connected entry and confirming disconnects it; the icon reverts and the
        // connected list empties.
        Phone.tapItem(ble.findViewById(R.id.connected_list), Toilet.NAME);
        Phone.tapInDialog(R.id.ok_btn);
        assertEquals(R.drawable.top_bar_icon_bluetooth, bluetoothIcon(ble));
        assertTrue(Phone.visibleText(ble.findViewById(R.id.connected_list)).isEmpty());

        ble.findViewById(R.id.top_nav_container).performClick();
        Phone.ended(ble);
        // Even after the disconnect, reloading the stored info still yields the toilet, so it
        // stays remembered.
        app.loadToiletInfo(app);
        assertEquals(Toilet.NAME, app.toiletName);
        assertEquals(Toilet.ADDRESS, app.toiletAddr);
    }

    private static void rename(Activity edit, String suffix, String password) {
        // The suffix goes into the field with id et_inputfield, and the password into the one with
        // id et_suffix.
        edit.findViewById(R.id.layoutDeviceName).performClick();
        ((EditText) Phone.latestDialog().findViewById(R.id.et_inputfield)).setText(suffix);
        ((EditText) Phone.latestDialog().findViewById(R.id.et_suffix)).setText(password);
        Phone.tapInDialog(R.id.tv_confirm_btn);
    }

    @Test
    public void renamingWithThePasswordChangesTheToiletsAdvertisedNameAndAWrongOneSendsNothing() {
        Toilet toilet = Toilet.inRange();
        Activity ble = connectOnBluetoothScreen(Phone.openApp(), toilet);
        ListView connected = ble.findViewById(R.id.connected_list);
        connected.getChildAt(0).findViewById(R.id.deleteIcon).performClick();
        Activity edit = Phone.followStarted(ble);
        assertTrue(edit instanceof BluetoothNameEditActivity);

        // With "1234" rejected, a toast appears and nothing is sent: the count stays at the four
        // after-connect queries.
        rename(edit, "B7", "1234");
        assertEquals(edit.getString(R.string.wait_input_brand), ShadowToast.getTextOfLatestToast());
        assertEquals(4, toilet.received.size());

        rename(edit, "B7", "8888");
        assertTrue(Phone.waitFor(edit::isFinishing));
        // The fifth message is the plain-text AT command, with the typed suffix appended to the
        // ELVENIA_ONE_ prefix.
        assertEquals("AT+NAME=\"ELVENIA_ONE_B7\"", commands(toilet).get(4));
        assertEquals(edit.getString(R.string.set_name_ok), ShadowToast.getTextOfLatestToast());
        ble.findViewById(R.id.scan_button).performClick();
        Phone.idle(1000);
        // A new scan shows the toilet under its new name, so the rename reached what it
        // advertises.
        assertTrue(Phone.visibleText(ble.findViewById(R.id.scan_list)).contains("ELVENIA_ONE_B7"));
    }

    private static void alias(Activity edit, String alias) {
        edit.findViewById(R.id.layoutDeviceAlias).performClick();
        ((EditText) Phone.latestDialog().findViewById(R.id.et_inputfield)).setText(alias);
        Phone.tapInDialog(R.id.tv_confirm_btn);
    }

    @Test
    public void clearingTheToiletsAliasKeepsTheAliasOfAnotherDevice() {
        Map<Object, Object> aliases = new HashMap<>();
        // Another device's alias, stored before the edits, must survive when the toilet's own
        // alias is set and then cleared.
        aliases.put("02:E1:7E:00:00:99", "Speaker");
        Toilet toilet = Toilet.inRange();
        Activity ble = connectOnBluetoothScreen(Phone.openApp(), toilet);
        SharedPreferencesUtil.getInstance().putMap("blue_alias", aliases);
        ((ListView) ble.findViewById(R.id.connected_list)).getChildAt(0).findViewById(R.id.deleteIcon).performClick();
        Activity edit = Phone.followStarted(ble);
        alias(edit, "Home");
        // An empty alias clears the toilet's entry. The map must then equal the original, with
        // only the other device's entry.
        alias(edit, "");
        assertEquals(aliases, SharedPreferencesUtil.getInstance().getMap("blue_alias"));
    }

    @Test
    public void aSendWhileDisconnectedConnectsToTheRememberedToilet() {
        Toilet toilet = Toilet.inRange();
        remembered(toilet);
        Activity main = Phone.openApp();
        String flush = main.getString(R.string.flush);
        // The first flush tap on a disconnected app only connects to the remembered toilet. The
        // final command list holds a single 0900, so this tap's flush is not sent.
        Phone.tapItem(main.getWindow().getDecorView(), flush);
        afterConnectQueries(toilet);
        assertEquals(R.drawable.top_bar_icon_bluetooth_connected, bluetoothIcon(main));

        Phone.tapItem(main.getWindow().getDecorView(), flush);
        assertTrue(Phone.waitFor(() -> commands(toilet).contains("0900")));
        assertEquals(Arrays.asList("3F24", "3F12", "3F10", "3000", "0900"), commands(toilet));
    }

    @Test
    public void withBluetoothOffTheScanWaitsUntilItIsSwitchedOn() {
        Phone.bluetooth(false);
        Activity ble = openBluetoothScreen(Phone.openApp());
        Button scan = ble.findViewById(R.id.scan_button);
        scan.performClick();
        // With Bluetooth off, the scan shows a toast and the button stays enabled, so no scan is
        // running yet.
        assertEquals(ble.getString(R.string.tip_bluetooth_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isEnabled());

        Toilet.inRange();
        Phone.idle(1000);
        // Once the toilet is in range and time passes, a scan is running (button disabled) and the
        // toilet is listed, with no second tap.
        assertFalse(scan.isEnabled());
        assertTrue(Phone.visibleText(ble.findViewById(R.id.scan_list)).contains(Toilet.NAME));
    }

    @Test
    public void theNfcScreenWritesTheConnectedToiletToATagAndKeepsTheAutoStartSwitch() {
        MyApplication app = MyApplication.getInstance();
        Phone.nfc(true);
        Activity nfc = Phone.tap(SettingsTest.more(connected(Toilet.inRange())), R.id.nfc_layout);
        assertTrue(nfc instanceof NfcActivity);

        nfc.findViewById(R.id.nfc_auto_start_switch).findViewById(R.id.item_switch).performClick();
        assertFalse(app.autoStartNfc);
        // The default of true means this passes only if false was actually written under the key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("auto_start_nfc", true));

        nfc.findViewById(R.id.write_item).performClick();
        // The tag starts with no message; touching it while the write item is armed fills
        // tag.message.
        NfcTag tag = new NfcTag(null);
        Phone.touchTag(nfc, tag);
        byte[] payload = tag.message.getRecords()[0].getPayload();
        // The third record is the Android application record carrying the app's package name.
        assertEquals(NdefRecord.createApplicationRecord(nfc.getPackageName()), tag.message.getRecords()[2]);
        // The first three payload bytes are skipped: an NDEF text record starts with a status byte
        // and then the language code, which is two bytes for "en". What remains is name and
        // address joined by a comma.
        assertEquals(Toilet.NAME + "," + Toilet.ADDRESS, new String(payload, 3, payload.length - 3, StandardCharsets.UTF_8));
        TextView result = Phone.latestDialog().findViewById(R.id.dialog_summary);
        assertEquals(nfc.getString(R.string.nfc_write_success), result.getText().toString());
    }

    @Test
    public void aTagWithTheToiletsNameOpensTheAppWhichScansForItAndConnects() {
        MyApplication app = MyApplication.getInstance();
        Toilet toilet = Toilet.inRange();
        Phone.nfc(true);
        // Permissions are granted up front so the tag-started connection does not stop at a
        // permission request.
        bluetoothGranted();
        Phone.openApp();
        NfcTag tag = new NfcTag(new NdefMessage(NdefRecord.createTextRecord("en", Toilet.NAME + "," + Toilet.ADDRESS)));

        Activity main = Phone.followStarted(Phone.touchTag(tag));
        Phone.idle(1000);
        afterConnectQueries(toilet);
        // The address comes from the tag's text record, after the comma.
        assertEquals(Toilet.ADDRESS, app.toiletAddr);
        assertEquals(R.drawable.top_bar_icon_bluetooth_connected, bluetoothIcon(main));
    }
}
