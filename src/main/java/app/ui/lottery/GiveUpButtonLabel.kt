/*
 * Draws the gray give-up label, sized by scaledSp from the stored scale and 14; invoke takes a
 * RowScope it never uses.
 */
package app.ui.lottery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 抽奖结果弹窗中“放弃”按钮的文字。 */
internal class GiveUpButtonLabel(private val scale: Float) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("放弃", fontSize = scaledSp(scale, 14), color = Color.Gray)
    }
}
