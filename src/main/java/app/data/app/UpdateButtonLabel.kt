/*
 * Supplies the row content of an update button as one shared composable.
 */
package app.data.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object UpdateButtonLabel {
    /**
     * The RowScope receiver lets this be passed straight into a Material button's content slot.
     */
    val Instance: @Composable RowScope.() -> Unit = {
        Text(
            text = "立即更新",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
