/*
 * Renders two statistics side by side: the total claim count and the total claimed hours. Each has
 * a gray label above a bold, gradient-tinted number and a small unit suffix, with a thin vertical
 * divider between them. The values and scale are fixed at construction, and every size passes
 * through scaledDp or scaledSp with scale and a base value.
 */
package app.ui.lottery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * invoke reads only these fields, so showing changed counts needs a new instance.
 */
class LotteryStatsContent(
    private val claimCount: Int,
    private val claimHours: Int,
    private val scale: Float
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
            // SpaceEvenly puts equal gaps around both columns and the divider, and Top alignment
            // keeps the two labels level whatever the heights.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = scaledDp(scale, 20)),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("累计领取人数", color = Color.Gray, fontSize = scaledSp(scale, 12))
                    Spacer(modifier = Modifier.height(scaledDp(scale, 8)))
                    Row(
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // The %,d pattern groups thousands by the default locale, so 12345 shows
                        // as 12,345 under an English locale.
                        Text(
                            "${String.format("%,d", claimCount)}",
                            fontWeight = FontWeight.Bold,
                            fontSize = scaledSp(scale, 24),
                            style = LocalTextStyle.current.copy(
                                brush = Brush.horizontalGradient(gradientColors)
                            )
                        )
                        // The bottom padding of base 4 lifts the small unit text, so under the
                        // Row's Bottom alignment it sits near the baseline of the larger number.
                        Text(
                            "人",
                            modifier = Modifier.padding(bottom = scaledDp(scale, 4)),
                            fontSize = scaledSp(scale, 12),
                            style = LocalTextStyle.current.copy(
                                brush = Brush.horizontalGradient(gradientColors)
                            )
                        )
                    }
                }
                // The width stays a fixed 1 dp so the divider remains a hairline at any scale,
                // while its height follows scale.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(scaledDp(scale, 50))
                        .background(Color(0xFFEEEEEE))
                )
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("累计领取时长", color = Color.Gray, fontSize = scaledSp(scale, 12))
                    Spacer(modifier = Modifier.height(scaledDp(scale, 8)))
                    Row(
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // This uses the same grouping as the count, and claimHours is shown as
                        // given, with no unit conversion.
                        Text(
                            "${String.format("%,d", claimHours)}",
                            fontWeight = FontWeight.Bold,
                            fontSize = scaledSp(scale, 24),
                            style = LocalTextStyle.current.copy(
                                brush = Brush.horizontalGradient(gradientColors)
                            )
                        )
                        // The hour suffix is styled like the people suffix so both columns match.
                        Text(
                            "小时",
                            modifier = Modifier.padding(bottom = scaledDp(scale, 4)),
                            fontSize = scaledSp(scale, 12),
                            style = LocalTextStyle.current.copy(
                                brush = Brush.horizontalGradient(gradientColors)
                            )
                        )
                    }
                }
            }
    }
}
