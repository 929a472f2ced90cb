/*
 * Checks the poster flow on app start against a MakerServer created for each test. The server is
 * given a type-1 poster with a link; opening the app requests getPosterInfo with type "1" and
 * shows a dialog whose confirm button opens the link with an ACTION_VIEW intent. When the app is
 * opened again, the poster appears as the main screen's banner instead.
 */
package com.elvenia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MakerServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class PosterTest {
    private final MakerServer server = MakerServer.start();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theServersPosterIsOfferedAsSurveyThenShownAsBanner() {
        server.putPoster(1, "http://survey.example/form/7");
        Activity main = Phone.openApp();
        // Waits for a dialog that has confirm_btn, not just any dialog.
        assertTrue(Phone.waitFor(() -> Phone.latestDialog() != null && Phone.latestDialog().findViewById(R.id.confirm_btn) != null));
        assertEquals("1", server.received("/poster/getPosterInfo").get(0).query.get("type"));
        Phone.tapInDialog(R.id.confirm_btn);
        // getNextStartedActivity also removes the intent from the queue.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://survey.example/form/7", opened.getDataString());

        // On the second open the banner view becomes visible.
        Activity again = Phone.openApp();
        View banner = again.findViewById(R.id.iv_banner);
        assertTrue(Phone.waitFor(() -> banner.getVisibility() == View.VISIBLE));
    }
}
