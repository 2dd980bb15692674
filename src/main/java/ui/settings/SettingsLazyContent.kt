/*
 * Supplies the settings screen's list rows as a function applied to a LazyListScope, so an
 * instance can be passed wherever a (LazyListScope) -> Unit is expected. The constructor fields
 * hold all the state, scope and dialog flags the rows need. invoke adds the rows in a fixed order.
 */
package ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.prefs.PrefsStore
import app.ui.lottery.SwitchableItemLambda
import kotlinx.coroutines.CoroutineScope

class SettingsLazyContent(
    private val scale: Float,
    private val dialogVisible: MutableState<Boolean>,
    private val proxyMode: State<String?>,
    private val autoReconnect: State<Boolean?>,
    private val scope: CoroutineScope,
    private val prefs: PrefsStore,
    private val needsOptimization: Boolean,
    private val showBadge: Boolean,
    private val autoConnect: State<Boolean>,
    private val stabilityDialog: MutableState<Boolean>,
    private val securityDialog: MutableState<String?>,
    private val reportDialog: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    /**
     * Each call adds ten separate items, one per row. The integer arguments to
     * SwitchableItemLambda and SectionItemRenderer tell apart the two uses of each.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        val s = lazyListScope
        s.item { SwitchableItemLambda(scale, 1).renderItem(this) }
        s.item {
            SettingsItemContent(
                prefs, scope, proxyMode, autoReconnect,
                dialogVisible, scale
            )
        }
        s.item { GeneralSectionHeader(scale) }
        s.item {
            AutoConnectItem(
                scale, needsOptimization, showBadge, autoConnect,
                scope, prefs, stabilityDialog
            )
        }
        s.item { SecuritySpacerItem(scale) }
        s.item { SectionItemRenderer(scale, securityDialog, 0) }
        // AboutHeaderItem returns a function, which is called right away with the item scope.
        s.item { AboutHeaderItem(scale)(this) }
        s.item { SwitchableItemLambda(scale, 2).renderItem(this) }
        s.item { SectionItemRenderer(scale, reportDialog, 1) }
        s.item { SettingsFooterItem(scale) }
    }
}
