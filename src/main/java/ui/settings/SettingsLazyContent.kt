package ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.prefs.PrefsStore
import app.ui.lottery.SwitchableItemLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Implements (LazyListScope) -> Unit so an instance can be handed straight to a lazy list as its
 * content block.
 */
class SettingsLazyContent(
    private val topPadding: Float,
    private val dialogVisible: MutableState<Boolean>,
    private val issueTypesState: State<List<String>>,
    private val selectedType: State<String>,
    private val scope: CoroutineScope,
    private val reportRepository: PrefsStore,
    private val isDarkTheme: Boolean,
    private val isCompact: Boolean,
    private val feedbackText: State<String>,
    private val sendingState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
    private val resultState: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    /**
     * Items carry no keys, so the order below is the on-screen order and moving one shifts the
     * identity of the rest.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        val s = lazyListScope
        s.item { SwitchableItemLambda(topPadding, 1).renderItem(this) }
        s.item {
            SettingsItemContent(
                topPadding, dialogVisible, issueTypesState, selectedType,
                scope, reportRepository
            )
        }
        s.item { GeneralSectionHeader(topPadding) }
        s.item {
            AutoConnectItem(
                topPadding, isDarkTheme, isCompact, feedbackText,
                scope, reportRepository, sendingState
            )
        }
        s.item { SecuritySpacerItem(topPadding) }
        s.item { SectionItemRenderer(topPadding, errorState, 0).renderItem(this) }
        s.item { AboutHeaderItem(topPadding) }
        // Same renderer as the first item, distinguished only by its integer argument; the two
        // SectionItemRenderer items likewise differ by state and by 0 versus 1.
        s.item { SwitchableItemLambda(topPadding, 2).renderItem(this) }
        s.item { SectionItemRenderer(topPadding, resultState, 1).renderItem(this) }
        s.item { SettingsFooterItem(topPadding) }
    }
}
