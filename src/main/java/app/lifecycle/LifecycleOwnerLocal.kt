package app.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.d1_2
import viewtree.ViewModelScopeKt

object LifecycleOwnerLocal {
    val LocalOwner: ProvidableCompositionLocal<d1_2?> =
        compositionLocalOf<d1_2?>(defaultFactory = ModuleDefinitions.INSTANCE)

    @Composable
    fun resolveLifecycleOwner(): d1_2 {
        // A value provided through LocalOwner takes precedence; the view tree is searched only
        // when the provided value is null.
        val provided = LocalOwner.current
        // Falls back to the owner attached to the current view tree
        val owner = provided ?: ViewModelScopeKt.findOwner(LocalView.current)
        return owner
    }
}
