package app.ui

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.DisposableEffectResult

/** A back callback running the latest [onBack]. */
class BackCallback(enabled: Boolean, var onBack: () -> Unit) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() = onBack()
}

/** Holds the activity-result launcher registered for a composition. */
class LauncherHolder {
    var launcher: ActivityResultLauncher<*>? = null
}

/** Dispose step: kind 0 unregisters the held launcher, kind 1 removes the back callback. */
class DisposeAction(private val target: Any?, private val kind: Int) : DisposableEffectResult {
    override fun dispose() {
        when (kind) {
            0 -> (target as LauncherHolder).launcher?.unregister()
            else -> (target as OnBackPressedCallback).remove()
        }
    }
}
