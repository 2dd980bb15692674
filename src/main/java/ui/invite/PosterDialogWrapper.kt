/*
 * Stores a title, an index/total position and a dismiss callback, and composes PosterDialog with
 * them when invoked.
 */
package ui.invite

import androidx.compose.runtime.Composable

class PosterDialogWrapper(
    private val title: String,
    private val index: Int,
    private val total: Int,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke() {
        PosterDialog(title, index, total, onDismiss)
    }
}
