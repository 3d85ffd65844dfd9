/*
 * A CompletableFuture that also acts as a value observer. It keeps the upstream Disposable from
 * onSubscribe, and cancel, complete and completeExceptionally each dispose that subscription
 * before settling the future, so settling the future stops the upstream.
 */
package unnamed;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ObserverFuture<T> extends CompletableFuture<T> implements ValueObserver<T> {

    public T value;

    public final AtomicReference<Disposable> subscription = new AtomicReference<>();

    public ObserverFuture() {
    }

    public final void clearValue() {
        value = null;
        subscription.lazySet(DisposableHelper.DISPOSED);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        disposeSubscription();
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    public final boolean complete(T value) {
        disposeSubscription();
        return super.complete(value);
    }

    @Override
    public final boolean completeExceptionally(Throwable ex) {
        disposeSubscription();
        return super.completeExceptionally(ex);
    }

    /**
     * An error that arrives after the future is already settled cannot complete it, so it is
     * passed to RxPlugins.onError instead of being dropped.
     */
    @Override
    public final void onError(Throwable t) {
        clearValue();
        if (!completeExceptionally(t)) {
            RxPlugins.onError(t);
        }
    }

    public final void disposeSubscription() {
        DisposableHelper.dispose(subscription);
    }

    /**
     * setOnce keeps the first Disposable, and a later onSubscribe does not replace it.
     */
    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        DisposableHelper.setOnce(subscription, d);
    }
}
