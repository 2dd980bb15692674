/*
 * Sets the layer's compositing strategy to Offscreen, so it is drawn into a separate buffer before
 * compositing and blend modes drawn inside affect only its own pixels.
 */
package ui.profile

import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope

internal val LayerOffscreenInstance: Function1<androidx.compose.ui.graphics.GraphicsLayerScope, Unit> =
    OffscreenLayerBlock()

internal class OffscreenLayerBlock : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.compositingStrategy = CompositingStrategy.Offscreen
    }
}
