/*
 * Holds one Row-scoped composable that adds a fixed 48 dp horizontal gap, so it can be used only
 * inside a Row-based slot.
 */
package ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object TopAppBarSpacerContent {
    val instance: @Composable (RowScope.() -> Unit) = { Spacer(Modifier.width(48.dp)) }
}
