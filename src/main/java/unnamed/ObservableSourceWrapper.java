/*
 * Adapts an ObservableSource into a completable. Each subscriber gets its own ObserverAdapter
 * subscribed to the source, which drops every item and passes on only onError or onComplete.
 * toFlowable instead exposes the source's items as a Flowable.
 */
package unnamed;

/**
 * Subscribes to an ObservableSource, ignores its items and only forwards its completion or error.
 *
 * @param <T> the element type of the source
 *
 */
public final class ObservableSourceWrapper<T> extends BaseCompletable implements ReactiveConvertible<T> {
    public final ObservableSource<T> source;

    public ObservableSourceWrapper(ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(final CompletionObserver observer) {
        source.subscribe(new ObserverAdapter<T>(observer));
    }

    @Override
    public Flowable<T> toFlowable() {
        return RxPlugins.wrap(new FlowableFromObservable<T>(source));
    }

    public static final class ObserverAdapter<T> implements Observer<T>, Disposable {
        public final CompletionObserver actual;

        public Disposable d;

        public ObserverAdapter(CompletionObserver actual) {
            this.actual = actual;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Keeps the upstream Disposable and hands the adapter itself downstream, so disposing
            // the completable disposes the source. dispose and isDisposed need this call to have
            // run first.
            this.d = d;
            this.actual.onSubscribe(this);
        }

        @Override
        public void onNext(T value) {

        }

        @Override
        public void onError(Throwable e) {
            actual.onError(e);
        }

        @Override
        public void onComplete() {
            actual.onComplete();
        }

        @Override
        public void dispose() {
            d.dispose();
        }

        @Override
        public boolean isDisposed() {
            return d.isDisposed();
        }
    }
}
