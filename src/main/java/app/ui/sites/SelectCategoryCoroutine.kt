package app.ui.sites

/**
 * Coroutine for category selection: loads the sites of the given category, if any.
 */
class SelectCategoryCoroutine(
    private val category: com.galberen.vpn.data.model.SiteCategory?,
    private val viewModel: SitesViewModel
) : suspend () -> Unit {

    override suspend fun invoke() {
        val tempCategory = category
        // A null category is a no-op: no load starts and the current state is left untouched.
        if (tempCategory != null) {
            viewModel.loadCategorySites(tempCategory.id, false)
        }
    }
}
