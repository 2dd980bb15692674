/*
 * Makes a graphics layer render offscreen first, which keeps blend modes inside it from mixing
 * with content drawn behind the layer.
 */
package ui.settings

import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope

private object OffscreenLayerConfigurer : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.compositingStrategy = CompositingStrategy.Offscreen
    }
}
