package app.ui

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import androidx.compose.material3.ColorScheme
import androidx.core.view.WindowCompat

/**
 * Theme side effect (kind 2): gives the status bar dark icons in light mode and light icons in
 * dark mode, for the window that holds [view].
 */
class StatusBarAppearanceEffect(
    private val kind: Int,
    private val view: View,
    private val darkTheme: Boolean,
    private val colorScheme: ColorScheme
) : () -> Unit {
    override fun invoke() {
        var ctx = view.context
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        val window = (ctx as? Activity)?.window ?: return
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
    }
}
