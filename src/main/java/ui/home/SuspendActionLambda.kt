package ui.home

import kotlinx.coroutines.CoroutineScope

/** Coroutine body that runs the view model's device limit check. */
class SuspendActionLambda(
    val owner: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends the caller until checkDeviceLimit returns.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        owner.checkDeviceLimit()
    }
}
