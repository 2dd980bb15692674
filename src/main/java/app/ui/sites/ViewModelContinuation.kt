/*
 * Runs the view model's loadInitialData as a coroutine and hands its outcome to the caller's
 * continuation. invokeSuspend stores the incoming result, sets the label's high bit and starts the
 * load with this object as completion.
 */
package app.ui.sites

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class ViewModelContinuation(private val viewModel: SitesViewModel, private val completion: Continuation<Any?>?) :
    Continuation<Any?> {
    /**
     * Without a caller continuation the load runs in EmptyCoroutineContext.
     */
    override val context: CoroutineContext get() = completion?.context ?: EmptyCoroutineContext

    var owner: SitesViewModel? = null
        set(value) {
            field = value
        }

    var label: Int = 0
        set(value) {
            field = value
        }

    var result: Any? = null
        set(value) {
            field = value
        }

    fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // ORing with Integer.MIN_VALUE sets only the sign bit, so 0 becomes -2147483648.
        label = label or Integer.MIN_VALUE
        val block: suspend () -> Any? = { viewModel.loadInitialData() }
        // Returns the value at once if the load doesn't suspend, otherwise the suspended marker.
        return block.startCoroutineUninterceptedOrReturn(this)
    }

    /** The finished load is handed on to the caller's continuation. */
    override fun resumeWith(result: Result<Any?>) {
        // With a null completion the result is dropped.
        completion?.resumeWith(result)
    }
}
