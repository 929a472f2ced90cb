/*
 * Checks the app's first and later starts through the UI. On the first launch the splash screen
 * plays a video and then shows the privacy consent dialog; accepting it leads to
 * FunctionMainActivity with the wash and flush tiles. A second launch in the same test must go
 * straight to that main screen without the dialog.
 */
package com.elvenia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.elvenia.controller.activity.FunctionMainActivity;
import com.elvenia.controller.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstOpenAsksConsentThenShowsTilesAndLaterOpensGoStraightThere() {
        Activity splash = Phone.launch();
        assertTrue(splash instanceof SplashActivity);
        // The consent dialog appears only once the splash video has ended.
        Phone.finishSplashVideo(splash, R.id.video_view);

        Dialog consent = Phone.latestDialog();
        assertTrue(consent.isShowing());
        assertEquals(splash.getString(R.string.privacy_policy_title),
                ((TextView) consent.findViewById(R.id.dialog_title)).getText().toString());
        Phone.tapInDialog(R.id.ok_btn);

        Activity main = Phone.followStarted(splash);
        assertTrue(main instanceof FunctionMainActivity);
        List<String> text = Phone.visibleText(main.getWindow().getDecorView());
        // The visible text list is the failure message, so a failure shows what the screen did
        // show.
        assertTrue(text.toString(), text.contains(main.getString(R.string.wash)));
        assertTrue(text.toString(), text.contains(main.getString(R.string.flush)));

        // This relies on the consent accepted above being remembered within the same test.
        Activity again = Phone.launch();
        Activity next = Phone.followStarted(again);
        assertNotNull("a second open goes straight on", next);
        assertTrue(next instanceof FunctionMainActivity);
    }
}
