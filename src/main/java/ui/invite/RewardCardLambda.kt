/*
 * Holds RewardCard's arguments in an object which, when invoked as a composable, calls RewardCard
 * with them in the same order.
 */
package ui.invite

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class RewardCardLambda(
    private val modifier: Modifier,
    private val title: String,
    private val count: Int,
    private val subtitle: String,
    private val scale: Float,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        RewardCard(modifier, title, count, subtitle, scale)
    }
}
