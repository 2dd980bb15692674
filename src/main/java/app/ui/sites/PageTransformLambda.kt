/*
 * A graphics-layer block that applies a fixed alpha and the same scale to both axes.
 */
package app.ui.sites

import androidx.compose.ui.graphics.GraphicsLayerScope

private class PageTransformLambda(private val alpha: Float, private val scale: Float) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.alpha = alpha
        scope.scaleX = scale
        scope.scaleY = scale
    }
}
