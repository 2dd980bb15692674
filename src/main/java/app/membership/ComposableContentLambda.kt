/*
 * Holds PaymentOption's five arguments so that the composable can be invoked later like a
 * function.
 */
package app.membership

import androidx.compose.runtime.Composable

/**
 * Draws PaymentOption with its captured arguments.
 */
internal class ComposableContentLambda(private val label: String, private val symbol: Int, private val isSelected: Boolean, private val onClick: () -> Unit, private val price: Float) {
    /**
     * Draws with the values fixed at construction.
     */
    @Composable
    operator fun invoke() { PaymentOption(label, symbol, isSelected, onClick, price) }
}
