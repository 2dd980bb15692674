/*
 * Supplies the row content for a connect button: a bold label whose glyphs are painted with a
 * four-colour horizontal gradient brush instead of a solid colour.
 */
package app.ui.sites

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

internal object ConnectButtonTextLambda {
    operator fun invoke(): @Composable RowScope.() -> Unit {
        return {
            // The brush in the style spreads the listed colours left to right across the text's
            // width.
            Text(
                "去连接",
                style = TextStyle(
                    brush = Brush.horizontalGradient(
                        listOf(
                            Color(0xFF310BE8),
                            Color(0xFF0027FE),
                            Color(0xFF8200FF),
                            Color(0xFFD703FF)
                        )
                    )
                ),
                fontWeight = FontWeight.Bold
            )
        }
    }
}
