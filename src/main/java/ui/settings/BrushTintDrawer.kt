/*
 * Renders the content and then fills the full draw area with the brush using SrcAtop. The result
 * takes the brush's color but the content's shape.
 */
package ui.settings

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

private class BrushTintDrawer(private val brush: Brush) : Function1<ContentDrawScope, Unit> {
    override fun invoke(scope: ContentDrawScope) {
        // Drawing the content first gives SrcAtop a destination to clip against, so transparent
        // areas stay transparent.
        scope.drawContent()
        scope.drawRect(brush, blendMode = BlendMode.SrcAtop)
    }
}
