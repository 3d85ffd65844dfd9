/*
 * Subscribes to an upstream source through an operator that turns each downstream observer into
 * one that accepts upstream values, so the operator sits between them on every subscription.
 */
package unnamed;

import java.util.Objects;

public final class ObservableLift<R,T> extends UpstreamObservable<T, R> {
    public final LiftOperator<? extends R,? super T> operator;

    public ObservableLift(ObservableSource<T> source, LiftOperator<? extends R, ? super T> operator){
        super(source);
        this.operator = operator;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void subscribeActual(ValueObserver<? super R> observer) {
        ValueObserver<? super T> observer2;
        // A null observer is rethrown as NullPointerException. Any other throwable goes through
        // ErrorChecks.throwIfFatal, is reported to RxPlugins.onError, and is rethrown as the cause
        // of a NullPointerException.
        try{
            observer2 = operator.apply(observer);
            Objects.requireNonNull(observer2,"Operator " + operator + " returned a null Observer");
        }catch (NullPointerException e){
            throw e;
        }catch (Throwable ex){
            ErrorChecks.throwIfFatal(ex);
            RxPlugins.onError(ex);
            NullPointerException ex2  = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            ex2.initCause(ex);
            throw ex2;
        }

        source.subscribe(observer2);
    }
}
