/*
 * Reports a site click through the view model's api and logs any Exception instead of rethrowing
 * it; RecordSiteClickLambda wraps that call so it can serve as a launch block.
 */
package app.ui.sites

/** 记录点击 */
internal suspend fun recordSiteClick(viewModel: SitesViewModel, siteId: Int) {
    try {
        viewModel.api.recordSiteClick(siteId)
    } catch (e: Exception) {
        android.util.Log.e("SitesViewModel", "记录点击失败", e)
    }
}

/** recordSiteClick as a coroutine block for launch, or called directly with invoke(). */
class RecordSiteClickLambda(
    private val viewModel: SitesViewModel,
    private val siteId: Int,
    completion: kotlin.coroutines.Continuation<*>? = null
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * The scope is ignored, so both entry points run the same call.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = invoke()

    suspend operator fun invoke() = recordSiteClick(viewModel, siteId)
}
