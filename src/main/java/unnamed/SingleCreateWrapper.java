/*
 * Exposes a CompletionSource as a BaseMaybe that never emits an item. Completion and errors are
 * forwarded, and the wrapper observer itself is the Disposable handed downstream.
 */
package unnamed;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

public final class SingleCreateWrapper<T> extends BaseMaybe<T> implements HasCompletableSource {
    public final CompletionSource source;

    public SingleCreateWrapper(CompletionSource source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(MaybeItemObserver<? super T> observer) {
        source.subscribe(new WrapperObserver<>(observer));
    }

    @Override
    public CompletionSource source() {
        return source;
    }

    public static final class WrapperObserver<T> implements CompletionObserver, Disposable {
        public final MaybeItemObserver<? super T> downstream;

        public Disposable upstream;

        public WrapperObserver(MaybeItemObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            // Disposes the real upstream first, then swaps in DISPOSED.
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            // This is valid only after onSubscribe, because upstream is null until then.
            return upstream.isDisposed();
        }

        @Override
        public void onComplete() {
            // Marking the upstream DISPOSED before forwarding makes isDisposed report true even
            // from inside the downstream callback.
            upstream = DisposableHelper.DISPOSED;
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable t) {
            upstream = DisposableHelper.DISPOSED;
            downstream.onError(t);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate accepts only the first Disposable, while upstream is still null. The
            // wrapper, not the raw upstream, is what goes downstream.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }
    }
}
