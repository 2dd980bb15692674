/*
 * Emits the About section header in a lazy list item: a spacer sized by scaledDp(spacing, 8), then
 * the section title.
 */
package ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ui.profile.scaledDp

internal class AboutHeaderItem(private val spacing: Float) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(scaledDp(spacing, 8)))
        settingsSectionHeader("关于", spacing)
    }
}
