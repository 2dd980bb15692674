/*
 * Shows the "通用" settings section header inside a lazy list item, after a vertical gap scaled from
 * itemPadding with a base of 8.
 */
package ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ui.profile.scaledDp

@Composable
fun LazyItemScope.GeneralSectionHeader(itemPadding: Float) {
    // 通用分组
    Spacer(modifier = Modifier.height(scaledDp(itemPadding, 8)))
    settingsSectionHeader("通用", itemPadding)
}
