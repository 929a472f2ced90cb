/*
 * Robolectric tests of the About screen against a local maker server that each test starts and the
 * After hook stops. They cover the update check in several cases: nothing newer, a newer version
 * offered and opened, an unreachable server, a reply with no data, and a reply arriving after the
 * screen was left. They also cover the connected toilet's serial, the two web pages, and the
 * five-tap route to the host-model list. Screens are reached by tapping through the app with Phone
 * helpers, and outcomes are read from toasts, dialogs and started intents.
 */
package com.elvenia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvenia.controller.activity.AboutActivity;
import com.elvenia.controller.activity.HostModelActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.MakerServer;
import standin.Phone;
import standin.Toilet;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * JUnit creates one instance per test method, so each test gets its own server, and published
     * versions and routes do not carry over between tests.
     */
    private final MakerServer server = MakerServer.start();

    @After
    public void stopServer() {
        server.stop();
    }

    private static Activity openAbout() {
        Activity about = Phone.tap(SettingsTest.openMore(), R.id.about_item);
        assertTrue(about instanceof AboutActivity);
        return about;
    }

    /**
     * Polls until a toast with the text of the given string resource has been shown, which gives
     * asynchronous replies time to arrive.
     */
    private static boolean toastSays(Activity screen, int resId) {
        return Phone.waitFor(() -> ShadowToast.showedToast(screen.getString(resId)));
    }

    @Test
    public void updateCheckOffersTheServersNewerVersionAndSaysLatestOtherwise() {
        // Publishes two versions, the newer one matching the 5.4 the screen shows, so the first
        // check must report that the app is up to date.
        server.publishApp("1", "elvenia", 221, "5.3", "http://127.0.0.1/app/5.3.apk", "旧版", "Older");
        server.publishApp("1", "elvenia", 222, "5.4", "http://127.0.0.1/app/5.4.apk", "本版", "This one");
        Activity about = openAbout();
        List<String> text = Phone.visibleText(about.getWindow().getDecorView());
        assertTrue(text.toString(), text.contains("Version 5.4"));

        Phone.tap(about, R.id.item_check_update);
        assertTrue(toastSays(about, R.string.to_update_none));
        MakerServer.Request asked = server.received("/meta/appVersionInfo").get(0);
        // The request must carry the build's channel so the server answers for that build.
        assertEquals("elvenia", asked.query.get("channel"));

        server.publishApp("1", "elvenia", 223, "5.5", "http://127.0.0.1/app/5.5.apk", "新版", "Faster flush");
        // Remembers the current latest dialog so the wait below can tell a newly opened dialog
        // from an older one.
        Dialog before = Phone.latestDialog();
        Phone.tap(about, R.id.item_check_update);
        assertTrue(Phone.waitFor(() -> Phone.latestDialog() != before && Phone.latestDialog().isShowing()));
        Dialog offer = Phone.latestDialog();
        // The summary joins the version name and the English notes, as UpdateDialog builds it for
        // a language that is not Chinese.
        assertEquals("5.5\nFaster flush", ((TextView) offer.findViewById(R.id.dialog_summary)).getText().toString());
        Phone.tapInDialog(R.id.ok_btn);
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals("http://127.0.0.1/app/5.5.apk", download.getDataString());
    }

    @Test
    public void aboutShowsTheToiletsSerialAndOpensTheAgreementAndPrivacyPages() {
        Toilet toilet = Toilet.inRange();
        Activity main = ConnectTest.connected(toilet);
        Activity about = Phone.tap(SettingsTest.more(main), R.id.about_item);
        assertEquals(toilet.serial, ((TextView) about.findViewById(R.id.tv_serial)).getText().toString());
        // Each row's target is checked by the title extra it passes and the URL its WebView
        // loaded.
        Activity agreement = Phone.tap(about, R.id.item_privacy);
        assertEquals(about.getString(R.string.feature_split), agreement.getIntent().getStringExtra("title"));
        assertEquals("http://s.news.maker.example/article/2020/09/23/65b9622a4b.html",
                shadowOf((WebView) agreement.findViewById(R.id.wv_privacy)).getLastLoadedUrl());
        Activity privacy = Phone.tap(about, R.id.item_feature_split);
        assertEquals(about.getString(R.string.privacy), privacy.getIntent().getStringExtra("title"));
        assertEquals("http://s.news.makerpages.example/article/2022/01/18/983beeec2c.html",
                shadowOf((WebView) privacy.findViewById(R.id.wv_privacy)).getLastLoadedUrl());
    }

    @Test
    public void fiveQuickTapsOnTheModelRowOpenHostModelWhoseChoiceChangesTheTiles() {
        Activity main = Phone.openApp();
        assertTrue(Phone.visibleText(main.getWindow().getDecorView()).contains(main.getString(R.string.deodorant_set)));
        Activity about = Phone.tap(SettingsTest.more(main), R.id.about_item);
        // The first four taps must start no screen; only the fifth quick tap opens the host-model
        // list.
        for (int i = 0; i < 4; i++) {
            assertNull(Phone.tap(about, R.id.layout_host_mode));
        }
        Activity hostModels = Phone.tap(about, R.id.layout_host_mode);
        assertTrue(hostModels instanceof HostModelActivity);
        Phone.tapItem(hostModels.findViewById(R.id.elvHostList), "Model 00");
        // Three back steps return from the host list through About and More to the main screen.
        // Its tiles now follow Model 00: no deodorant tile, and a night-light tile.
        assertEquals(main, Phone.back(Phone.back(Phone.back(hostModels))));
        List<String> tiles = Phone.visibleText(main.getWindow().getDecorView());
        assertFalse(tiles.toString(), tiles.contains(main.getString(R.string.deodorant_set)));
        assertTrue(tiles.toString(), tiles.contains(main.getString(R.string.nightlight_setting)));
    }

    @Test
    public void updateCheckWithTheServerUnreachableSaysNetworkError() {
        // Stopping the server first makes the update request fail to connect, which must show the
        // network error toast.
        server.stop();
        Activity about = openAbout();
        Phone.tap(about, R.id.item_check_update);
        assertTrue(toastSays(about, R.string.networkErrorMsg));
    }

    @Test
    public void updateRepliesWithoutDataOrAfterTheScreenWasLeftShowNothing() {
        server.route("/meta/appVersionInfo", request -> MakerServer.json(new JSONObject().put("code", 200)));
        Activity about = openAbout();
        Dialog before = Phone.latestDialog();
        Phone.tap(about, R.id.item_check_update);
        // A reply with code 200 and no data must produce neither a dialog nor a toast within 1.5
        // seconds, and must not close the screen.
        assertFalse(Phone.waitFor(() -> Phone.latestDialog() != before || ShadowToast.shownToastCount() > 0, 1500));
        assertFalse(about.isFinishing());

        server.publishApp("1", "elvenia", 223, "5.5", "http://127.0.0.1/app/5.5.apk", "新版", "Faster flush");
        CountDownLatch left = new CountDownLatch(1);
        // Holds the reply until the latch opens, or for at most 5 seconds, so the test can leave
        // the screen while the request is pending.
        server.route("/meta/appVersionInfo", request -> {
            left.await(5, TimeUnit.SECONDS);
            return server.appVersion(request);
        });
        Phone.tap(about, R.id.item_check_update);
        Phone.back(about);
        left.countDown();
        // A newer version answered after the screen was left must not open the offer dialog.
        assertFalse(Phone.waitFor(() -> Phone.latestDialog() != before, 1500));
    }
}
