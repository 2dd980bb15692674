/*
 * Draws the content first, then paints the brush over it with SrcAtop, so the brush colors only
 * pixels the content already covers.
 */
package ui.profile

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

internal class BrushOverlayDraw(private val brush: Brush) : Function1<ContentDrawScope, Unit> {
    override fun invoke(scope: ContentDrawScope) {
        scope.drawContent()
        scope.drawRect(brush = brush, blendMode = BlendMode.SrcAtop)
    }
}
