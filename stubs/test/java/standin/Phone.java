package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;

/**
 * Stand-in for the phone (test side): starts the app's screens the way the system would, from
 * the manifest's launcher intent or from the intent a screen started, plays the user's taps on
 * dialogs and lists, reports the end of the splash video, and reads back what a screen shows. It
 * also plays the user's part with the phone itself: Bluetooth and NFC switches, pairing requests,
 * permission dialogs, holding an NFC tag to the phone.
 */
public final class Phone {
    /** The activities this phone started for the running app, in start order. */
    private static final List<ActivityController<? extends Activity>> CONTROLLERS = new ArrayList<>();
    private static Context startedIn;

    private Phone() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the app as the launcher does. */
    public static Activity launch() {
        Context context = context();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /**
     * Opens the app as the launcher does and goes on to its main screen: on the first open the
     * splash video ends and the user accepts the privacy dialog.
     */
    public static Activity openApp() {
        Activity splash = launch();
        if (isFirstOpen(splash)) {
            finishSplashVideo(splash, com.elvenia.controller.R.id.video_view);
            tapInDialog(com.elvenia.controller.R.id.ok_btn);
        }
        return followStarted(splash);
    }

    private static boolean isFirstOpen(Activity splash) {
        return !splash.isFinishing();
    }

    /**
     * Creates, starts and resumes the activity the intent names. An intent with CLEAR_TOP or
     * SINGLE_TOP goes to a live instance of its activity, if there is one, as a new intent.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        // The phone has Bluetooth LE (the manifest requires it).
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ComponentName component = intent.getComponent();
        if (startedIn != context()) {
            CONTROLLERS.clear();
            startedIn = context();
        }
        if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            for (int i = CONTROLLERS.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> live = CONTROLLERS.get(i);
                if (live.get().getClass().getName().equals(component.getClassName()) && !live.get().isDestroyed()) {
                    live.newIntent(intent);
                    idle();
                    return live.get();
                }
            }
        }
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system ends an activity that finished (the user left it): pause, stop, destroy. */
    public static void ended(Activity activity) {
        if (!activity.isFinishing()) {
            throw new IllegalStateException(activity + " has not finished");
        }
        ActivityController<? extends Activity> controller = controllerOf(activity);
        CONTROLLERS.remove(controller);
        controller.pause().stop().destroy();
        idle();
    }

    private static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : CONTROLLERS) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException(activity + " was not started by the phone");
    }

    /**
     * The user presses back on the screen in front. If it finishes, it ends and the screen
     * started before it comes to the front again; returns the screen in front.
     */
    public static Activity back(Activity top) {
        top.onBackPressed();
        idle();
        if (!top.isFinishing()) {
            return top;
        }
        ended(top);
        for (int i = CONTROLLERS.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> below = CONTROLLERS.get(i);
            if (!below.get().isFinishing() && !below.get().isDestroyed()) {
                below.pause().stop().restart().resume();
                idle();
                return below.get();
            }
        }
        return null;
    }

    /** The user taps the view with this id; returns the screen that tap started, or null. */
    public static Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
        return followStarted(screen);
    }

    /** The user's finger presses and lifts on the middle of the view. */
    public static void touch(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** The user's finger presses and lifts at this point of the view. */
    public static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** The user closes the app: every screen still open finishes and the system destroys it. */
    public static void closeApp() {
        for (int i = CONTROLLERS.size() - 1; i >= 0; i--) {
            if (!CONTROLLERS.get(i).get().isDestroyed()) {
                CONTROLLERS.get(i).get().finish();
                CONTROLLERS.get(i).pause().stop().destroy();
            }
        }
        CONTROLLERS.clear();
        idle();
    }

    /** The user drags the seek bar's thumb from its start to the place of this progress and lets go. */
    public static void slide(SeekBar bar, int progress) {
        float left = bar.getPaddingLeft();
        float x = left + (bar.getWidth() - left - bar.getPaddingRight()) * (progress - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (MotionEvent event : new MotionEvent[]{MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left, y, 0),
                MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0),
                MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0)}) {
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Starts the activity the given one asked for last, or null. */
    public static Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Lets the main looper run what is due, and time pass. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, letting real time pass for work on other threads (the app's HTTP
     * requests), until the condition holds; false if it still fails after 5 s.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 5000);
    }

    /** The same, giving up after the given real time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The user switches the phone's Bluetooth on or off; the system broadcasts the change. */
    public static void bluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int before = adapter.getState();
        int after = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        if (before != after) {
            shadowOf(adapter).setState(after);
            context().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, before)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, after));
            idle();
        }
    }

    /**
     * The user accepts the pairing request the system shows once the app asked to bond with the
     * device: the system bonds it and broadcasts the change.
     */
    public static void acceptPairing(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        int before = device.getBondState();
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        context().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, before)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        idle();
    }

    /** The phone has NFC, switched on or off. */
    public static void nfc(boolean on) {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context())).setEnabled(on);
    }

    /**
     * The user holds the phone to the tag while the app is not in front: Android opens the
     * activity whose manifest filter takes the tag's NDEF message.
     */
    public static Activity touchTag(NfcTag tag) {
        Intent intent = tagIntent(tag);
        ResolveInfo target = context().getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        return start(intent);
    }

    /** The same while the activity is in front and dispatching tags to itself. */
    public static void touchTag(Activity foreground, NfcTag tag) {
        if (shadowOf(NfcAdapter.getDefaultAdapter(context())).getEnabledActivity() != foreground) {
            throw new IllegalStateException("the activity does not dispatch tags");
        }
        try {
            Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
            onNewIntent.setAccessible(true);
            onNewIntent.invoke(foreground, tagIntent(tag));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    private static Intent tagIntent(NfcTag tag) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain");
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag.tag());
        if (tag.message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{tag.message});
        }
        return intent;
    }

    /** Taps the row or tile showing the text, in the first list or grid under the view that has one. */
    public static void tapItem(View root, String text) {
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (visibleText(list.getChildAt(i)).contains(text)) {
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    idle();
                    return;
                }
            }
        } else if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (visibleText(group.getChildAt(i)).contains(text)) {
                    tapItem(group.getChildAt(i), text);
                    return;
                }
            }
        }
        throw new AssertionError("no item shows " + text);
    }

    /** The user answers the system's dialog for the permissions the activity asked for last. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity started = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = started.getLastRequestedPermission();
        // The system's dialog closes: it is no longer among the started screens.
        while (started.peekNextStartedActivity() != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.peekNextStartedActivity().getAction())) {
            started.getNextStartedActivity();
        }
        while (started.peekNextStartedActivityForResult() != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.peekNextStartedActivityForResult().intent.getAction())) {
            started.getNextStartedActivityForResult();
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** The splash video plays to its end, as the phone's media player reports it. */
    public static void finishSplashVideo(Activity splash, int videoViewId) {
        idle(1500);
        VideoView video = splash.findViewById(videoViewId);
        ShadowVideoView shadow = shadowOf(video);
        shadow.getOnCompletionListener().onCompletion(null);
        idle();
    }

    /**
     * The phone's scanner, asked by the activity (ScanUtil's SCAN intent), reads this code: the
     * activity gets it back as the scan kit returns it.
     */
    public static void scan(Activity activity, String code) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        if (asked == null || !ScanUtil.ACTION_SCAN.equals(asked.intent.getAction())) {
            throw new IllegalStateException("the activity asked for no scan");
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, new HmsScan(code)));
        idle();
    }

    /**
     * The phone finds itself at the address's place: its network provider reports the fix to the
     * activity listening, and its geocoder names that place with the address.
     */
    public static void locate(Activity listening, Address place) {
        Geocoding.place = place;
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(place.getLatitude());
        fix.setLongitude(place.getLongitude());
        fix.setTime(System.currentTimeMillis());
        shadowOf(listening.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    /** The phone's geocoder: it knows the place the phone was put at ({@link #locate}), no other. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        public static Address place;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (place != null && place.getLatitude() == latitude && place.getLongitude() == longitude && maxResults > 0) {
                found.add(place);
            }
            return found;
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view with this id in the latest dialog. */
    public static void tapInDialog(int id) {
        Dialog dialog = latestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Taps the view showing this text in the latest dialog (a choice's row). */
    public static void tapInDialog(String text) {
        ArrayList<View> found = new ArrayList<>();
        latestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("the dialog shows no " + text);
    }

    /** The text of every shown TextView under the view, in layout order. */
    public static List<String> visibleText(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
