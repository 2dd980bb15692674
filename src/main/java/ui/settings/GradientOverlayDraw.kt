/*
 * Draws a composable's content first, then paints the gradient over it with SrcAtop, so the
 * gradient shows only where content was already drawn.
 */
package ui.settings

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

private class GradientOverlayDraw(private val gradient: Brush) : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        scope.drawContent()
        scope.drawRect(brush = gradient, blendMode = BlendMode.SrcAtop)
    }
}
