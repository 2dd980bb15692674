package app.membership

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import com.galberen.vpn.data.model.Plan

/**
 * Restart lambda that recomposes PlanCard with its captured arguments.
 */
internal class PlanCardContentLambda(private val plan: Plan, private val isSelected: Boolean, private val gradientBrush: Brush, private val onClick: () -> Unit, private val modifier: Modifier, private val changedFlags: Int, private val defaultFlags: Int) : (Composer?, Int) -> Unit {
    /**
     * PlanCard is called again with the captured arguments. Setting bit 0 forces it to recompose
     * instead of skipping, and the changed value passed in is not used.
     */
    override fun invoke(composer: Composer?, changed: Int) { PlanCard(plan, isSelected, gradientBrush, onClick, modifier, composer, updateChangedFlags(changedFlags or 1), defaultFlags) }
}
