/*
 * Shows one text button only when showButton is true. guideAction(context, 1) is called while
 * composing, and its return value becomes the click handler.
 */
package ui.settings

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun StabilityGuideButton(showButton: Boolean, context: Context) {
    if (showButton) {
        TextButton(
            onClick = guideAction(context, 1),
            content = { Text("HyperX 部署指南") }
        )
    }
}
