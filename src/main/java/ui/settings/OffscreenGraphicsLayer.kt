/*
 * Graphics-layer block that sets offscreen compositing, so blend modes drawn inside combine with
 * the layer's own content rather than what lies behind it.
 */
package ui.settings

import androidx.compose.ui.graphics.CompositingStrategy

private class OffscreenGraphicsLayer : (androidx.compose.ui.graphics.GraphicsLayerScope) -> Unit {
    override fun invoke(scope: androidx.compose.ui.graphics.GraphicsLayerScope) {
        scope.compositingStrategy = CompositingStrategy.Offscreen
    }

    companion object {
        val offscreenLayer = OffscreenGraphicsLayer()
    }
}
