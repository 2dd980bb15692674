/*
 * Holds a composable lambda that draws the filled back-arrow icon, with "返回" as its content
 * description.
 */
package ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object BackIconLambda {
    public val content: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, "返回")
    }
}
