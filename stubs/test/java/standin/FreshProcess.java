package standin;

import com.elvenia.controller.bluetooth.BleDataReceiver;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.UserDbHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import ble.BleUuids;

/**
 * Test side: each test starts as a fresh app process would. Robolectric keeps its class loader,
 * and with it the app's static fields, from one test to the next; the statics the app keeps for
 * its process's life (singletons holding the last test's application or its screens, values a link set) are
 * put back to their start values before each test's application is created. Registered in
 * src/test/resources/META-INF/services.
 * <p>
 * The last test's process ends first, as a process does on a phone: the JVM keeps the threads
 * the app started, and a timer or a sleeping thread the last test's screens left (an update's
 * 15 or 30 s wait for the toilet to restart, a write's 1 s resend) would act in this test through
 * the statics, the default EventBus and the main looper this test's app uses. Its timers are
 * cancelled (the pom opens java.util for this) and its threads running the app's code
 * interrupted; the main looper is emptied after this step.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        endLastProcess();
        SharedPreferencesUtil.instance = null;
        BleDataReceiver.instance = null;
        BleUuids.packetSize = 20;
        BleUuids.extraText = "";
        Phone.Geocoding.place = null;
        set(UserDbHelper.class, "dbhelper", null);
        set(EventBus.class, "defaultInstance", null);
    }

    private static void endLastProcess() {
        for (Map.Entry<Thread, StackTraceElement[]> live : Thread.getAllStackTraces().entrySet()) {
            Thread thread = live.getKey();
            if (thread.getClass().getName().equals("java.util.TimerThread") && !thread.isDaemon()) {
                cancelTimer(thread);
            } else if (thread != Thread.currentThread() && Arrays.stream(live.getValue()).anyMatch(FreshProcess::isApps)) {
                thread.setUncaughtExceptionHandler((ended, error) -> { });
                thread.interrupt();
            }
        }
    }

    /** What Timer.cancel does, for the timer this thread runs. */
    private static void cancelTimer(Thread timer) {
        try {
            Object queue = field(timer.getClass(), "queue").get(timer);
            synchronized (queue) {
                field(timer.getClass(), "newTasksMayBeScheduled").set(timer, false);
                Method clear = queue.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                clear.invoke(queue);
                queue.notify();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String APP_CLASSES = classFile(BleUuids.class.getName()).replace("ble/BleUuids.class", "");

    /** Whether the frame runs a class of the app's build (not the JDK's, a library's or the tests'). */
    private static boolean isApps(StackTraceElement frame) {
        String file = classFile(frame.getClassName());
        return file != null && file.startsWith(APP_CLASSES);
    }

    private static String classFile(String className) {
        URL url = FreshProcess.class.getClassLoader().getResource(className.replace('.', '/') + ".class");
        return url == null ? null : url.toString();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
