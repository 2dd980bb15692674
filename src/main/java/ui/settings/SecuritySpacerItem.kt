/*
 * Adds vertical space of 8 scaled by scale, then the "安全" section header, which also uses scale.
 */
package ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ui.profile.scaledDp

@Composable
internal fun LazyItemScope.SecuritySpacerItem(scale: Float) {
    // The spacer comes before the header to separate it from the item above.
    Spacer(modifier = Modifier.height(scaledDp(scale, 8)))
    settingsSectionHeader("安全", scale)
}
