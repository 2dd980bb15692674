/*
 * Draws the invite campaign rules as a white rounded card with a bold title, three numbered gray
 * rules and a full-width gradient button that calls onConfirm. The second rule has the two reward
 * day counts filled in. Each text size is a base size times scale, and each gap, height and corner
 * radius goes through scaledGapDp with the same scale. The composable keeps no state, so closing
 * the dialog depends on what onConfirm does.
 */
package ui.invite

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ui.profile.scaledDp as scaledGapDp

/** 活动规则卡片，底部带「我知道了」按钮 **/
@Composable
fun RulesDialogContent(
    scale: Float,
    inviterRewardDays: Int,
    inviteeRewardDays: Int,
    onConfirm: () -> Unit
) {
    // The card's corner radius is the scaled value of 22.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        shape = RoundedCornerShape(scaledGapDp(scale, 22))
    ) {
        Column(
            modifier = Modifier
                .padding(scaledGapDp(scale, 20))
        ) {
            // The font size is 18 times scale, so a scale of 1.5 gives 27.sp.
            Text(
                "活动规则",
                fontSize = (18 * scale).sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black
            )
            // The spacer heights of 16 here and 20 below separate the title, the rule list and the
            // button.
            Spacer(modifier = Modifier.height(scaledGapDp(scale, 16)))

            // The index starts at 0, so idx + 1 numbers the rules 1 to 3. With inviterRewardDays 7
            // and inviteeRewardDays 3, the second rule reads "你获得 7 天会员，好友获得 3 天会员".
            listOf(
                "好友通过你的邀请链接下载并完成注册后生效",
                "你获得 $inviterRewardDays 天会员，好友获得 $inviteeRewardDays 天会员",
                "若检测到异常/作弊行为，奖励可能被取消"
            ).forEachIndexed { idx, text ->
                Row(
                    modifier = Modifier.padding(vertical = scaledGapDp(scale, 4)),
                    verticalAlignment = Alignment.Top
                ) {
                    // The number is a separate Text, so a long rule wraps inside its own column
                    // while Alignment.Top keeps the number level with its first line.
                    Text("${idx + 1}. ", fontSize = (13 * scale).sp, color = Color.Gray)
                    // The line height stays 20.sp whatever the scale, while the font size is 13
                    // times scale.
                    Text(text, fontSize = (13 * scale).sp, color = Color.Gray, lineHeight = 20.sp)
                }
            }

            // In the button below, clip comes before background and clickable, so the gradient and
            // the press ripple both follow the rounded corners.
            Spacer(modifier = Modifier.height(scaledGapDp(scale, 20)))

            // 「我知道了」渐变按钮
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(scaledGapDp(scale, 48))
                    .clip(RoundedCornerShape(scaledGapDp(scale, 14)))
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = gradientColors
                        )
                    )
                    .clickable(onClick = onConfirm),
                contentAlignment = Alignment.Center
            ) {
                // The whole button box takes the tap, not only this label, which contentAlignment
                // centers.
                Text(
                    "我知道了",
                    fontSize = (16 * scale).sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                )
            }
        }
    }
}
