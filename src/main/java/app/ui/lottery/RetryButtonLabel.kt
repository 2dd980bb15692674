/*
 * Draws the gray retry label, sized by scaledSp from the stored scale and 14; invoke takes a
 * RowScope it never uses.
 */
package app.ui.lottery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 抽奖结果弹窗中“再试一次”按钮的文字。 */
internal class RetryButtonLabel(private val scale: Float) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("再试一次", fontSize = scaledSp(scale, 14), color = Color.Gray)
    }
}
