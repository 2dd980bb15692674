/*
 * Paints the wrapped content and then covers it with the brush under SrcAtop, so the brush appears
 * only where the content left opaque pixels.
 */
package ui.settings

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

private class BrushOverlayDrawer(private val brush: Brush) : Function1<ContentDrawScope, Unit> {
    override fun invoke(scope: ContentDrawScope) {
        // The order matters, because SrcAtop blends against what is already drawn; putting the
        // rectangle first would leave it invisible.
        scope.drawContent()
        scope.drawRect(brush, blendMode = BlendMode.SrcAtop)
    }
}
