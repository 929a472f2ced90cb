package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's part (test side), registered for every test in
 * src/test/resources/robolectric.properties: Android hands a receiver registered at run time the
 * context that registered it (an activity registering gets itself), where Robolectric hands it
 * the sender's ContextImpl. Receivers registered through these two calls get their own context
 * back, as on a phone.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class BroadcastDelivery extends ShadowContextImpl {
    @RealObject
    private Context contextImpl;
    private final Map<BroadcastReceiver, BroadcastReceiver> delivering = new HashMap<>();

    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return super.registerReceiver(toOwner(receiver), filter);
    }

    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return super.registerReceiver(toOwner(receiver), filter, flags);
    }

    @Implementation
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver delivery = delivering.remove(receiver);
        super.unregisterReceiver(delivery == null ? receiver : delivery);
    }

    private BroadcastReceiver toOwner(BroadcastReceiver receiver) {
        if (receiver == null) {
            return null;
        }
        Context owner = ReflectionHelpers.callInstanceMethod(contextImpl, "getOuterContext");
        BroadcastReceiver delivery = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(owner, intent);
            }
        };
        delivering.put(receiver, delivery);
        return delivery;
    }
}
