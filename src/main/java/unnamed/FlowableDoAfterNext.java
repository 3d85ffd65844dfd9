/*
 * Operator that runs a consumer on each item only after the downstream has received it.
 * subscribeActual subscribes the conditional subscriber to the source when the downstream supports
 * tryOnNext, and the plain one otherwise. In normal mode the consumer runs inside onNext after the
 * downstream call. In fused mode the downstream pulls items through poll, and the consumer runs on
 * each item that poll takes.
 */
package unnamed;

import io.reactivex.rxjava3.annotations.Nullable;

/**
 * Calls a consumer after pushing the current item to the downstream.
 *
 * @param <T> the value type
 */
public final class FlowableDoAfterNext<T> extends UpstreamFlowable<T, T> {

    public final ThrowingConsumer<? super T> onAfterNext;

    public FlowableDoAfterNext(BaseFlowable<T> source, ThrowingConsumer<? super T> onAfterNext) {
        super(source);
        this.onAfterNext = onAfterNext;
    }

    @Override
    public void subscribeActual(ItemSubscriber<? super T> s) {
        if (s instanceof ConditionalObserver) {
            source.subscribeFlowable(new ConditionalDoAfterNextSubscriber<>((ConditionalObserver<? super T>) s, onAfterNext));
        } else {
            source.subscribeFlowable(new DoAfterNextSubscriber<>(s, onAfterNext));
        }
    }

    public static final class DoAfterNextSubscriber<T> extends FuseableSubscriber<T, T> {

        public final ThrowingConsumer<? super T> onAfterNext;

        public DoAfterNextSubscriber(ItemSubscriber<? super T> actual, ThrowingConsumer<? super T> onAfterNext) {
            super(actual);
            this.onAfterNext = onAfterNext;
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            downstream.onNext(t);
            // The consumer runs here only when sourceMode is 0. In other modes poll runs it
            // instead, which keeps it to one call per item.
            if (sourceMode == 0) {
                try {
                    onAfterNext.accept(t);
                } catch (Throwable ex) {
                    // If the consumer throws, the error goes to fail after the item has already
                    // been delivered downstream.
                    fail(ex);
                }
            }
        }

        @Override
        public @Nullable
        T poll() throws Throwable {
            T v = queue.poll();
            // A null means the queue is empty, so the consumer is skipped. Any exception from the
            // consumer propagates to whoever called poll.
            if (v != null) {
                onAfterNext.accept(v);
            }
            return v;
        }

        @Override
        public int requestFusion(int mode) {
            // Fusion negotiation is left entirely to transitiveBoundaryFusion.
            return transitiveBoundaryFusion(mode);
        }
    }

    public static final class ConditionalDoAfterNextSubscriber<T> extends FuseableConditionalSubscriber<T, T> {

        public final ThrowingConsumer<? super T> onAfterNext;

        public ConditionalDoAfterNextSubscriber(ConditionalObserver<? super T> actual, ThrowingConsumer<? super T> onAfterNext) {
            super(actual);
            this.onAfterNext = onAfterNext;
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
            if (sourceMode == 0) {
                try {
                    onAfterNext.accept(t);
                } catch (Throwable ex) {
                    fail(ex);
                }
            }
        }

        @Override
        public @Nullable
        T poll() throws Throwable {
            T v = queue.poll();
            if (v != null) {
                onAfterNext.accept(v);
            }
            return v;
        }

        @Override
        public boolean tryOnNext(T t) {
            // The consumer runs whether or not the downstream accepted the item, and the
            // downstream's answer is returned unchanged.
            boolean b = downstream.tryOnNext(t);
            try {
                onAfterNext.accept(t);
            } catch (Throwable ex) {
                fail(ex);
            }
            return b;
        }

        @Override
        public int requestFusion(int mode) {
            return transitiveBoundaryFusion(mode);
        }
    }
}
