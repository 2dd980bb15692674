/*
 * Graphics-layer block that forces offscreen compositing, so blend modes such as SrcAtop mix only
 * with this layer's own content.
 */
package ui.settings

import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope

object OffscreenLayer : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.compositingStrategy = CompositingStrategy.Offscreen
    }
}
