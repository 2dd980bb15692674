/*
 * Draws the pieces of the support chat screen: message bubbles, the input placeholder and gradient
 * quick buttons, which share one horizontal gradient brush. A message counts as the user's own
 * when sender_type is 1, and that decides the bubble's side, background and text color.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galberen.vpn.data.api.ChatMessage

/** sender_type 1 为用户自己发送的消息 */
val ChatMessage.isFromUser: Boolean get() = sender_type == 1

/** 主题渐变（发送按钮、快捷按钮） */
val gradientBrush = Brush.horizontalGradient(listOf(Color(0xFF310BE8), Color(0xFF8200FF)))

object ChatComponents {
    val titleTextColor = Color(0xFF310BE8)
    val textColor = Color(0xFF8200FF)
}

object ChatComposables {
    val backIcon: @Composable () -> Unit = { BackIconLambda() }
    val title: @Composable () -> Unit = { ChatTitleLambda() }

    /** 单条消息气泡：用户消息靠右、渐变底；客服/机器人消息靠左、灰底 */
    @Composable
    fun chatMessageItem(message: ChatMessage) {
        val mine = message.isFromUser
        // Own messages are pushed to the end of the full-width row; others stay at the start.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start) {
            // Bubbles are capped at 280 dp wide so long text wraps. The non-user fill is a
            // two-stop gradient of a single color, which paints a flat gray.
            Box(
                Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(16.dp))
                    .background(if (mine) gradientBrush else Brush.horizontalGradient(listOf(Color(0xFFF1F1F5), Color(0xFFF1F1F5))))
            ) {
                // White text sits on the gradient bubble and dark text on the gray one.
                ChatMessageTextLambda(message, if (mine) Color.White else Color(0xFF222222))()
            }
        }
    }
}

object ChatComposableSingletons {
    /**
     * Passes its LazyItemScope receiver on to the loading item.
     */
    val loadingItem: @Composable LazyItemScope.() -> Unit = { LoadingIndicatorLambda(this) }
}

/** 输入框占位文字 */
@Composable
fun InputPlaceholder() {
    Text("请输入您的问题...", color = Color(0xFF999999))
}

/** 渐变快捷按钮 */
@Composable
fun gradientQuickButton(label: String, onClick: () -> Unit) {
    // Clip comes before background and clickable, so both the gradient and the touch ripple follow
    // the rounded shape.
    Box(
        Modifier.clip(RoundedCornerShape(16.dp)).background(gradientBrush).clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text(label, color = Color.White, fontSize = 13.sp)
    }
}
