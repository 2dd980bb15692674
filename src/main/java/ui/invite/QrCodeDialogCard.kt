/*
 * Builds the face-to-face invite dialog body as a composable function object: a white card with a
 * heading, an instruction line, the QR image when one is given, a footnote and a close button. The
 * class implements a composable () -> Unit, so an instance can be passed anywhere a composable
 * content lambda is expected. The bitmap and the onClose callback are fixed at construction and no
 * state is held, so every recomposition draws the same layout. The only action is a tap on the
 * button, which calls onClose.
 */
package ui.invite

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import util.ClipModifiers

class QrCodeDialogCard(
    private val qrBitmap: android.graphics.Bitmap?,
    private val onClose: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The card fills the width its parent allows, and its height follows the column content.
        androidx.compose.material3.Card(
            modifier = Modifier.fillMaxWidth(),
            colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = Color.White),
            shape = RoundedCornerShape(22.dp)
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("面对面扫码", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color.Black)
                Spacer(modifier = Modifier.height(8.dp))
                Text("让好友扫描下方二维码", fontSize = 14.sp, color = Color.Gray, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
                Spacer(modifier = Modifier.height(20.dp))

                // With a null bitmap the image is skipped and the 20dp and 16dp spacers meet,
                // leaving a 36dp gap between the instruction text and the footnote.
                if (qrBitmap != null) {
                    // The bitmap is drawn as a fixed 240dp square whatever its pixel size.
                    androidx.compose.foundation.Image(
                        bitmap = qrBitmap.asImageBitmap(),
                        contentDescription = "邀请二维码",
                        modifier = Modifier.size(240.dp)
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    "扫码后自动跳转下载页",
                    fontSize = 12.sp,
                    color = Color.Gray
                )

                ClipModifiers.verticalSpacer(20f, modifier = Modifier)

                // 关闭按钮
                Box(
                    modifier = ClipModifiers.roundedClip(14, modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp))
                        .background(Brush.horizontalGradient(gradientColors))
                        .clickable { onClose() },
                    contentAlignment = androidx.compose.ui.Alignment.Center
                ) {
                    // Because clickable sits on the Box, a tap anywhere in the 48dp-high
                    // full-width button calls onClose, not only a tap on this label.
                    Text("关闭", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.White)
                }
            }
        }
    }
}
