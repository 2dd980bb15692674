/*
 * Renders a single placeholder message for a lazy list: a full-width box padded by 32dp that
 * centres a no-usage-records text in onSurface at half opacity. The composable is declared as an
 * invoke extension on LazyItemScope, so it can only be called from inside a lazy list item block.
 */
package ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EmptyUsageItemContent {

    @Composable
    operator fun LazyItemScope.invoke() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "暂无使用记录",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            )
        }
    }

    companion object {
        /**
         * The class keeps no state, so this one shared instance can serve every call site.
         */
        val instance = EmptyUsageItemContent()
    }
}
