/*
 * Draws the content, then fills its bounds with the brush using SrcAtop, which tints only pixels
 * the content already painted.
 */
package ui.settings

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

private class BrushOverlayDraw(private val brush: Brush) : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        scope.drawContent()
        scope.drawRect(
            brush = brush,
            blendMode = BlendMode.SrcAtop
        )
    }
}
