/*
 * Holds shared coroutine dispatchers as JVM-static fields, each built once when the object is
 * first used, plus a main scope looked up again on each read.
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher

object CoroutineDispatchers {
    @JvmStatic
    val defaultDispatcher: CoroutineDispatcher = DispatchersProvider.createDefault()
    @JvmStatic
    val mainDispatcher: CoroutineDispatcher = kotlinx.coroutines.e.c
    @JvmStatic
    val ioDispatcher: CoroutineDispatcher = AppViewModel.instance.ioDispatcher()
    @JvmStatic
    val mainScope: CoroutineScopeHolder
        get() = MainDispatchers.dispatcher
}
