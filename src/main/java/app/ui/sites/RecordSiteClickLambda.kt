package app.ui.sites

/** 记录点击 */
internal suspend fun recordSiteClick(viewModel: SitesViewModel, siteId: Int) {
    // Any Exception from the API is logged and swallowed, so the caller never sees a failed click
    // record.
    try {
        viewModel.api.recordSiteClick(siteId)
    } catch (e: Exception) {
        android.util.Log.e("SitesViewModel", "记录点击失败", e)
    }
}
