/*
 * Drives the app's settings screens through their UI, the way a user would. Helpers chain the
 * steps: open taps a labelled item and returns the screen it started, more and functionSettings
 * reach the More settings and function settings screens, and row scrolls a settings list until a
 * title shows. The tests check that each entry opens its screen, that changes to switches and
 * choices reach the Toilet, and that the rows show the toilet's state, including after the app is
 * opened again. Each test gets its own MakerServer, which stopServer shuts down afterwards.
 */
package com.elvenia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.elvenia.controller.activity.AboutActivity;
import com.elvenia.controller.activity.ActivationActivity;
import com.elvenia.controller.activity.BleActivity2;
import com.elvenia.controller.activity.FunctionSettingActivity;
import com.elvenia.controller.activity.IconColorActivity;
import com.elvenia.controller.activity.LanguageActivity;
import com.elvenia.controller.activity.MaintainActivity;
import com.elvenia.controller.activity.OneSetActivity;
import com.elvenia.controller.activity.RegisterActivity;
import com.elvenia.controller.activity.ThemeSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.MakerServer;
import standin.Phone;
import standin.Toilet;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit builds a new SettingsTest for every test method, so this starts a separate server per
     * test.
     */
    private final MakerServer server = MakerServer.start();

    @After
    public void stopServer() {
        server.stop();
    }

    /** The user taps the row or tile showing the text; returns the screen it started. */
    static Activity open(Activity screen, String text) {
        // The tap is looked up by visible text anywhere in the window, so the text must be showing
        // when this runs.
        Phone.tapItem(screen.getWindow().getDecorView(), text);
        return Phone.followStarted(screen);
    }

    /** The main screen's Settings tile: the More settings screen. */
    static Activity more(Activity main) {
        return open(main, main.getString(R.string.setting));
    }

    static Activity openMore() {
        return more(Phone.openApp());
    }

    /** The settings row showing this title, scrolled to as the user would. */
    static View row(Activity settings, int titleId) {
        // Only children that are laid out can be checked, so rows off screen are reached by
        // scrolling.
        RecyclerView rows = settings.findViewById(R.id.id_rv);
        // Starts from the top so a row above the position left by an earlier call is still found.
        rows.scrollToPosition(0);
        // Up to ten half-height scrolls: in a list 800 px high that covers 4000 px below the top,
        // and a row further down ends in the AssertionError.
        for (int page = 0; page < 10; page++) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                // visibleText gives a List, so contains needs one text equal to the title, not
                // just a text that includes it.
                if (Phone.visibleText(rows.getChildAt(i)).contains(settings.getString(titleId))) {
                    return rows.getChildAt(i);
                }
            }
            rows.scrollBy(0, rows.getHeight() / 2);
            // Lets pending main-thread work run so the children match the new scroll position
            // before the next pass.
            Phone.idle();
        }
        throw new AssertionError("no row " + settings.getString(titleId));
    }

    @Test
    public void eachEntryOfMoreSettingsOpensItsScreen() {
        Activity more = openMore();
        // Pairs of the entry's view id and the screen class it must start; entry[0] is unboxed
        // back to an int when tapped.
        Object[][] entries = {{R.id.ble_item, BleActivity2.class}, {R.id.icon_color_item, IconColorActivity.class},
                {R.id.theme_item, ThemeSettingsActivity.class}, {R.id.language_item, LanguageActivity.class},
                {R.id.function_item, FunctionSettingActivity.class}, {R.id.one_set_layout, OneSetActivity.class},
                {R.id.account_item, RegisterActivity.class}, {R.id.activation_item, ActivationActivity.class},
                {R.id.maintain_layout, MaintainActivity.class}, {R.id.about_item, AboutActivity.class}};
        for (Object[] entry : entries) {
            // Every tap starts from the same More settings screen.
            assertEquals(entry[1], Phone.tap(more, (int) entry[0]).getClass());
        }
    }

    @Test
    public void theMenuOfTheBluetoothScreenShowsTheVersionAndOpensLanguageAndPrivacy() {
        // More settings, then the Bluetooth screen, then the top bar's settings button, which
        // opens the menu screen.
        Activity menu = Phone.tap(Phone.tap(openMore(), R.id.ble_item), R.id.top_bar_settings);
        assertTrue(Phone.visibleText(menu.getWindow().getDecorView()).contains("Version5.4"));
        assertEquals(LanguageActivity.class, Phone.tap(menu, R.id.language_item).getClass());
        Activity privacy = Phone.tap(menu, R.id.privacy_item);
        assertTrue(Phone.visibleText(privacy.getWindow().getDecorView()).contains(menu.getString(R.string.text_privacy_policy)));
        // Robolectric's WebView shadow records the URL it was asked to load; no page is fetched.
        assertEquals("http://s.news.example/article/2022/01/18/983beeec2c.html",
                shadowOf((WebView) privacy.findViewById(R.id.wv_privacy)).getLastLoadedUrl());
    }

    static Activity functionSettings(Activity main) {
        return Phone.tap(more(main), R.id.function_item);
    }

    @Test
    public void aSwitchAndAnOptionRowShowTheToiletsStateChangeItAndAreShownAgainAfterARestart() {
        Toilet toilet = Toilet.inRange();
        toilet.autoFlush = true;
        // Level 2 on the toilet is expected to show as levels[1], so the choice at index i stands
        // for level i + 1.
        toilet.nightLight = 2;
        Activity settings = functionSettings(ConnectTest.connected(toilet));
        String[] levels = settings.getResources().getStringArray(R.array.light_level);
        assertTrue(Phone.visibleText(row(settings, R.string.nightlight_setting)).contains(levels[1]));
        View autoFlush = row(settings, R.string.flush_setting).findViewById(R.id.switchButton);
        assertTrue(((Checkable) autoFlush).isChecked());
        Phone.touch(autoFlush);
        // The change reaches the toilet asynchronously, so the test waits for it instead of
        // checking at once.
        assertTrue(Phone.waitFor(() -> !toilet.autoFlush));
        row(settings, R.string.nightlight_setting).performClick();
        Phone.idle();
        Phone.tapInDialog(levels[0]);
        // Choosing levels[0] must set level 1, which is the same index-plus-one mapping as above.
        assertTrue(Phone.waitFor(() -> toilet.nightLight == 1));

        // The app is opened again and must show the changed state: switch off, first level.
        Activity again = functionSettings(Phone.openApp());
        assertFalse(((Checkable) row(again, R.string.flush_setting).findViewById(R.id.switchButton)).isChecked());
        assertTrue(Phone.visibleText(row(again, R.string.nightlight_setting)).contains(levels[0]));
    }

    @Test
    public void theNightLightOnOffRowShowsTheChoiceMade() {
        Toilet toilet = Toilet.inRange();
        // With model 21 the night-light row is expected to offer the open_close choices instead of
        // light levels.
        toilet.model = 21;
        Activity settings = functionSettings(ConnectTest.connected(toilet));
        String[] onOff = settings.getResources().getStringArray(R.array.open_close);
        row(settings, R.string.nightlight_setting).performClick();
        Phone.idle();
        Phone.tapInDialog(onOff[1]);
        assertTrue(Phone.visibleText(row(settings, R.string.nightlight_setting)).contains(onOff[1]));
    }

    @Test
    public void theVoiceRowOpensVoiceControlWhoseSwitchReachesTheToiletAndIsKept() {
        Toilet toilet = Toilet.inRange();
        // The voice assistant row must be present for model 43; row throws otherwise.
        toilet.model = 43;
        Activity settings = functionSettings(ConnectTest.connected(toilet));
        row(settings, R.string.voice_assistant).performClick();
        Phone.idle();
        Activity voice = Phone.followStarted(settings);
        Phone.touch(voice.findViewById(R.id.item_switch));
        assertTrue(Phone.waitFor(() -> toilet.voice));

        // After going back and opening voice control again, the switch must still be on.
        Phone.back(voice);
        row(settings, R.string.voice_assistant).performClick();
        Phone.idle();
        Activity again = Phone.followStarted(settings);
        assertTrue(((Checkable) again.findViewById(R.id.item_switch)).isChecked());
    }

    @Test
    public void aLidActionAfterFlushOtherThanOffTurnsAutoCloseOff() {
        // No toilet is connected here: the model comes only from the stored preference, and commit
        // writes it at once so it is in place before the app opens.
        PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putInt("mHostModel", 43).commit();
        Activity settings = functionSettings(Phone.openApp());
        assertTrue(((Checkable) row(settings, R.string.auto_close).findViewById(R.id.switchButton)).isChecked());
        row(settings, R.string.auto_close_flush_cover_action).performClick();
        Phone.idle();
        // Index 1 picks an action other than the first one in the list.
        Phone.tapInDialog(settings.getResources().getStringArray(R.array.auto_flush_tools)[1]);
        assertFalse(((Checkable) row(settings, R.string.auto_close).findViewById(R.id.switchButton)).isChecked());
    }

    @Test
    public void aConfirmRowCancelledSendsNothing() {
        Toilet toilet = Toilet.inRange();
        Activity settings = functionSettings(ConnectTest.connected(toilet));
        // Records the commands the toilet has received up to now, so that only commands sent after
        // this point would make the lists differ.
        List<String> before = ConnectTest.commands(toilet);
        row(settings, R.string.standby).performClick();
        Phone.idle();
        Dialog ask = Phone.latestDialog();
        assertTrue(ask.isShowing());
        Phone.tapInDialog(R.id.cancel_btn);
        assertFalse(ask.isShowing());
        // Waits a second so that a late write would show up before the comparison.
        Phone.idle(1000);
        assertEquals(before, ConnectTest.commands(toilet));
    }
}
