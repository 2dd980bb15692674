package app.membership

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Restart lambda that recomposes PaymentOption with its captured arguments.
 */
internal class ComposableContentLambda(private val label: String, private val symbol: Int, private val isSelected: Boolean, private val onClick: () -> Unit, private val price: Float, private val changedFlags: Int, private val defaultFlags: Int) : (Composer?, Int) -> Unit {
    /**
     * Setting bit 0 of the captured flags forces PaymentOption to recompose instead of skipping.
     * The incoming changed value is not used.
     */
    override fun invoke(composer: Composer?, changed: Int) { PaymentOption(label, symbol, isSelected, onClick, price, composer, updateChangedFlags(changedFlags or 1), defaultFlags) }
}
