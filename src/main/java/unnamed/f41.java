package unnamed;

/**
 * Short name for the app's one event bus (greenrobot's default EventBus): {@code f()} is the
 * bus, {@code q} posts, {@code v} registers, {@code A} unregisters, {@code o} asks isRegistered.
 */
public final class f41 {
    private static final f41 INSTANCE = new f41();

    private f41() {
    }

    public static f41 f() {
        return INSTANCE;
    }

    private static org.greenrobot.eventbus.EventBus bus() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }

    public void q(Object event) {
        bus().post(event);
    }

    public void v(Object subscriber) {
        bus().register(subscriber);
    }

    public void A(Object subscriber) {
        bus().unregister(subscriber);
    }

    public boolean o(Object subscriber) {
        return bus().isRegistered(subscriber);
    }
}
