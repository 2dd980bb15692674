/*
 * Puts a graphics layer into offscreen compositing, so its drawing, including SrcAtop blends, is
 * finished in its own buffer before being shown.
 */
package ui.settings

import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope

private object OffscreenLayerSetter : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.compositingStrategy = CompositingStrategy.Offscreen
    }
}
