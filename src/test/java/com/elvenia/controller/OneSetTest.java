/*
 * Tests for the one-key settings screens. They edit the wash plan and the bidet plan, save or
 * reset them, and check the plans the Toilet keeps as types 6 and 7. They also check the steps the
 * screens show after the stored state is read again. Model 52 opens the MintOneSetActivity list,
 * which is checked for an empty sync, its step limit, delete and reset. Another test turns on the
 * skip-start switch and checks that opening the wash screen sends the toilet nothing. The helpers
 * read rows from a ListView, read the toilet's plans, and wait until a confirmed action reaches
 * the toilet as at least one new frame.
 */
package com.elvenia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.elvenia.controller.activity.MintOneSetActivity;
import com.elvenia.controller.activity.OneSetActivity;
import com.elvenia.controller.activity.WashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Phone;
import standin.Toilet;

@RunWith(RobolectricTestRunner.class)
public class OneSetTest {
    /** The main screen's Settings tile, then the one-key row: the screen that opens. */
    private static Activity openOneSet(Activity main) {
        return Phone.tap(SettingsTest.more(main), R.id.one_set_layout);
    }

    /** The steps a list shows, each "title time". */
    private static List<String> shown(ListView list) {
        List<String> steps = new ArrayList<>();
        // Reads only the attached child views, so rows scrolled out of view are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            steps.add(((TextView) row.findViewById(R.id.function_text)).getText() + " "
                    + ((TextView) row.findViewById(R.id.function_time_text)).getText());
        }
        return steps;
    }

    /** The plan the toilet keeps for the type, each step "function/time". */
    private static List<String> plan(Toilet toilet, int type) {
        List<String> steps = new ArrayList<>();
        for (int[] step : toilet.plans.get(type)) {
            // The low four bits of the first byte give the function and the third byte gives the
            // time; a step {0x31, b, 180} reads "1/180".
            steps.add((step[0] & 0x0F) + "/" + step[2]);
        }
        return steps;
    }

    /** Taps the row, confirms its dialog and waits for the toilet to take the frame. */
    private static void confirmed(View row, Toilet toilet) {
        // The count before the tap lets the wait detect at least one new frame; the wait uses
        // Phone.waitFor's default timeout.
        int before = toilet.received.size();
        row.performClick();
        Phone.idle();
        Phone.tapInDialog(R.id.ok_btn);
        assertTrue(Phone.waitFor(() -> toilet.received.size() > before));
    }

    /** Taps add (or delete) and takes the function its dialog offers first. */
    private static void pickFirstOffered(View button) {
        button.performClick();
        Phone.idle();
        // Confirming without choosing takes the function the dialog offers first.
        Phone.tapInDialog(R.id.tv_confirm_btn);
    }

    @Test
    public void washAndBidetPlansEditedAndSavedReachTheToiletAndAreThereAfterARestart() {
        Toilet toilet = Toilet.inRange();
        OneSetActivity oneSet = (OneSetActivity) openOneSet(ConnectTest.connected(toilet));
        View wash = oneSet.washFragment.rootView;
        ListView washSteps = wash.findViewById(R.id.list_function);
        // Slides the first step's time to 120 and checks its hip_message_3 box before another step
        // is added.
        Phone.slide(washSteps.getChildAt(0).findViewById(R.id.function_time), 120);
        washSteps.getChildAt(0).findViewById(R.id.hip_message_3).performClick();
        pickFirstOffered(wash.findViewById(R.id.iv_add_btn));
        confirmed(wash.findViewById(R.id.row_save_set), toilet);
        assertEquals(Arrays.asList("1/120", "4/180"), plan(toilet, 6));
        // The first step's second byte has bit 0x80 set and bit 0x08 clear; after the restart the
        // same step shows the box as checked.
        assertEquals(0x80, toilet.plans.get(6).get(0)[1] & 0x88);

        // btn_my_hos switches to the bidet fragment, whose rootView is read next.
        oneSet.findViewById(R.id.btn_my_hos).performClick();
        Phone.idle();
        View bidet = oneSet.bidetFragment.rootView;
        Phone.slide(((ListView) bidet.findViewById(R.id.list_function)).getChildAt(0).findViewById(R.id.function_time), 60);
        pickFirstOffered(bidet.findViewById(R.id.iv_add_btn));
        confirmed(bidet.findViewById(R.id.row_save_set), toilet);
        assertEquals(Arrays.asList("2/60", "1/180"), plan(toilet, 7));

        Phone.closeApp();
        // A new process: the application reads its stored state as its onCreate does.
        MyApplication.getInstance().initAppState();
        OneSetActivity again = (OneSetActivity) openOneSet(Phone.openApp());
        String rearWash = again.getString(R.string.function_wash);
        washSteps = again.washFragment.rootView.findViewById(R.id.list_function);
        // Both steps come back from stored state with their times, so the saved edits outlived the
        // closed app.
        assertEquals(Arrays.asList(rearWash + " 120", again.getString(R.string.function_hip) + " 180"), shown(washSteps));
        assertTrue(((Checkable) washSteps.getChildAt(0).findViewById(R.id.hip_message_3)).isChecked());
        again.findViewById(R.id.btn_my_hos).performClick();
        Phone.idle();
        assertEquals(Arrays.asList(again.getString(R.string.function_massage) + " 60", rearWash + " 180"),
                shown(again.bidetFragment.rootView.findViewById(R.id.list_function)));
        // Reopening the app left the toilet's bidet plan as saved.
        assertEquals(Arrays.asList("2/60", "1/180"), plan(toilet, 7));
    }

    @Test
    public void resetBringsBackTheDefaultWashPlanFromTheToiletsStateOnScreenAndOnTheToilet() {
        Toilet toilet = Toilet.inRange();
        // Toilet state set before connecting, so the reset below builds its default from these
        // values.
        toilet.spray = 1;
        toilet.waterTemp = 3;
        OneSetActivity oneSet = (OneSetActivity) openOneSet(ConnectTest.connected(toilet));
        View wash = oneSet.washFragment.rootView;
        ListView steps = wash.findViewById(R.id.list_function);
        View add = wash.findViewById(R.id.iv_add_btn);
        pickFirstOffered(add);
        pickFirstOffered(add);
        // Two adds fill the plan, so the add button is hidden.
        assertEquals(View.GONE, add.getVisibility());

        confirmed(wash.findViewById(R.id.row_remove_set), toilet);
        assertEquals(Arrays.asList("1/180"), plan(toilet, 6));
        // The whole first byte is compared, not only its low four bits, so the bits the reset sets
        // from the toilet's state are checked too.
        assertEquals(0x31, toilet.plans.get(6).get(0)[0]);
        assertEquals(Arrays.asList(oneSet.getString(R.string.function_wash) + " 180"), shown(steps));
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void theOneSetListSyncsNothingWhenEmptyTakesEachFunctionOnceDeletesAndResetsToOneWashStep() {
        Toilet toilet = Toilet.inRange();
        // Model 52 makes the settings row open MintOneSetActivity instead of OneSetActivity.
        toilet.model = 52;
        Activity mint = openOneSet(ConnectTest.connected(toilet));
        assertTrue(mint instanceof MintOneSetActivity);
        assertEquals(View.VISIBLE, mint.findViewById(R.id.empty_view).getVisibility());
        int sent = toilet.received.size();
        mint.findViewById(R.id.sync_layout).performClick();
        Phone.idle();
        // Syncing an empty list sends no frame; this toast is compared as a literal string.
        assertEquals("当前没有可同步的设置", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, toilet.received.size());

        View add = mint.findViewById(R.id.add_button);
        // Four adds hide the add button, and one delete brings it back. The three steps synced
        // afterwards each use a different function.
        for (int i = 0; i < 4; i++) {
            pickFirstOffered(add);
        }
        assertEquals(View.GONE, add.getVisibility());
        pickFirstOffered(mint.findViewById(R.id.delete_button));
        assertEquals(View.VISIBLE, add.getVisibility());
        confirmed(mint.findViewById(R.id.sync_layout), toilet);
        assertEquals(Arrays.asList("2/180", "4/180", "9/0"), plan(toilet, 6));

        // Reset leaves the toilet a single wash step and empties the list on screen.
        confirmed(mint.findViewById(R.id.reset_layout), toilet);
        assertEquals(Arrays.asList("1/180"), plan(toilet, 6));
        assertEquals(View.VISIBLE, mint.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, ((ListView) mint.findViewById(R.id.list_view)).getCount());
    }

    @Test
    public void withTheSkipStartSwitchOnTheWashScreenOpensWithoutStartingTheWash() {
        Toilet toilet = Toilet.inRange();
        Activity main = ConnectTest.connected(toilet);
        OneSetActivity oneSet = (OneSetActivity) openOneSet(main);
        Phone.touch(oneSet.washFragment.rootView.findViewById(R.id.btn_move_mile).findViewById(R.id.item_switch));
        // Two backs return to the main screen, so the wash tile is tapped there.
        Phone.back(Phone.back(oneSet));
        int sent = toilet.received.size();
        Phone.tapItem(main.getWindow().getDecorView(), main.getString(R.string.wash));
        assertTrue(Phone.followStarted(main) instanceof WashActivity);
        // Two seconds with no new frame show that the wash screen did not start a wash.
        Phone.idle(2000);
        assertEquals(sent, toilet.received.size());
    }
}
