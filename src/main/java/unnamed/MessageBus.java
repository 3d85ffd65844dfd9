package unnamed;

import org.greenrobot.eventbus.EventBus;

/** One of the app's names for its single event bus: greenrobot's default EventBus. */
public final class MessageBus {
    private MessageBus() {
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
