/*
 * Drops the first count items from the source and forwards every later item, while errors,
 * completion and disposal pass straight through. Each subscriber gets its own SkipObserver, so
 * each subscription counts down from the full count.
 */
package unnamed;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

public final class SkipObservable<T> extends UpstreamObservable<T, T> {
    public final long count;

    public SkipObservable(ObservableSource<T> source, long skipCount) {
        super(source);
        this.count = skipCount;
    }

    @Override
    public void subscribeActual(ValueObserver<? super T> downstream) {
        this.source.subscribe(new SkipObserver<>(downstream, this.count));
    }

    public static final class SkipObserver<T> implements ValueObserver<T>, Disposable {

        public final ValueObserver<? super T> downstream;

        public long remaining;

        public Disposable upstream;

        public SkipObserver(ValueObserver<? super T> actual, long n) {
            this.downstream = actual;
            this.remaining = n;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Only the first upstream is accepted, and DisposableHelper.validate rejects any later
            // one; once accepted, the downstream receives this observer as its Disposable.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            long current = this.remaining;
            // Example: with count 2, the first two items only lower remaining to 0, and the third
            // item is the first one forwarded.
            if (current != 0) {
                this.remaining = current - 1;
            } else {
                this.downstream.onNext(t);
            }
        }

        @Override
        public void onError(Throwable t) {
            this.downstream.onError(t);
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }
    }
}
