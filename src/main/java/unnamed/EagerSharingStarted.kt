/*
 * A sharing strategy that ignores the subscriber count and emits a single START command, so
 * sharing begins at once and no STOP ever follows.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted as SharingStrategy
import kotlinx.coroutines.flow.StateFlow as SubscriptionCount
import kotlinx.coroutines.flow.flowOf

class EagerSharingStarted : SharingStrategy {
    override fun command(subscriptionCount: SubscriptionCount<Int>): Flow<SharingCommand> =
        flowOf(SharingCommand.START)

    override fun toString(): String = "SharingStarted.Eagerly"
}
