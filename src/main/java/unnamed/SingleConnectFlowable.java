/*
 * Passes each subscriber straight to the source and records in an atomic flag that a subscription
 * happened; tryConnect checks that flag.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SingleConnectFlowable<T> extends BaseFlowable<T> {

    public final SubscribableSource<T> source;

    public final AtomicBoolean subscribed;

    public SingleConnectFlowable(SubscribableSource<T> source) {
        super();
        this.source = source;
        this.subscribed = new AtomicBoolean();
    }

    @Override
    public void subscribeActual(ItemSubscriber<? super T> s) {
        source.subscribe(s);
        subscribed.set(true);
    }

    // true only once, and only if nobody has subscribed yet
    public boolean tryConnect() {
        // The plain get skips the compareAndSet once the flag is already set, and only one caller
        // can flip it from false to true.
        return !subscribed.get() && subscribed.compareAndSet(false, true);
    }
}
