/*
 * Holds one shared composable lambda that draws the filled back-arrow icon with a fixed opaque
 * tint and a content description for accessibility.
 */
package ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object BackIconContent {
    val instance: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "\u8fd4\u56de", tint = Color(0xFF310BE8))
    }
}
