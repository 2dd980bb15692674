/*
 * Draws a bold section title whose position comes from three float states, each read as dp, with
 * the text filled by a four-colour horizontal gradient.
 */
package app.feature.user

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ServerLineHeaderItem(
    offsetY: MutableFloatState,
    paddingStart: MutableFloatState,
    textOffsetY: MutableFloatState
) {
    // The box shifts vertically by offsetY and indents by paddingStart; reading floatValue here
    // makes the item recompose whenever either state changes.
    Box(modifier = Modifier.offset(y = offsetY.floatValue.dp).padding(start = paddingStart.floatValue.dp)) {
        // The text adds its own vertical shift from textOffsetY on top of the box offset, and the
        // gradient goes into a copy of the ambient text style so the other inherited properties
        // are kept.
        Text(
            "会员线路",
            modifier = Modifier.offset(y = textOffsetY.floatValue.dp),
            fontSize = 15.4.sp,
            fontWeight = FontWeight.Bold,
            style = LocalTextStyle.current.copy(
                brush = Brush.horizontalGradient(
                    listOf(
                        Color(0xFF310BE8), Color(0xFF0027FE),
                        Color(0xFF8200FF), Color(0xFFD703FF)
                    )
                )
            )
        )
    }
}
