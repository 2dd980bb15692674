/*
 * Wraps settingsScreen as a composable, passing the dismiss callback through unchanged.
 */
package ui.settings

import androidx.compose.runtime.Composable

@Composable
fun ContentRecomposer(onDismiss: () -> Unit) {
    settingsScreen(onDismiss)
}
