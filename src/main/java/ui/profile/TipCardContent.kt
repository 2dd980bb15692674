/*
 * Renders a rounded info card whose message depends on membership. VIP users see a two-device
 * note; others see a one-device note followed by a tappable gradient link that calls onBuyClick.
 * The card background uses the same four colour stops as the link text, at 10% alpha.
 */
package ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TipCard(isVip: Boolean, onBuyClick: () -> Unit) {
    // Background comes before padding, so the gradient fills the whole 16dp-rounded box and the
    // 16dp inset applies only to the content.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.linearGradient(
                    colorStops = arrayOf(
                        0f to Color(0xFF310BE8).copy(alpha = 0.1f),
                        0.35f to Color(0xFF0027FE).copy(alpha = 0.1f),
                        0.65f to Color(0xFF8200FF).copy(alpha = 0.1f),
                        1f to Color(0xFFD703FF).copy(alpha = 0.1f)
                    )
                ),
                shape = RoundedCornerShape(16.dp)
            )
            .padding(16.dp)
    ) {
        // Centres the row vertically so the 20dp icon lines up with text that is 13sp with an 18sp
        // line height.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Default.Info,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Color(0xFF8200FF)
            )
            Spacer(modifier = Modifier.width(12.dp))
            // isVip alone picks the branch, so onBuyClick can only fire for non-VIP users.
            if (isVip) {
                Text(
                    text = "付费会员可同时在 2 台设备上使用",
                    color = Color(0xFF666666),
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
            } else {
                // Sits beside the link in the same Row, so the sentence reads as one line that
                // ends in the link text.
                Text(
                    text = "免费用户仅支持 1 台设备，",
                    color = Color(0xFF666666),
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
                // Only this Text is clickable, so taps elsewhere on the card do nothing. The brush
                // in its style paints the glyphs with the gradient, which is why no colour
                // argument is passed.
                Text(
                    text = "购买会员",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.clickable(onClick = onBuyClick),
                    style = LocalTextStyle.current.copy(
                        brush = Brush.horizontalGradient(
                            colorStops = arrayOf(
                                0f to Color(0xFF310BE8),
                                0.35f to Color(0xFF0027FE),
                                0.65f to Color(0xFF8200FF),
                                1f to Color(0xFFD703FF)
                            )
                        )
                    )
                )
            }
        }
    }
}
