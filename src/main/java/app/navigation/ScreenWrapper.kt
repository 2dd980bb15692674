package app.navigation

import androidx.compose.runtime.Composable
import app.ui.sites.DefaultBanner
import ui.settings.settingsDivider

/**
 * Draws one of the shared composables, chosen by [kind].
 */
@Composable
fun ScreenWrapper(kind: Int) {
    // Only 0 and 1 pick specific content. Any other value, including negatives, draws
    // DefaultBanner.
    when (kind) {
        0 -> MainNavigation()
        1 -> settingsDivider()
        else -> DefaultBanner()
    }
}
