package standin;

import android.app.Activity;

import com.elvenia.controller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not a test: surefire runs it only when named). Plays the phone's
 * part: opens the app from the manifest's launcher intent, lets the splash video end, accepts the
 * privacy dialog, then prints the main screen's visible text and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Activity screen = Phone.launch();
        if (screen.findViewById(R.id.video_view) != null) {
            Phone.finishSplashVideo(screen, R.id.video_view);
            Phone.tapInDialog(R.id.ok_btn);
            screen = Phone.followStarted(screen);
        }
        Phone.idle(1000);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Phone.visibleText(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = Phone.screenshot(screen, new File("target/screenshot.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
