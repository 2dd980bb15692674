/*
 * Draws a round-capped sweep-gradient arc as a DrawScope callback. It reads its start and sweep
 * angles from float states during each draw, so animating those states redraws the spinner. The
 * arc sits in the largest centered square that fits the canvas.
 */
package ui.home

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

class SweepArcSpinner(
    private val strokeWidth: Dp,
    private val startAngle: MutableFloatState,
    private val sweepAngle: MutableFloatState,
) : Function1<DrawScope, Unit> {
    override fun invoke(drawScope: DrawScope) {
        val sw = with(drawScope) { strokeWidth.toPx() }
        // Square arc centered in the canvas, inset so the stroke stays inside
        val arcSize = minOf(drawScope.size.width, drawScope.size.height) - sw
        val tl = Offset((drawScope.size.width - arcSize) / 2, (drawScope.size.height - arcSize) / 2)
        val brush = Brush.sweepGradient(
            colorStops = *arrayOf(
                0f to Color(0xFF310BE8),
                0.35f to Color(0xFF0027FE),
                0.65f to Color(0xFF8200FF),
                1f to Color(0xFFD703FF)
            ),
            center = Offset(drawScope.size.width / 2, drawScope.size.height / 2)
        )
        drawScope.drawArc(
            brush, startAngle.floatValue, sweepAngle.floatValue, false,
            tl, Size(arcSize, arcSize), style = Stroke(sw, cap = StrokeCap.Round)
        )
    }

}
