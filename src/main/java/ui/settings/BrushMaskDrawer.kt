/*
 * Draws the wrapped content and then a brush-filled rectangle over its whole bounds, with SrcAtop
 * blending so the brush tints only what the content drew.
 */
package ui.settings

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

private class BrushMaskDrawer(private val brush: Brush) : Function1<ContentDrawScope, Unit> {
    override fun invoke(scope: ContentDrawScope) {
        // Content must be drawn first, because SrcAtop keeps the destination alpha; on an empty
        // canvas the rectangle would show nothing.
        scope.drawContent()
        scope.drawRect(brush, blendMode = BlendMode.SrcAtop)
    }
}
