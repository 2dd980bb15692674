package ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ui.profile.TrafficStatsCard
import ui.profile.UsageUiState

/** Composable slot content (button labels and a list item); [kind] selects which one is drawn. */
class ButtonContentLambda(val state: Any?, val kind: Int) {

    @Composable
    fun invoke(scope: Any?) {
        // Kinds 0 and 1 need a RowScope and any other kind needs a LazyItemScope; a mismatch
        // throws ClassCastException.
        when (kind) {
            0 -> with(scope as RowScope) { RowContent0() }
            1 -> with(scope as RowScope) { RowContent1() }
            else -> with(scope as LazyItemScope) { ItemContent2() }
        }
    }

    /** kind 0: confirm button label of the membership warning dialog */
    @Composable
    fun RowScope.RowContent0() {
        val warningInfo = state as MembershipWarningInfo
        Text(
            if (warningInfo.isExpired) "去续费" else "知道了",
        )
    }

    /** kind 1: confirm button label that shows when a submission is in progress */
    @Composable
    fun RowScope.RowContent1() {
        val inviteCodeState = state as MutableState<Boolean>
        // Reading the flag here recomposes the label whenever the submission state changes.
        Text(
            if (inviteCodeState.value) "提交中..." else "确认",
        )
    }

    /** Other kinds: traffic stats item of the usage list, shown only when stats are present */
    @Composable
    fun LazyItemScope.ItemContent2() {
        val usageState = state as State<UsageUiState>
        val stats = usageState.value.trafficStats
        // With null stats the list item draws nothing.
        if (stats != null) {
            TrafficStatsCard(stats)
        }
    }
}
