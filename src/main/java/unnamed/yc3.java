package unnamed;

/**
 * Short name for the app's one event bus (greenrobot's default EventBus): {@code f()} is the
 * bus, {@code c} posts, {@code d} posts sticky, {@code e} registers, {@code g} unregisters and
 * {@code b} asks isRegistered.
 */
public final class yc3 {
    private static final yc3 INSTANCE = new yc3();

    private yc3() {
    }

    public static yc3 f() {
        return INSTANCE;
    }

    private static org.greenrobot.eventbus.EventBus bus() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }

    public void c(Object event) {
        bus().post(event);
    }

    public void d(Object event) {
        bus().postSticky(event);
    }

    public void e(Object subscriber) {
        bus().register(subscriber);
    }

    public void g(Object subscriber) {
        bus().unregister(subscriber);
    }

    public boolean b(Object subscriber) {
        return bus().isRegistered(subscriber);
    }
}
