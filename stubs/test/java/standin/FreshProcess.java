package standin;

import com.elvenia.controller.bluetooth.BleDataReceiver;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.UserDbHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

import ble.BleUuids;

/**
 * Test side: each test starts as a fresh app process would. Robolectric keeps its class loader,
 * and with it the app's static fields, from one test to the next; the statics the app keeps for
 * its process's life (singletons holding the last test's application or its screens, values a link set) are
 * put back to their start values before each test's application is created. Registered in
 * src/test/resources/META-INF/services; issues add the statics their jobs set.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SharedPreferencesUtil.instance = null;
        BleDataReceiver.instance = null;
        BleUuids.packetSize = 20;
        BleUuids.extraText = "";
        Phone.Geocoding.place = null;
        set(UserDbHelper.class, "dbhelper", null);
        set(EventBus.class, "defaultInstance", null);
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
