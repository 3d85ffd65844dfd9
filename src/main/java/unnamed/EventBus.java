package unnamed;

/**
 * The app's own name for its event bus. There is one bus, greenrobot's default EventBus; every
 * call here is handed on to it, so subscribers registered through any of the app's bus names
 * (EventBus, f41, AppEventBus, EventCenter, ...) see each other's events.
 *
 * <p>Some callers use short names: {@code f()} is the bus itself, {@code q}/{@code c} post,
 * {@code v}/{@code e} register, {@code A}/{@code g} unregister and {@code b} asks isRegistered.
 */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus instance() {
        return INSTANCE;
    }

    public static EventBus f() {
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

    public void q(Object event) {
        post(event);
    }

    public void c(Object event) {
        post(event);
    }

    public void v(Object subscriber) {
        register(subscriber);
    }

    public void e(Object subscriber) {
        register(subscriber);
    }

    public void A(Object subscriber) {
        unregister(subscriber);
    }

    public void g(Object subscriber) {
        unregister(subscriber);
    }

    public boolean b(Object subscriber) {
        return isRegistered(subscriber);
    }
}
