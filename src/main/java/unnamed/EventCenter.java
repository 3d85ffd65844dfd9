package unnamed;

/**
 * One of the app's names for its single event bus; every call is handed on to greenrobot's default
 * EventBus. {@code publish} is the same as {@code post}.
 */
public final class EventCenter {
    private static final EventCenter INSTANCE = new EventCenter();

    private EventCenter() {
    }

    public static EventCenter getDefault() {
        return INSTANCE;
    }

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    private static org.greenrobot.eventbus.EventBus bus() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }

    public void register(Object subscriber) {
        bus().register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus().unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return bus().isRegistered(subscriber);
    }

    public void post(Object event) {
        bus().post(event);
    }

    public void publish(Object event) {
        post(event);
    }
}
