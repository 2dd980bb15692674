/*
 * Supplies a 16dp vertical gap as a lazy-list item. The companion holds one shared instance, so
 * callers reuse it instead of creating a new one.
 */
package ui.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UsageScreenSpacerLambda {
    companion object {
        val instance = UsageScreenSpacerLambda()
    }
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(16.dp))
    }
}
