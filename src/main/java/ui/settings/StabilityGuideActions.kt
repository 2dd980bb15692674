package ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
fun StabilityGuideActions(onClick: () -> Unit, context: Context) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // guideAction(context, 2) is evaluated while composing and returns the handler. The second
        // button uses the caller's onClick instead.
        TextButton(
            onClick = guideAction(context, 2),
            content = { Text("异常处理指南", maxLines = 2) }
        )
        TextButton(
            onClick = onClick,
            content = { Text("知道了") }
        )
    }
}
