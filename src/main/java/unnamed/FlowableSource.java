/*
 * Anything that can expose itself as a BaseFlowable, annotated as never null.
 */
package unnamed;

import io.reactivex.rxjava3.annotations.NonNull;

public interface FlowableSource<T> {

    @NonNull
    BaseFlowable<T> asFlowable();
}
