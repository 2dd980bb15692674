/*
 * Builds the app's Material theme. On Android 12 and later it picks the platform's dynamic colors,
 * otherwise the fixed light or dark palette below. It then updates the status bar to match through
 * a side effect and wraps the content in MaterialTheme with the app typography. The dark flag
 * defaults to the system setting.
 */
package app.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import app.ui.StatusBarAppearanceEffect

object AppTheme {
    /** Gold accent of the dialogs' confirm buttons and the back buttons. */
    val Gold = Color(0xFFFFC107)

    /**
     * Fixed palette used when dynamic color is off or unavailable and the theme is light.
     */
    val lightColorScheme: ColorScheme = lightColorScheme(
        primary = Color(0xFF2196f3),
        onPrimary = Color.White,
        primaryContainer = Color(0xFFbbdefb),
        onPrimaryContainer = Color(0xFF0d47a1),
        secondary = Color(0xFF03dac6),
        onSecondary = Color.Black,
        secondaryContainer = Color(0xFFb2dfdb),
        onSecondaryContainer = Color(0xFF00695c),
        tertiary = Color(0xFFff9800),
        onTertiary = Color.White,
        background = Color(0xFFf5f5f5),
        onBackground = Color(0xFF1c1b1f),
        surface = Color.White,
        onSurface = Color(0xFF1c1b1f),
        surfaceVariant = Color(0xFFe7e0ec),
        onSurfaceVariant = Color(0xFF49454f),
        error = Color(0xFFb00020),
        onError = Color.White
    )

    /**
     * Dark counterpart, chosen under the same conditions when darkTheme is true.
     */
    val darkColorScheme: ColorScheme = darkColorScheme(
        primary = Color(0xFF90caf9),
        onPrimary = Color(0xFF0d47a1),
        primaryContainer = Color(0xFF1565c0),
        onPrimaryContainer = Color(0xFFbbdefb),
        secondary = Color(0xFF03dac6),
        onSecondary = Color.Black,
        secondaryContainer = Color(0xFF00695c),
        onSecondaryContainer = Color(0xFFb2dfdb),
        tertiary = Color(0xFFffb74d),
        onTertiary = Color.Black,
        background = Color(0xFF121212),
        onBackground = Color(0xFFe6e1e5),
        surface = Color(0xFF1e1e1e),
        onSurface = Color(0xFFe6e1e5),
        surfaceVariant = Color(0xFF49454f),
        onSurfaceVariant = Color(0xFFcac4d0),
        error = Color(0xFFcf6679),
        onError = Color.Black
    )

    @Composable
    fun applyTheme(
        darkTheme: Boolean = isSystemInDarkTheme(),
        dynamicColor: Boolean = true,
        content: @Composable () -> Unit
    ) {
        val colorScheme = when {
            // Dynamic schemes need API 31 (S). Below it the fixed palettes apply even when
            // dynamicColor is true, so API 30 with darkTheme true gives darkColorScheme.
            dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                val context = LocalContext.current
                if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
            }
            darkTheme -> darkColorScheme
            else -> lightColorScheme
        }

        val view = LocalView.current
        // Skipped when the view is in edit mode, as in a layout preview.
        if (!view.isInEditMode) {
            // SideEffect runs after each successful recomposition, so the status bar follows every
            // scheme change.
            SideEffect(StatusBarAppearanceEffect(2, view, darkTheme, colorScheme))
        }

        // Content reads the chosen scheme through MaterialTheme.colorScheme.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = AppTypography.typography,
            content = content
        )
    }
}
