/*
 * Builds the chat screen body inside scaffold padding: a scrolling message list, a row of three
 * quick-action buttons and an input bar with a round send button. The message list and the send
 * button's look both come from uiState, read on each recomposition. inputState holds the draft
 * text: the text field writes it and a successful send clears it. Sending goes through
 * viewModel.sendMessage, and each quick button gets its own ChatActionLambda built from the view
 * model and a fixed integer.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Scaffold content of the chat screen: message list, quick actions and input bar
class ChatScreenContent(private val listState: LazyListState, private val uiState: State<ChatUiState>, private val viewModel: ChatViewModel, private val inputState: MutableState<String>) {
    /**
     * The PaddingValues argument is applied to the outer column so that the content keeps clear of
     * the scaffold's bars.
     */
    @Composable
    operator fun invoke(it: PaddingValues) {
        Column(modifier = Modifier.fillMaxSize().padding(it), verticalArrangement = Arrangement.Top) {
            // weight(1f) lets the list take all height the two rows below leave free, which keeps
            // the quick actions and input bar pinned to the bottom.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp),
                state = listState,
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // LazyColumn needs keys that are unique in the list, so the key joins id, sender
                // flag and the first 20 characters of content; for example, a user message with id
                // 5 and text "hello" gets "5_true_hello", and a reply with the same id gets a key
                // with "false".
                items(uiState.value.messages, key = { msg ->
                    "${msg.id}_${msg.isFromUser}_${msg.content.take(20)}"
                }) { message -> ChatComposables.chatMessageItem(message) }
            }

            // 快捷功能按钮
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The integers 1, 2 and 3 are the only thing that tells the three ChatActionLambda
                // instances apart.
                gradientQuickButton("连不上", ChatActionLambda(viewModel, 1))
                gradientQuickButton("升级会员", ChatActionLambda(viewModel, 2))
                gradientQuickButton("换设备", ChatActionLambda(viewModel, 3))
            }

            // Input area
            Row(
                modifier = Modifier.fillMaxWidth().background(Color.White).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Every edit is written straight into inputState, and maxLines = 3 stops a long
                // draft from growing the bar further.
                OutlinedTextField(
                    value = inputState.value, onValueChange = { inputState.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { InputPlaceholder() },
                    maxLines = 3,
                    shape = RoundedCornerShape(24.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = Color(0xFF8200FF),
                        unfocusedBorderColor = Color(0xFFE0E0E0)
                    )
                )

                Spacer(modifier = Modifier.width(8.dp))

                // The enabled check and the brush use the same condition, so a usable button shows
                // the gradient and a disabled one a flat grey, since both of that brush's stops
                // are the same colour.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(
                            if (!uiState.value.isSending && inputState.value.isNotBlank())
                                gradientBrush else Brush.horizontalGradient(listOf(Color(0xFFCCCCCC), Color(0xFFCCCCCC)))
                        )
                        .clickable(enabled = !uiState.value.isSending && inputState.value.isNotBlank()) {
                            // The draft is trimmed before sending, so "  hi " goes out as "hi".
                            val message = inputState.value.trim()
                            if (message.isNotEmpty()) {
                                viewModel.sendMessage(message)
                                // Clearing the draft after sendMessage also disables the button,
                                // because the input is now blank.
                                inputState.value = ""
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // While isSending is true, a spinner replaces the send icon.
                    if (uiState.value.isSending) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.Default.Send, contentDescription = "发送", modifier = Modifier.size(22.dp), tint = Color.White)
                    }
                }
            }
        }
    }
}
