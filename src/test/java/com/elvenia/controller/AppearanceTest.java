/*
 * Robolectric tests that appearance settings take effect on the main screen and survive a restart.
 * One test picks the fourth icon colour and then the modern theme, and compares tile tints with
 * the chosen colour and with white. The other picks simplified Chinese and checks for translated
 * labels on the restarted main screen and on About. The helpers find a tile by its label text and
 * read the colour filter on its icon.
 */
package com.elvenia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elvenia.controller.activity.FunctionMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import ble.BleUuids;
import standin.MakerServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {
    private final MakerServer server = MakerServer.start();

    @After
    public void stopServer() {
        server.stop();
    }

    /** The icon of the main screen's tile showing this label. */
    private static ImageView tileIcon(Activity main, int labelId) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(labelId), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches the label and looks for the icon under that
        // view's parent, so the label and the icon must share a parent in the tile.
        return ((View) found.get(0).getParent()).findViewById(R.id.deleteIcon);
    }

    /** The colour the tile's icon is tinted with. */
    private static int tint(Activity main, int labelId) {
        // Expects the icon to carry a PorterDuffColorFilter; an icon with no filter, or with
        // another filter type, makes this cast or call fail.
        return ((PorterDuffColorFilter) tileIcon(main, labelId).getColorFilter()).getColor();
    }

    /** The colour a swatch shows at its centre. */
    private static int centre(Drawable swatch) {
        // Draws the swatch at its intrinsic size into an ARGB bitmap and samples the centre pixel,
        // which needs the native graphics mode set on the test.
        Bitmap drawn = Bitmap.createBitmap(swatch.getIntrinsicWidth(), swatch.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        swatch.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        swatch.draw(new Canvas(drawn));
        return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChosenColourAndThemeShowOnTheMainScreenAndAfterARestart() {
        Activity main = Phone.openApp();
        Activity more = SettingsTest.more(main);
        Activity colours = Phone.tap(more, R.id.icon_color_item);
        RadioGroup choices = colours.findViewById(R.id.rg_select_icon_color);
        // Index 3 is the fourth swatch; its colour must equal BleUuids.colorIds[3], both in the
        // swatch itself and on the deodorant tile.
        choices.getChildAt(3).performClick();
        int shown = centre(((RadioButton) choices.getChildAt(3)).getButtonDrawable());
        Phone.back(Phone.back(colours));
        int chosen = main.getColor(BleUuids.colorIds[3]);
        assertEquals(chosen, shown);
        assertEquals(chosen, tint(main, R.string.deodorant_set));

        Activity theme = Phone.tap(more, R.id.theme_item);
        Activity modern = SettingsTest.open(theme, theme.getString(R.string.modern));
        // Picking the modern theme must bring up a different main-screen activity, and on it the
        // wash tile is tinted white.
        assertNotSame(main, modern);
        assertEquals(main.getColor(R.color.ios_text_white), tint(modern, R.string.wash));

        // Opening the app again checks that both choices were stored and applied again, not just
        // held in memory.
        Activity restarted = Phone.openApp();
        assertEquals(chosen, tint(restarted, R.string.deodorant_set));
        assertEquals(main.getColor(R.color.ios_text_white), tint(restarted, R.string.wash));
    }

    @Test
    public void theChosenLanguageShowsOnTheMainScreenAndEveryScreenOpenedAfter() {
        Activity main = Phone.openApp();
        Activity more = SettingsTest.more(main);
        Activity languages = Phone.tap(more, R.id.language_item);
        // Choosing a language restarts into the main screen; its labels, and those of screens
        // opened afterwards, must be in Chinese.
        Activity restartedMain = SettingsTest.open(languages, "中文简体");
        assertTrue(restartedMain instanceof FunctionMainActivity);
        assertTrue(Phone.visibleText(restartedMain.getWindow().getDecorView()).contains("冲水"));
        Activity about = Phone.tap(SettingsTest.open(restartedMain, "设置"), R.id.about_item);
        assertTrue(Phone.visibleText(about.getWindow().getDecorView()).contains("检查更新"));
    }
}
