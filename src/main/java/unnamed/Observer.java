/*
 * Callbacks for subscription start, errors and completion, with no callback for values.
 */
package unnamed;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.disposables.Disposable;

public interface Observer {
    void onSubscribe(@NonNull Disposable d);

    void onError(@NonNull Throwable e);

    void onComplete();
}
