/*
 * Subscribes by having the operator turn the downstream subscriber into one for the upstream type,
 * then attaching that subscriber to the source.
 */
package unnamed;

/**
 * Flowable operator to transform one Subscriber into another.
 *
 * @param <R> the output value type
 * @param <T> the upstream value type
 */
public final class LiftingFlowable<R, T> extends UpstreamFlowable<T, R> {

    public final SubscriberOperator<? extends R, ? super T> operator;

    public LiftingFlowable(BaseFlowable<T> source, SubscriberOperator<? extends R, ? super T> operator) {
        super(source);
        this.operator = operator;
    }

    @Override
    public void subscribeActual(ItemSubscriber<? super R> s) {
        try {
            ItemSubscriber<? super T> upstream = operator.apply(s);

            // A null from the operator becomes a NullPointerException that names the operator.
            if (upstream == null) {
                throw new NullPointerException("Operator " + operator + " returned a null Subscriber");
            }

            source.subscribe(upstream);
        } catch (NullPointerException ex) {
            throw ex;
        } catch (Throwable ex) {
            // Fatal errors are rethrown as they are. Other errors go to RxPlugins.onError and then
            // leave as a NullPointerException that carries the original as its cause.
            FatalErrors.throwIfFatal(ex);
            RxPlugins.onError(ex);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(ex);
            throw npe;
        }
    }
}
