package unnamed;

import io.reactivex.rxjava3.annotations.NonNull;

public interface RxObserver<T> {
    /**
     * Receives the next item.
     * @param item the item
     */
    void onNext(@NonNull T item);

    /**
     * Notifies the Observer that the source has experienced an error condition.
     *
     * @param error
     *            the exception encountered by the source
     */
    void onError(@NonNull Throwable error);

    /**
     * Notifies the Observer that the source has finished sending notifications.
     */
    void onComplete();
}
