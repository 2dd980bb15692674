/*
 * Supplies a composable that draws the filled back-arrow icon, with a content description for
 * accessibility services.
 */
package app.ui.sites

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object BackIconLambda {
    operator fun invoke(): @Composable () -> Unit {
        return {
            Icon(Icons.Default.ArrowBack, contentDescription = "返回")
        }
    }
}
