/*
 * Switches a graphics layer to offscreen compositing, so blend modes used inside it combine only
 * with that layer's own pixels.
 */
package ui.settings

import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope

private object OffscreenLayerApplier : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.compositingStrategy = CompositingStrategy.Offscreen
    }
}
