package unnamed;

import org.greenrobot.eventbus.EventBus;

/** One of the app's names for its single event bus: greenrobot's default EventBus. */
public final class EventBusProvider {
    private EventBusProvider() {
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }

    public static EventBus getBus() {
        return EventBus.getDefault();
    }

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }
}
