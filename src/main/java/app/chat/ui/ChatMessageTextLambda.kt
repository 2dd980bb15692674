/*
 * Draws a chat message's content as text in the given color, with fixed padding and type size.
 */
package app.chat.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galberen.vpn.data.api.ChatMessage

/**
 * 聊天消息文本 Lambda 类
 */
class ChatMessageTextLambda(
    private val message: ChatMessage,
    private val color: Color
) {
    @Composable
    operator fun invoke() {
        // 直接调用 Text 组件
        Text(
            text = message.content,
            modifier = Modifier.padding(12.dp),
            color = color,
            fontSize = 15.sp,
            lineHeight = 22.sp
        )
    }
}
