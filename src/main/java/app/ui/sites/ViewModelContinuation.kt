package app.ui.sites

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ViewModelContinuation(private val viewModel: SitesViewModel, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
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

    /**
     * Stores the resume value and sets the sign bit of label, then re-enters loadInitialData with
     * this same continuation.
     */
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return viewModel.loadInitialData(this)
    }
}
