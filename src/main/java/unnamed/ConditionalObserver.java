package unnamed;

import io.reactivex.rxjava3.annotations.NonNull;

/**
 * Adds an onNext variant that reports whether the value was taken.
 */
public interface ConditionalObserver<V> extends NextObserver<V> {

    /**
     * @return true if successfully consumed otherwise false
     */
    boolean tryOnNext(@NonNull V v);
}
