/*
 * Builds the poster-sharing dialog body as a white rounded card. The card holds a title, the
 * poster image when one exists, and a row of two equal-width action buttons. The constructor
 * captures the bitmap and context once. Each composition reads them to draw the image and passes
 * both to one PosterActionListener per button, told apart only by the integer 0 or 1. Both buttons
 * use the gradientColors brush: the first for its outline and label, the second as a solid fill.
 */
package ui.invite

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import util.clipRounded
import util.verticalSpacer

class PosterDialogContent(
    private val posterBitmap: Bitmap?,
    private val context: Context
) {
    /**
     * This is an operator so a call site can compose the card by calling the instance like a
     * function, e.g. PosterDialogContent(bitmap, ctx)().
     */
    @Composable
    operator fun invoke() {
        // 单一卡：卡片即白色底；内边距 20；分享按钮使用自定义渐变描边/填充
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(22.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "分享海报",
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(12.dp))
                // A null bitmap removes only the image. The title, spacers and both buttons still
                // render, and both listeners still receive the null value.
                if (posterBitmap != null) {
                    // FillWidth scales the bitmap to the column width and takes the height from
                    // its aspect ratio. For example, a 1080x1920 bitmap in a 300 dp column is
                    // drawn about 533 dp tall.
                    Image(
                        bitmap = posterBitmap.asImageBitmap(),
                        contentDescription = "分享海报",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clipRounded(12f),
                        contentScale = ContentScale.FillWidth
                    )
                }
                verticalSpacer(16)
                // spacedBy(12.dp) together with weight(1f) on each Box splits the width evenly. In
                // a 300 dp row each button gets (300 - 12) / 2 = 144 dp.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // 保存图片（描边渐变，文字渐变）
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .clipRounded(14f)
                            .border(1.dp, Brush.horizontalGradient(gradientColors), RoundedCornerShape(14.dp))
                            .clickable(onClick = PosterActionListener(posterBitmap, context, 0)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The gradient reaches the label through the text style's brush rather
                        // than a color, so the label matches the outline drawn by border.
                        Text(
                            text = "保存到相册",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            style = LocalTextStyle.current.copy(brush = Brush.horizontalGradient(gradientColors))
                        )
                    }
                    // 分享好友（实心渐变）
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .clipRounded(14f)
                            .background(Brush.horizontalGradient(gradientColors))
                            .clickable(onClick = PosterActionListener(posterBitmap, context, 1)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label is plain white over the filled gradient, so only the first
                        // button's label carries the brush.
                        Text("分享给好友", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
