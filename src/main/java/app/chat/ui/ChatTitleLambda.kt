/*
 * Renders a bold title in the theme's titleLarge style, recoloured with
 * ChatComponents.titleTextColor and centred horizontally.
 */
package app.chat.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

object ChatTitleLambda {

    @Composable
    operator fun invoke() {
        // fillMaxWidth is what lets Center alignment place the text in the middle of the available
        // width rather than at its start.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(
                text = "在线客服",
                style = MaterialTheme.typography.titleLarge.copy(color = ChatComponents.titleTextColor),
                fontWeight = FontWeight.Bold
            )
        }
    }
}
