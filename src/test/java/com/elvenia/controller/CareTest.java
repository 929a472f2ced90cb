/*
 * Robolectric tests of the maintenance, registration and activation screens. They drive the app
 * against a local maker server and an in-range toilet, and inspect the commands and state that
 * toilet receives. Static helpers reach More settings or Maintenance through a connected session,
 * read the last command sent, and type a password into the dialog a maintenance row opens. The
 * tests cover nozzle cleaning, factory and flip modes behind a password, fault reporting, and
 * registration with a scanned serial. They also check that both activation paths end refused, with
 * the toilet left unactivated.
 */
package com.elvenia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvenia.controller.activity.ActivationActivity;
import com.elvenia.controller.activity.FactoryMenuActivity;
import com.elvenia.controller.activity.FlipModeActivity;
import com.elvenia.controller.activity.ProductActivationActivity;
import com.elvenia.controller.activity.RegisterActivity;
import com.elvenia.controller.activity.SelfCheckActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import standin.MakerServer;
import standin.Phone;
import standin.Toilet;

@RunWith(RobolectricTestRunner.class)
public class CareTest {
    private final MakerServer server = MakerServer.start();

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app open with the toilet connected, on the More settings screen. */
    static Activity moreSettings(Toilet toilet) {
        // Connects first, so screens that need the toilet's serial or a live link find one.
        return SettingsTest.more(ConnectTest.connected(toilet));
    }

    static Activity maintenance(Toilet toilet) {
        return Phone.tap(moreSettings(toilet), R.id.maintain_layout);
    }

    static String lastCommand(Toilet toilet) {
        List<String> commands = ConnectTest.commands(toilet);
        // The most recent command the toilet received; an empty list makes get throw.
        return commands.get(commands.size() - 1);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the option row and types the password in the dialog it opens. */
    static void enterWithPassword(Activity maintain, int option, String password) {
        Phone.tapItem(maintain.findViewById(R.id.lv_option), maintain.getString(option));
        ((EditText) Phone.latestDialog().findViewById(R.id.et_inputfield)).setText(password);
        Phone.tapInDialog(R.id.tv_confirm_btn);
    }

    @Test
    public void cleaningTheWashNozzleRunsUntilItsDialogIsClosed() {
        Toilet toilet = Toilet.inRange();
        Activity maintain = maintenance(toilet);
        Phone.tapItem(maintain.findViewById(R.id.lv_function), maintain.getString(R.string.text_cleanWashNozzle));
        // Starting the cleaning sends 3A01; closing its dialog with the centre button must send
        // 3A00.
        assertTrue(Phone.waitFor(() -> lastCommand(toilet).equals("3A01")));
        Phone.tapInDialog(R.id.center_btn);
        assertTrue(Phone.waitFor(() -> lastCommand(toilet).equals("3A00")));
    }

    @Test
    public void theFactoryMenuOpensOnlyWithTheCodesPasswordAndSwitchesTheToiletsExhibitMode() {
        Toilet toilet = Toilet.inRange();
        Activity maintain = maintenance(toilet);
        // The upper-cased password is refused, which shows the check is case-sensitive: an error
        // toast appears and no screen starts.
        enterWithPassword(maintain, R.string.text_enter_exhibit_mode, "<factory-password>".toUpperCase());
        assertEquals(maintain.getString(R.string.text_password_error), toast());
        assertNull(shadowOf(maintain).getNextStartedActivity());

        enterWithPassword(maintain, R.string.text_enter_exhibit_mode, "<factory-password>");
        Activity factory = Phone.followStarted(maintain);
        assertTrue(factory instanceof FactoryMenuActivity);
        RecyclerView items = factory.findViewById(R.id.recyclerView);
        // Switching on the first row must make the toilet receive 3B01 and enter exhibit mode, and
        // the app must store exhibit_mode as true.
        Phone.touch(items.getChildAt(0).findViewById(R.id.switchButton));
        assertTrue(Phone.waitFor(() -> toilet.exhibit));
        assertEquals("3B01", lastCommand(toilet));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(factory).getBoolean("exhibit_mode", false));
    }

    @Test
    public void aFlipModeMotorStepChangesTheToiletsValueAndItsRowShowsIt() {
        Toilet toilet = Toilet.inRange();
        Activity maintain = maintenance(toilet);
        enterWithPassword(maintain, R.string.text_enter_flip_mode, "<factory-password>");
        Activity flip = Phone.followStarted(maintain);
        assertTrue(flip instanceof FlipModeActivity);
        ListView motors = flip.findViewById(R.id.listDeviceView);
        // Tapping decrease on the third motor row must set the toilet's seat-open value to 84 and
        // show it in that row, while the first row still shows 80.
        motors.getChildAt(2).findViewById(R.id.decrease).performClick();
        assertTrue(Phone.waitFor(() -> toilet.seatOpen == 84));
        assertTrue(Phone.waitFor(() -> Phone.visibleText(motors.getChildAt(2)).contains("84")));
        assertTrue(Phone.visibleText(motors.getChildAt(0)).contains("80"));
    }

    @Test
    public void aFaultOnTheToiletShowsAsItsErrorCodeAndIsReportedToTheMaker() {
        Toilet toilet = Toilet.inRange();
        // Sets fault byte 3 to 0x02, which the self-check must list as error code 22.
        toilet.faults[3] = 0x02;
        Activity maintain = maintenance(toilet);
        Phone.tapItem(maintain.findViewById(R.id.lv_ota), maintain.getString(R.string.text_self_check));
        Activity check = Phone.followStarted(maintain);
        assertTrue(check instanceof SelfCheckActivity);
        check.findViewById(R.id.start_button).performClick();
        assertTrue(Phone.waitFor(() -> Phone.visibleText(check.findViewById(R.id.result_listview)).contains("Error code 22")));

        check.findViewById(R.id.button_submit).performClick();
        TextView title = Phone.latestDialog().findViewById(R.id.abnormal_code);
        assertEquals("Error codes: 22", title.getText().toString());
        // Confirming with an empty description is refused with the input tip, so the report is
        // sent only on the second try, with text.
        Phone.tapInDialog(R.id.tv_confirm_btn);
        assertEquals(check.getString(R.string.dialog_input_tip), toast());
        check.findViewById(R.id.button_submit).performClick();
        ((EditText) Phone.latestDialog().findViewById(R.id.et_inputfield)).setText("Seat stays cold");
        Phone.tapInDialog(R.id.tv_confirm_btn);
        assertTrue(Phone.waitFor(() -> check.getString(R.string.submit_success).equals(toast())));
        // Exactly one after-sale report must reach the server, carrying the code, the toilet's
        // serial and the typed description.
        assertEquals(1, server.afterSaleReports.size());
        assertEquals("22", server.afterSaleReports.get(0).get("code"));
        assertEquals(toilet.serial, server.afterSaleReports.get(0).get("serialNumber"));
        assertEquals("Seat stays cold", server.afterSaleReports.get(0).get("describe"));

        check.findViewById(R.id.imageview_call).performClick();
        // Two confirmations and a granted permission must come before the call, which starts as an
        // ACTION_CALL with a tel: URI.
        Phone.tapInDialog(R.id.ok_btn);
        Phone.tapInDialog(R.id.ok_btn);
        Phone.answerPermissions(check, true);
        Intent call = shadowOf(check).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString().startsWith("tel:"));
    }

    /** The form's row, scrolled into view. */
    static View row(RecyclerView form, int position) {
        // RecyclerView binds only the rows in view, so the row is scrolled into view and the main
        // looper idled before its holder is looked up.
        form.scrollToPosition(position);
        Phone.idle();
        return form.findViewHolderForAdapterPosition(position).itemView;
    }

    static void type(RecyclerView form, int position, String text) {
        ((EditText) row(form, position).findViewById(R.id.txt_input)).setText(text);
    }

    @Test
    public void aRegistrationReachesTheMakerAndASecondForTheSameSerialIsToldItIsRegistered() {
        server.putItemNumber("A0224061", "EU-4061-W");
        Activity more = moreSettings(Toilet.inRange());
        Activity register = Phone.tap(more, R.id.account_item);
        assertTrue(register instanceof RegisterActivity);
        RecyclerView form = register.findViewById(R.id.recycler_view_input_list);
        // An empty form is refused with the general input hint.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.hint_input), toast());

        type(form, 0, "Ana Lind");
        type(form, 1, "0701234567");
        type(form, 2, "ana@example.org");
        type(form, 3, "Uppsala");
        type(form, 4, "Storgatan 1");
        // A serial typed into row 6 gets the scan warning, so the serial must come from a scan.
        type(form, 6, "A02240612");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.scan_warning), toast());

        row(form, 6).findViewById(R.id.btn_clear).performClick();
        // The first clear tap asks for a permission through a dialog; once it is granted, the
        // second tap starts the scan.
        Phone.tapInDialog(R.id.ok_btn);
        Phone.answerPermissions(register, true);
        row(form, 6).findViewById(R.id.btn_clear).performClick();
        // Scanning the full serial makes the app ask the server for the EU item number of its
        // first eight characters, and the answer must fill row 7.
        Phone.scan(register, "A02240612000170001");
        assertTrue(Phone.waitFor(() -> Phone.visibleText(row(form, 7)).contains("EU-4061-W")));
        assertEquals("A0224061", server.received("/user/getItemNumberEu").get(0).query.get("itemNumberCh"));

        register.findViewById(R.id.btn_register).performClick();
        // Even with the form complete, registration waits until the privacy agreement checkbox is
        // ticked.
        assertEquals(register.getString(R.string.hint_agree_privacy), toast());
        register.findViewById(R.id.checkbox_agreement).performClick();
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(Phone.waitFor(() -> register.getString(R.string.hint_register_success).equals(toast())));
        JSONObject registration = server.registrations.get("A02240612000170001");
        assertEquals("Ana Lind", registration.optString("name"));
        assertEquals("EU-4061-W", registration.optString("itemNumber"));

        register.findViewById(R.id.btn_register).performClick();
        // A second submit for the same serial is answered as a duplicate, and no second
        // registration is stored.
        assertTrue(Phone.waitFor(() -> register.getString(R.string.register_duplicate).equals(toast())));
        assertEquals(1, server.registrations.size());
    }

    @Test
    public void everyActivationCodeIsRefusedAndNothingReachesTheToilet() {
        Toilet toilet = Toilet.inRange();
        Activity more = moreSettings(toilet);
        Activity activation = Phone.tap(more, R.id.activation_item);
        assertTrue(activation instanceof ActivationActivity);
        activation.findViewById(R.id.btn_submit).performClick();
        assertEquals(activation.getString(R.string.msg_activation_code_empty), toast());

        int sent = toilet.received.size();
        int toasts = ShadowToast.shownToastCount();
        ((EditText) activation.findViewById(R.id.et_activation_code)).setText("7Q2M-9XK4-P3RT");
        activation.findViewById(R.id.btn_submit).performClick();
        // ActivationCodeUtil.decode returns null for every code. So after three idle seconds there
        // must be no new command, no new toast and no stored activationCode.
        Phone.idle(3000);
        assertEquals(sent, toilet.received.size());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(toilet.activated);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activation).getString("activationCode", ""));
    }

    @Test
    @Config(qualifiers = "h780dp")
    public void fiveQuickTapsOnMaintenanceOpenProductActivationWhichShowsTheMakersRefusal() {
        Toilet toilet = Toilet.inRange();
        Activity maintain = maintenance(toilet);
        // Five quick taps on the title reveal the activation list; the short idle lets the screen
        // update before the row is tapped.
        for (int i = 0; i < 5; i++) {
            maintain.findViewById(R.id.title).performClick();
        }
        Phone.idle(100);
        Phone.tapItem(maintain.findViewById(R.id.lv_activation), maintain.getString(R.string.text_positional_activation));
        Activity activation = Phone.followStarted(maintain);
        assertTrue(activation instanceof ProductActivationActivity);
        assertEquals(toilet.serial, ((TextView) activation.findViewById(R.id.serial_value)).getText().toString());
        Phone.tapInDialog(R.id.ok_btn);
        Phone.answerPermissions(activation, true);
        activation.findViewById(R.id.activate_btn).performClick();
        // While no location is known, activating is refused with the no-location message.
        assertEquals(activation.getString(R.string.product_activation_no_location), toast());

        Address place = new Address(Locale.CHINESE);
        place.setLatitude(31.2304);
        place.setLongitude(121.4737);
        place.setAddressLine(0, "88 Century Avenue, Pudong, Shanghai");
        place.setAdminArea("Shanghai");
        place.setLocality("Shanghai");
        place.setSubLocality("Pudong");
        Phone.locate(activation, place);
        // The address row shows locality and sub-locality joined with no separator, while the
        // request sends the full address line.
        assertEquals("ShanghaiPudong", ((TextView) activation.findViewById(R.id.address_value)).getText().toString());
        activation.findViewById(R.id.activate_btn).performClick();
        // The server's refusal shows the failure toast. The request carries the serial as onlyCode
        // along with the address and longitude, the toilet stays unactivated, and the button stays
        // enabled for another try.
        assertTrue(Phone.waitFor(() -> activation.getString(R.string.product_activation_fail).equals(toast())));
        MakerServer.Request asked = server.received("/productActivate/activate").get(0);
        assertEquals(toilet.serial, asked.query.get("onlyCode"));
        assertEquals("88 Century Avenue, Pudong, Shanghai", asked.query.get("activateAddress"));
        assertEquals("121.4737", asked.query.get("longitude"));
        assertFalse(toilet.activated);
        assertTrue(activation.findViewById(R.id.activate_btn).isEnabled());
    }
}
