/*
 * Coroutine body that reloads category sites for a fixed index, passing false.
 */
package app.ui.sites

import kotlinx.coroutines.CoroutineScope

internal class SitesRefreshCoroutine(val model: SitesViewModel, val index: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.loadCategorySites(index, false)
    }
}
