/*
 * Creates the block's coroutine without starting it, using this object as both receiver and
 * completion, and hands it to startCoroutineCancellable only once onStart runs.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

internal class BlockCoroutine2(
    parentContext: CoroutineContext,
    block: suspend CoroutineScope.() -> Unit
) : ScopeCoroutine<Unit>(parentContext, false) {
    @JvmField
    val continuation = block.createCoroutineUnintercepted(receiver = this, completion = this)
    override fun onStart() {
        startCoroutineCancellable(continuation, this)
    }
}
