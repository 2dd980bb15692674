/*
 * Effect body that keeps a visible-entries list in step with one entry's lifecycle: it registers
 * an observer and returns a DisposeEffect of kind 0 that removes that observer when the effect
 * leaves composition.
 */
package androidx.navigation.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavBackStackEntry

/** 手动管理 DIALOG destination 的 LifecycleObserver */
class DialogObserverEffect(
    private val entry: NavBackStackEntry,
    private val visibleList: MutableList<NavBackStackEntry>,
    private val initialFlag: Boolean
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // 根据 entry 的生命周期事件维护可见列表
        val observer = LifecycleEventObserver { _, event ->
            if (initialFlag && !visibleList.contains(entry)) {
                visibleList.add(entry)
            }
            if (event == Lifecycle.Event.ON_START && !visibleList.contains(entry)) {
                visibleList.add(entry)
            }
            if (event == Lifecycle.Event.ON_STOP) {
                visibleList.remove(entry)
            }
        }
        entry.lifecycle.addObserver(observer)
        return DisposeEffect(target = entry, extra = observer, kind = 0)
    }
}
