/*
 * Shows an optional result message above a single-line outlined text field. All three pieces of
 * state are held by the caller, so this composable only reads them and forwards edits of the input
 * to a shared change lambda.
 */
package ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import app.chat.ui.TextInputChangeLambda
import util.ClipModifiers

class ProfileInputFieldsContent(
    private val inputState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val enabledState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top
        ) {
            /** 结果信息 **/
            if (messageState.value.isNotEmpty()) {
                Text(
                    messageState.value,
                    color = if (messageState.value.contains("成功")) Color(0xFF4CAF50) else Color.Red,
                    fontSize = 14.sp
                )
                ClipModifiers.spacer(8, Modifier)
            }
            OutlinedTextField(
                inputState.value,
                remember(inputState) { @Suppress("UNCHECKED_CAST") TextInputChangeLambda(inputState as MutableState<Any>, 2) },
                enabled = !enabledState.value,
                label = ProfileScreenLambdas.inputLabel,
                singleLine = true
            )
        }
    }
}
