package app.ui.sites

import kotlin.jvm.internal.Lambda

/**
 * Binds index so the callback can be passed where a no-argument handler is expected.
 */
internal class IndexCallbackLambda(val callback: Function1<Int, Unit>, val index: Int) : Lambda<Unit>(0), Function0<Unit> {

    override operator fun invoke() {
        callback(index)
    }
}
