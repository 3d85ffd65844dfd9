package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart

/**
 * Runs a new coroutine and **blocks** the current thread until its completion.
 *
 * When no interceptor is given in the [context], an event loop of the current thread is added to it.
 *
 * @param context the context of the coroutine.
 * @param block the coroutine code.
 */
@Throws(InterruptedException::class)
fun <T> runBlocking(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> T): T {
    val currentThread = Thread.currentThread()
    val contextInterceptor = context[ContinuationInterceptor]
    val eventLoop: EventLoop?
    val newContext: CoroutineContext
    // With no interceptor given, this thread's event loop is added so the coroutine runs here
    // while the thread waits.
    if (contextInterceptor == null) {
        eventLoop = ThreadLocalEventLoop.eventLoop
        newContext = newCoroutineContext(GlobalCoroutineScope.instance, context + eventLoop)
    } else {
        // Reuses a processable EventLoop interceptor, otherwise the thread's current loop, which
        // may be null.
        eventLoop = (contextInterceptor as? EventLoop)?.takeIf { it.isProcessable() } ?: ThreadLocalEventLoop.currentOrNull()
        newContext = newCoroutineContext(GlobalCoroutineScope.instance, context)
    }
    val coroutine = BlockingCoroutine<T>(newContext, currentThread, eventLoop)
    coroutine.start(CoroutineStart.DEFAULT, coroutine, block)
    // Blocks the calling thread until the coroutine completes and returns its result or rethrows
    // its exception.
    return coroutine.joinBlocking()
}
