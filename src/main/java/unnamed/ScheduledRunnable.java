/*
 * Wraps a Runnable as a Callable for an ExecutorService and keeps two Future slots that dispose()
 * can cancel. call() records the running thread, runs the task, then submits itself again to the
 * same executor and stores that future. Errors go through ErrorChecks.throwIfFatal and then to
 * RxPlugins.onError. DONE is a sentinel, and a future offered to a slot already holding it is
 * cancelled at once instead of stored.
 */
package unnamed;

import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public final class ScheduledRunnable implements Callable<Void>, Disposable {
    public final Runnable task;
    public final AtomicReference<Future<?>> upstream;
    public final AtomicReference<Future<?>> downstream;
    public final ExecutorService exec;
    public Thread runner;
    public static final FutureTask<Void> DONE = new FutureTask<>(Functions.EMPTY_RUNNABLE,null);

    public ScheduledRunnable(Runnable run,ExecutorService exec){
        this.task = run;
        this.upstream = new AtomicReference<>();
        this.downstream = new AtomicReference<>();
        this.exec = exec;
    }

    @Override
    public Void call() {
        runner = Thread.currentThread();
        try{
            task.run();
            setUpstream(exec.submit(this));
            runner= null;
        }catch (Throwable ex){
            ErrorChecks.throwIfFatal(ex);
            runner = null;
            RxPlugins.onError(ex);
        }
        return null;
    }

    /**
     * This is a compare-and-set loop on the upstream slot that retries if another thread changed
     * the slot between get and compareAndSet. Interrupting cancellation is requested only when the
     * caller is not the running thread, so a task never interrupts itself.
     */
    public void setDownstream(Future<?> f){
        for (;;){
            Future o = upstream.get();
            if (o==DONE){
                f.cancel(runner != Thread.currentThread());
                return;
            }
            if (upstream.compareAndSet(o,f)){
                return;
            }
        }
    }

    public void setUpstream(Future<?> f){
        for (;;){
            Future o = downstream.get();
            if (o==DONE){
                f.cancel(runner != Thread.currentThread());
                return;
            }
            if (downstream.compareAndSet(o,f)){
                return;
            }
        }
    }

    /**
     * Swaps DONE into both slots and cancels whatever each held, so a second call finds DONE and
     * cancels nothing.
     */
    @Override
    public void dispose() {
        Future f = upstream.getAndSet(DONE);
        if (f != null && f != DONE){
            f.cancel(runner != Thread.currentThread());
        }
        f = downstream.getAndSet(DONE);
        if (f != null && f != DONE){
            f.cancel(runner != Thread.currentThread());
        }
    }

    /**
     * Only the upstream slot is checked, and dispose() sets that slot first.
     */
    @Override
    public boolean isDisposed() {
        return upstream.get() == DONE;
    }
}
