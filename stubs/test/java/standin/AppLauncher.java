package standin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.elvenia.controller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not a test: surefire runs it only when named). Starts the stand-in
 * maker's server with a survey poster, the app's current version, one item number and a newer
 * firmware for the toilet's main controller (520000011005, a HEX file) published, puts the
 * stand-in toilet in range (the phone's Bluetooth on) with one hardware fault for the
 * self check to find, plays the phone's
 * part: opens the app from the manifest's launcher intent, lets the splash video end, accepts the
 * privacy dialog, then prints the main screen's visible text (and the dialog over it, if any)
 * and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        MakerServer server = MakerServer.start();
        server.putPoster(1, server.base() + "/survey");
        server.publishApp("1", "elvenia", 222, "5.4", server.base() + "/app/elvenia-5.4.apk", "", "");
        server.putItemNumber("A0224061", "EU-4061-W");
        new UpdateServer(server).publish("520000011005", "MAIN", 1, "toilet-520000011005.hex", Firmware.hex("520000011005"));
        System.out.println("Maker's server: " + server.base());
        Toilet toilet = Toilet.inRange();
        toilet.faults[0] = 0x04;
        System.out.println("Toilet in range: " + toilet.name + " at " + toilet.address + ", hard state 1 fault 0x04");
        Activity screen = Phone.openApp();
        Phone.idle(1000);
        Phone.waitFor(() -> screen.findViewById(R.id.iv_banner).getVisibility() == View.VISIBLE
                || (Phone.latestDialog() != null && Phone.latestDialog().isShowing()));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Phone.visibleText(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        Dialog dialog = Phone.latestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + Phone.visibleText(dialog.getWindow().getDecorView()));
        }
        File png = Phone.screenshot(screen, new File("target/screenshot.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
