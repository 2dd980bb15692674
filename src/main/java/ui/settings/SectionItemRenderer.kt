/*
 * Renders one card of the security section. The type of expandedItem depends on the branch: index
 * 0 casts it to MutableState<String?>, and every other index casts it to MutableState<Boolean>.
 * Callers must pass the matching state for the chosen index.
 */
package ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Security
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.SectionItemRenderer(
    scale: Float,
    expandedItem: MutableState<*>,
    index: Int,
) {
    // index picks which of the two settings cards this item shows
    when (index) {
        0 -> settingsCard(scale) {
            // The click writes "secDetect" into the shared expanded state. remember is keyed on
            // expandedItem, so the same lambda is reused until a different state object is passed.
            settingsItem(
                Icons.Filled.Security,
                "安全检测",
                "检测设备安全状态",
                scale,
                onClick = remember(expandedItem) { { (expandedItem as MutableState<String?>).value = "secDetect" } }
            )
        }
        else -> settingsCard(scale) {
            // BugReportItemContent returns a function, which is applied right away to this card's
            // scope.
            BugReportItemContent(
                padding = scale,
                showDialog = expandedItem as MutableState<Boolean>,
            )(this)
        }
    }
}
