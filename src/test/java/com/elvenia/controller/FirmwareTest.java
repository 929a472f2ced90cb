/*
 * Robolectric tests that drive the app's firmware-update flows end to end, against a MakerServer
 * and a Toilet in Bluetooth range. The static helpers open the update screen from the main screen,
 * publish firmware on the server, switch the build channel and read the text of the latest dialog
 * or of a screen; other tests in the package can reuse them. Each test publishes firmware, reaches
 * an update screen, answers its dialogs through Phone, and then checks the Toilet's resulting
 * version fields and the reports the app posted to the server. JUnit builds a new instance for
 * each test, so each test gets its own server, which stopServer stops afterwards.
 */
package com.elvenia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.elvenia.controller.activity.DeviceOtaActivity;
import com.elvenia.controller.activity.GcOtaActivity;
import com.elvenia.controller.activity.OTAUpdateActivity;
import com.elvenia.controller.activity.UrinalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.Firmware;
import standin.MakerServer;
import standin.Phone;
import standin.Toilet;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    /**
     * The main-controller code the server offers; the toilets here start on 520000011004, as the
     * version and unchanged-code assertions show.
     */
    static final String NEW = "520000011005";
    /**
     * Derived file name, here "toilet-520000011005.hex"; the hash test and the download count are
     * keyed by it.
     */
    static final String HEX = "toilet-" + NEW + ".hex";
    /**
     * WAVE is the wave module's starting version given to the Toilet; WAVE_NEW is the one
     * published for it.
     */
    static final String WAVE = "620000031001", WAVE_NEW = "620000031002";
    private final MakerServer server = MakerServer.start();

    @After
    public void stopServer() {
        // An @After method runs even when the test fails, so the server is stopped on every
        // outcome.
        server.stop();
    }

    /** Main screen > Setting > Maintenance > Update the toilet. */
    static Activity openUpdate(Activity main) {
        Activity maintain = Phone.tap(SettingsTest.more(main), R.id.maintain_layout);
        // The entry is found by its label text, so the match follows the current locale's
        // text_update_toilet string.
        Phone.tapItem(maintain.findViewById(R.id.lv_ota), maintain.getString(R.string.text_update_toilet));
        // Which activity this returns depends on the channel: by default the tests expect
        // OTAUpdateActivity, and for googleplay DeviceOtaActivity.
        return Phone.followStarted(maintain);
    }

    /** The maker publishes NEW for the toilet's main controller, as a HEX file. */
    static UpdateServer publishNew(MakerServer server) {
        UpdateServer updates = new UpdateServer(server);
        updates.publish(NEW, "MAIN", 1, HEX, Firmware.hex(NEW));
        return updates;
    }

    /** The update screen of the connected toilet. */
    static Activity updateScreen(Toilet toilet) {
        return openUpdate(ConnectTest.connected(toilet));
    }

    /** The app is the build of another channel (the manifest's CHANNEL). */
    static void channel(String name) {
        Context context = Phone.context();
        // Writes CHANNEL into the package info that Robolectric's package manager holds for the
        // app. Any code that reads the manifest meta-data afterwards sees the new name, so call
        // this before the screens that read it open.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", name);
    }

    static String dialogText() {
        Dialog dialog = Phone.latestDialog();
        // Returns "" when no dialog has appeared or the latest one is closed, so contains checks
        // fail instead of throwing. The text is the collection's toString, not line-joined, so it
        // suits substring checks only.
        return dialog == null || !dialog.isShowing() ? "" : Phone.visibleText(dialog.getWindow().getDecorView()).toString();
    }

    static String shownText(Activity screen) {
        // Puts each visible text on its own line, so an assertion can match a label with its value
        // followed by the next label, such as the main line above the wave line.
        return String.join("\n", Phone.visibleText(screen.getWindow().getDecorView()));
    }

    static boolean dialogShows(Activity screen, int text) {
        // A substring check against the resource's text in the screen's locale.
        return dialogText().contains(screen.getString(text));
    }

    /** Waits until the condition holds, noting each new value the latest dialog's progress bar shows. */
    static List<Integer> progressUntil(int barId, BooleanSupplier done, long millis) {
        // A value is recorded only when it differs from the last one recorded, so polls that read
        // 0, 0, 40, 40, 90 give [0, 40, 90].
        List<Integer> progress = new ArrayList<>();
        // Fails the test unless done turns true within millis; the bar is sampled on every poll
        // until then.
        assertTrue(Phone.waitFor(() -> {
            ProgressBar bar = Phone.latestDialog().findViewById(barId);
            if (bar != null && (progress.isEmpty() || progress.get(progress.size() - 1) != bar.getProgress())) {
                progress.add(bar.getProgress());
            }
            return done.getAsBoolean();
        }, millis));
        return progress;
    }

    /** The fields of the first report the app sent to this path, once it has arrived. */
    Map<String, String> firstReport(String path) {
        // The path is the failure message, so a timeout names the report that never arrived.
        // Phone.waitFor's default timeout applies.
        assertTrue(path, Phone.waitFor(() -> !server.received(path).isEmpty()));
        // Only the first request to the path is parsed; later ones are ignored.
        return MakerServer.parse(server.received(path).get(0).body);
    }

    /**
     * The googleplay build's device update list: the user opens this entry's scan and taps the
     * device it finds; returns the scan screen.
     */
    static Activity tapScanned(int entry, String name) {
        // Set before openUpdate so that the maintenance entry leads to the device list rather than
        // the toilet's update screen.
        channel("googleplay");
        ConnectTest.bluetoothGranted();
        Activity devices = openUpdate(Phone.openApp());
        assertTrue(devices instanceof DeviceOtaActivity);
        Phone.tapItem(devices.findViewById(R.id.listMainView), devices.getString(entry));
        Activity scan = Phone.followStarted(devices);
        assertTrue(scan instanceof UrinalActivity);
        // Answers the scan screen's opening dialog, then idles for 1 s so the scan can list the
        // device before it is tapped by name.
        Phone.tapInDialog(R.id.ok_btn);
        Phone.idle(1000);
        Phone.tapItem(scan.findViewById(R.id.scannedListView), name);
        return scan;
    }

    @Test
    public void theServersNewerFirmwareForMainAndWaveIsFlashedOneAfterTheOtherWithProgressAndTheToiletReportsBoth() {
        Toilet toilet = Toilet.inRange().withWave(WAVE);
        // Adds the wave package under the MWAVE kind, so one check offers both a main update and a
        // wave update.
        publishNew(server).publish(WAVE_NEW, "MWAVE", 2, "wave-" + WAVE_NEW + ".bin", Firmware.bin(WAVE_NEW));
        Activity ota = updateScreen(toilet);
        assertTrue(ota instanceof OTAUpdateActivity);
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.upgrade_hand), 8000));
        String main = ota.getString(R.string.main_version), wave = ota.getString(R.string.ws_version);
        String shown = shownText(ota);
        // The current versions: the main line directly above the wave line.
        assertTrue(shown, shown.contains(main + "520000011004\n" + wave + WAVE));
        assertTrue(shown, shown.contains(main + NEW) && shown.contains(wave + WAVE_NEW));
        // The screen also toasts ota_full_version once it has found both newer versions.
        assertEquals(ota.getString(R.string.ota_full_version), ShadowToast.getTextOfLatestToast());

        // The main controller first, through its bootloader; 15 s later the wave module by YMODEM.
        Phone.tapInDialog(R.id.ok_btn);
        // Progress is sampled until the toilet reports NEW. At least three distinct values ending
        // above 80 show that the bar moved in steps, not in one jump.
        List<Integer> progress = progressUntil(R.id.progress_bar, () -> NEW.equals(toilet.softwareCode), 20000);
        assertTrue(progress.toString(), progress.size() > 2 && progress.get(progress.size() - 1) > 80);
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.updating_please), 30000));
        // The first report to this path carries the wave code, status "1" and the toilet's serial
        // as barCode.
        Map<String, String> report = firstReport("/operation/ota");
        assertEquals(WAVE_NEW, report.get("code"));
        assertEquals("1", report.get("status"));
        assertEquals(toilet.serial, report.get("barCode"));
        // 3 s after the transfer the app has the wave module's loader run the new program.
        assertTrue(Phone.waitFor(() -> WAVE_NEW.equals(toilet.waveVersion), 6000));

        // The app waits 30 s for the toilet to restart, then tells of the success and checks again.
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.text_OTAUpdateSuccess), 35000));
        Phone.tapInDialog(R.id.ok_btn);
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.ota_version_check_end)));
        // After the success dialog is dismissed the screen checks again and now lists both new
        // codes.
        assertTrue(shownText(ota), shownText(ota).contains(main + NEW + "\n" + wave + WAVE_NEW));
    }

    @Test
    public void aVersionCodeEnteredByHandIsFetchedAndFlashedButAWaveCodeWaitsForTheMainUpdate() {
        // The server holds 620000021001 while the toilet runs 620000021002, so the automatic check
        // ends without an offer.
        new UpdateServer(server).publish("620000021001", "MAIN", 1, "toilet-620000021001.hex", Firmware.hex("620000021001"));
        Toilet toilet = Toilet.inRange();
        toilet.softwareCode = "620000021002";
        Activity ota = updateScreen(toilet);
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.ota_version_check_end), 8000));
        // Dismisses the check-end dialog to reach the screen's own controls.
        Phone.tapInDialog(R.id.tv_actionbtn);
        // The user takes a moment to type a code (the screen's own download step, 1 s after its check, has passed).
        Phone.waitFor(() -> false, 1500);
        // First a code shaped like a wave code: the toast refuses it, and the byCode assertion
        // below shows that it was never fetched.
        ota.findViewById(R.id.btn_select_file).performClick();
        ((EditText) Phone.latestDialog().findViewById(R.id.et_inputfield)).setText("620000031002");
        Phone.tapInDialog(R.id.tv_confirm_btn);
        // The text is compared literally, so it must match the app's string character for
        // character.
        assertEquals("请先升级主控软件到最新版本！", ShadowToast.getTextOfLatestToast());
        ota.findViewById(R.id.btn_select_file).performClick();
        ((EditText) Phone.latestDialog().findViewById(R.id.et_inputfield)).setText("620000021001");
        Phone.tapInDialog(R.id.tv_confirm_btn);
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.upgrade_hand), 8000));
        // Exactly one byCode request, for the accepted code, reached the server.
        assertEquals(List.of("620000021001"), server.received("/software/byCode").stream().map(r -> r.query.get("code")).collect(Collectors.toList()));
        Phone.tapInDialog(R.id.ok_btn);
        assertTrue(Phone.waitFor(() -> "620000021001".equals(toilet.softwareCode), 20000));
        Map<String, String> report = firstReport("/operation/ota");
        assertEquals("620000021001", report.get("code"));
        assertEquals("1", report.get("status"));
    }

    @Test
    public void aHexFileAddressedBySegmentsIsFlashedWhereItsRecordsSay() {
        // The same code and file name as publishNew, but the body is a segmented HEX file.
        // Reaching NEW means the records' segment addresses were followed.
        new UpdateServer(server).publish(NEW, "MAIN", 1, HEX, Firmware.segmentedHex(NEW));
        Toilet toilet = Toilet.inRange();
        Activity ota = updateScreen(toilet);
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.upgrade_hand), 8000));
        Phone.tapInDialog(R.id.ok_btn);
        assertTrue(Phone.waitFor(() -> NEW.equals(toilet.softwareCode), 20000));
    }

    @Test
    public void aDownloadWhoseHashDoesNotMatchIsRefused() {
        // damage corrupts the published file, so its hash check fails after the download.
        publishNew(server).damage(HEX);
        Toilet toilet = Toilet.inRange();
        Activity ota = updateScreen(toilet);
        assertTrue(Phone.waitFor(() -> ota.getString(R.string.check_failed).equals(ShadowToast.getTextOfLatestToast()), 8000));
        // Downloaded exactly once, with no retry after the failed check.
        assertEquals(1, server.received("/firmware/" + HEX).size());
        assertFalse(dialogShows(ota, R.string.upgrade_hand));
        // The app never sent AT+RF=0, and no upgrade dialog appeared, so the flash never started.
        assertFalse(ConnectTest.commands(toilet).contains("AT+RF=0"));
        assertEquals("520000011004", toilet.softwareCode);
    }

    @Test
    public void aWriteTheBootloaderRefusesEndsTheUpdateAsFailed() {
        Toilet toilet = Toilet.inRange();
        // Sets the bootloader's wornBlock to 0 so that a write during the flash is refused.
        toilet.bootloader.wornBlock = 0;
        publishNew(server);
        Activity ota = updateScreen(toilet);
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.upgrade_hand), 8000));
        Phone.tapInDialog(R.id.ok_btn);
        assertTrue(Phone.waitFor(() -> ota.getString(R.string.updating_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // No dialog is left showing after the failure, and the software code is unchanged.
        assertEquals("", dialogText());
        assertEquals("520000011004", toilet.softwareCode);
    }

    @Test
    public void theUrinalScanFindsTheUrinalWhichTakesTheNewerFirmwareByYmodem() {
        // The urinal runs 0x25 and the server offers 0x26, published with publishUrinal under code
        // 000000000260.
        new UpdateServer(server).publishUrinal("000000000260", 2, "urinal-260.bin", Firmware.bin(0x26));
        Toilet urinal = Toilet.urinalInRange(0x25);
        Activity scan = tapScanned(R.string.device_update_urinal, Toilet.URINAL_NAME);
        // After the device is tapped, the scan screen opens the update screen by itself within 5
        // s.
        assertTrue(Phone.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null, 5000));
        Activity ota = Phone.followStarted(scan);
        assertTrue(Phone.waitFor(() -> Phone.visibleText(ota.getWindow().getDecorView()).contains(ota.getString(R.string.main_version) + "000000000260")));
        ota.findViewById(R.id.btn_update).performClick();
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.upgrade_urial)));
        Phone.tapInDialog(R.id.ok_btn);
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.updating_please_a9), 10000));
        // Besides the OTA report, the app posts a /ur/create record naming the device and its new
        // code as lastData.
        Map<String, String> record = firstReport("/ur/create");
        assertEquals(Toilet.URINAL_NAME, record.get("deviceName"));
        assertEquals("000000000260", record.get("lastData"));
        assertEquals("000000000260", firstReport("/operation/ota").get("code"));
        // 3 s after the transfer the app has the urinal's loader run the new program.
        assertTrue(Phone.waitFor(() -> urinal.urinalVersion == 0x26, 6000));
    }

    @Test
    public void theRemoteControlScanFindsTheRemoteControlWhichTakesTheNewerFirmwareByTelinkOta() {
        // Published under the MAIN kind with 3 as its third argument; the remote runs
        // 720000051001.
        new UpdateServer(server).publish("720000051002", "MAIN", 3, "rc-720000051002.bin", Firmware.bin("720000051002"));
        Toilet remote = Toilet.remoteInRange("720000051001");
        Activity scan = tapScanned(R.string.device_update_rc, Toilet.REMOTE_NAME);
        // The remote needs pairing before the scan screen moves on to its update screen.
        Phone.acceptPairing(Toilet.REMOTE_ADDRESS);
        assertTrue(Phone.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null, 6000));
        Activity ota = Phone.followStarted(scan);
        String main = ota.getString(R.string.main_version);
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.upgrade_hand), 8000));
        // Shows both the remote's current code and the newer one from the server.
        assertTrue(shownText(ota), shownText(ota).contains(main + "720000051001") && shownText(ota).contains(main + "720000051002"));

        Phone.tapInDialog(R.id.ok_btn);
        // The app starts the transfer a second after it opened its own connection to the remote control.
        Phone.idle(1000);
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.text_OTAUpdateSuccess), 5000));
        assertEquals("720000051002", remote.softwareCode);
        Map<String, String> report = firstReport("/operation/ota");
        assertEquals("720000051002", report.get("code"));
        assertEquals("1", report.get("status"));
        Phone.tapInDialog(R.id.ok_btn);
        // btn_check starts a new check, which now finds the remote on the new code.
        ota.findViewById(R.id.btn_check).performClick();
        assertTrue(Phone.waitFor(() -> dialogShows(ota, R.string.ota_version_check_end)));
        assertTrue(shownText(ota), shownText(ota).contains(main + "720000051002"));
    }

    @Test
    public void theGcBuildOpensItsUpdateScreenOnConnectAndFlashesTheNewerFirmware() {
        publishNew(server);
        Toilet toilet = Toilet.inRange();
        // The channel is set before connecting, because with gc the connection itself opens the
        // update screen.
        channel("gc");
        Activity main = ConnectTest.connecting(toilet);
        assertTrue(Phone.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Activity gc = Phone.followStarted(main);
        assertTrue(gc instanceof GcOtaActivity);
        assertTrue(Phone.waitFor(() -> gc.findViewById(R.id.btn_new_version).isShown()));
        // Lists both the toilet's current code and the newer one.
        assertTrue(Phone.visibleText(gc.getWindow().getDecorView()).containsAll(List.of("520000011004", NEW)));

        gc.findViewById(R.id.btn_new_version).performClick();
        assertTrue(Phone.waitFor(() -> dialogShows(gc, R.string.ota_update_enter_mode)));
        Phone.tapInDialog(R.id.ok_btn);
        // Progress is read from download_progress until the device-change dialog appears.
        List<Integer> progress = progressUntil(R.id.download_progress, () -> dialogShows(gc, R.string.ota_update_device_change), 20000);
        assertTrue(progress.toString(), progress.size() > 2);
        assertEquals(NEW, toilet.softwareCode);
    }

    @Test
    public void aToiletOnTheWatchedSoftwareIsOfferedTheUpdateOnConnectWhichOpensTheUpdateScreen() {
        // The server holds 620000021003 and the toilet runs 620000021002, older than that, so
        // connecting alone brings up the offer.
        new UpdateServer(server).publish("620000021003", "MAIN", 1, "toilet-620000021003.hex", Firmware.hex("620000021003"));
        Toilet toilet = Toilet.inRange();
        toilet.softwareCode = "620000021002";
        Activity main = ConnectTest.connected(toilet);
        assertTrue(Phone.waitFor(() -> dialogText().contains(main.getString(R.string.ota_update_now))));
        // The offer names the code it would install.
        assertTrue(dialogText(), dialogText().contains("620000021003"));
        Phone.tapInDialog(R.id.ok_btn);
        assertTrue(Phone.followStarted(main) instanceof OTAUpdateActivity);
    }
}
