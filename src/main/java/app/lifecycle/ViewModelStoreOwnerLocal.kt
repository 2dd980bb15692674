/*
 * Resolves a ViewModelStoreOwner for composables. An owner provided through LocalOwner wins;
 * otherwise the lookup goes to the hosting view tree. LocalOwner defaults to null, so without a
 * provider only the view-tree result is used, and that may also be null.
 */
package app.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner

object ViewModelStoreOwnerLocal {
    val LocalOwner: ProvidableCompositionLocal<ViewModelStoreOwner?> =
        compositionLocalOf<ViewModelStoreOwner?> { null }

    @Composable
    fun resolveViewModelStoreOwner(): ViewModelStoreOwner? {
        val provided = LocalOwner.current
        // Falls back to the owner attached to the current view tree
        return provided ?: LocalView.current.findViewTreeViewModelStoreOwner()
    }
}
