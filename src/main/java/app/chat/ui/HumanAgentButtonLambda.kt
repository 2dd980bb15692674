/*
 * Shows a tappable text label for a top bar's action row; a tap runs ChatActionLambda's
 * human-transfer action for the view model.
 */
package app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class HumanAgentButtonLambda(
    private val viewModel: ChatViewModel
) {
    @Composable
    fun RowScope.Content() {
        Text(
            text = "转人工",
            modifier = Modifier
                .clickable { ChatActionLambda(viewModel, 0).invoke() }
                .padding(horizontal = 16.dp, vertical = 8.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            style = LocalTextStyle.current.copy(color = ChatComponents.textColor)
        )
    }
}
