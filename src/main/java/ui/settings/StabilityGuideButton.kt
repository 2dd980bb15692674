package ui.settings

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.navigation.compose.x_2

@Composable
fun StabilityGuideButton(showButton: Boolean, context: Context) {
    if (showButton) {
        TextButton(
            onClick = x_2(context, 1),
            content = { Text("HyperX 部署指南") }
        )
    }
}
