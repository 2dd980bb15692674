/*
 * Captures a plan, its selection flag, a brush, a click handler and a modifier, then draws
 * PlanCard with them whenever the object is invoked as a composable.
 */
package app.membership

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import com.galberen.vpn.data.model.Plan

/**
 * Draws PlanCard with its captured arguments.
 */
internal class PlanCardContentLambda(private val plan: Plan, private val isSelected: Boolean, private val gradientBrush: Brush, private val onClick: () -> Unit, private val modifier: Modifier) {
    @Composable
    operator fun invoke() { PlanCard(plan, isSelected, gradientBrush, onClick, modifier) }
}
