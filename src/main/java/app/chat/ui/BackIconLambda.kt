/*
 * Emits a filled back-arrow icon in a fixed tint when the object is invoked as a composable.
 */
package app.chat.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object BackIconLambda {
    @Composable
    operator fun invoke() {
        // contentDescription gives screen readers a label for the icon.
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "返回",
            tint = Color(0xFF310BE8)
        )
    }
}
