/*
 * Provides a reusable composable lambda that draws the filled back-arrow icon with a Chinese
 * content description.
 */
package app.membership

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val BackIconComposable: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, contentDescription = "返回")
}
