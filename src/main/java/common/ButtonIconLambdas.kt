/*
 * Provides a reusable back-arrow icon button for top bars, which wraps a caller's click handler
 * and ignores its return value.
 */
package common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

object ButtonIconLambdas {
    /** The back icon button of a screen's top bar. */
    @Composable
    fun buttonIcon(enabled: Boolean, onClick: () -> Any?) {
        // The wrapping lambda drops onClick's result so it fits IconButton's Unit callback.
        IconButton(onClick = { onClick() }, enabled = enabled) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
        }
    }
}
