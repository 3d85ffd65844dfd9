package unnamed;

import org.greenrobot.eventbus.EventBus;

/** One of the app's names for its single event bus: greenrobot's default EventBus. */
public final class EventBusUtils {
    private EventBusUtils() {
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
