package unnamed;

import org.greenrobot.eventbus.EventBus;

/** One of the app's names for its single event bus: greenrobot's default EventBus. */
public final class EventBusHelper {
    private EventBusHelper() {
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
