package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.ExecutorCoroutineDispatcher

/**
 * The dispatcher that runs tasks on the specified [executor].
 */
internal abstract class ExecutorDispatcher : ExecutorCoroutineDispatcher(),
    Delay {

    /**
     * Initialized in [updateDelaySupport] method.
     */
    @JvmField
    var delaySupported: Boolean = false

    /**
     * A null from scheduleDelayed means either the executor is not a ScheduledExecutorService or
     * it rejected the task. In both cases the timeout falls back to kotlinx.coroutines.b.h.
     */
    override fun invokeOnTimeout(
        timeMillis: Long,
        block: Runnable,
        context: CoroutineContext
    ): DisposableHandle {
        val future = if (delaySupported) scheduleDelayed(block, context, timeMillis) else null
        return future?.let {
            // the executor accepted the delayed task, wrap its future in a handle
            ScheduledFutureHandle(it)
        } ?: kotlinx.coroutines.b.h.invokeOnTimeout(timeMillis, block, context)

    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        try {
            // When a tracked task exists, the wrapped block is queued. On rejection, that same
            // tracked task is released before falling back.
            executor.execute(TaskTracker.currentTask()?.wrap(block) ?: block)
        } catch (rejectExecutorException: RejectedExecutionException) {
            // task was rejected, release the tracked task
            TaskTracker.currentTask()?.release()
            // report the rejection to the context
            handleRejection(context, rejectExecutorException)
            // run the task on the IO dispatcher instead of this executor
            CoroutineDispatchers.ioDispatcher.dispatch(context, block)
        }

    }

    /**
     * Schedules a resumption of the task execution after a given [timeMillis]' milliseconds.
     * If the executor cannot schedule it, the default delay is used.
     */
    override fun scheduleResumeAfterDelay(
        timeMillis: Long,
        continuation: CancellableContinuation<Unit>
    ) {
        val future =
            if (delaySupported) scheduleDelayed(ResumeTask(this, continuation), continuation.context, timeMillis) else null
        future?.also {
            continuation.cancelFuture(future)
        } ?: kotlinx.coroutines.b.h.scheduleResumeAfterDelay(timeMillis, continuation)
    }

    /**
     * Reports the rejected task to the [context].
     */
    fun handleRejection(context: CoroutineContext, e: RejectedExecutionException) {
        // A rejection cancels the coroutine's context, yet dispatch still hands the block to the
        // IO dispatcher so it runs.
        context.cancel(wrapException("The task was rejected", e))
    }

    /**
     * Schedules [block] after [time] milliseconds when the executor is a [ScheduledExecutorService].
     * Returns null otherwise or when the executor rejects the task.
     */
    fun scheduleDelayed(
        block: Runnable,
        context: CoroutineContext,
        time: Long
    ): ScheduledFuture<*>? = try {
        (executor as? ScheduledExecutorService)?.schedule(block, time, TimeUnit.MILLISECONDS)
    } catch (e: RejectedExecutionException) {
        // The rejection cancels the context, and returning null makes callers use the fallback
        // delay.
        handleRejection(context, e)
        null
    }

    /**
     * Updates [delaySupported] from the executor.
     */
    fun updateDelaySupport() {
        // Until this runs, delaySupported stays false and every delay uses the fallback.
        delaySupported = executor.isSupported
    }

    /**
     * Executors that are not an ExecutorService are left as they are. shutdown stops new tasks but
     * does not wait for queued ones.
     */
    override fun close() = (executor as? ExecutorService)?.shutdown() ?: Unit

    /**
     * Two dispatchers are equal only when they share the same executor instance. hashCode matches
     * this by using the executor's identity hash.
     */
    override fun equals(other: Any?): Boolean =
        other is ExecutorDispatcher && other.executor === executor

    override fun hashCode(): Int = System.identityHashCode(executor)

    override fun toString(): String = executor.toString()
}
