/*
 * Draws the body of a reward card: a gray title, a large gradient-filled amount with a smaller
 * unit label beside it, and a faded subtitle. Every padding, gap and font size is multiplied by
 * scale, so one instance can be sized for different cards. The ColumnScope parameter lets an
 * instance be passed where column content is expected.
 */
package ui.invite

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ui.profile.scaledDp as scaledCardDp

class RewardCardContent(
    private val scale: Float,
    private val title: String,
    private val subtitle: String,
    private val amount: Int
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Column(modifier = Modifier.padding(scaledCardDp(scale, 14)), verticalArrangement = Arrangement.Top) {
            // Each font size is its base size times scale; for example, scale 1.5 turns 12 into
            // 18sp.
            Text(title, fontSize = (12 * scale).sp, color = Color.Gray)
            Spacer(modifier = Modifier.height(scaledCardDp(scale, 6)))
            // Bottom alignment sets the smaller unit label level with the bottom of the larger
            // amount, and the label's own bottom padding then lifts it slightly.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    "+ $amount",
                    fontSize = (28 * scale).sp,
                    fontWeight = FontWeight.ExtraBold,
                    style = LocalTextStyle.current.copy(brush = gradientBrush)
                )
                Spacer(modifier = Modifier.width(scaledCardDp(scale, 4)))
                Text("天", fontSize = (14 * scale).sp, color = Color.Gray, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = scaledCardDp(scale, 4)))
            }
            Spacer(modifier = Modifier.height(scaledCardDp(scale, 6)))
            Text(subtitle, fontSize = (11 * scale).sp, color = Color.Gray.copy(alpha = 0.7f))
        }
    }
}
