package events;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: posts go to the default EventBus, where the screens subscribe.
 */
public class MessageBus {
    private static final MessageBus INSTANCE = new MessageBus();

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
