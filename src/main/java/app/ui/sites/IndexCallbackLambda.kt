/*
 * Binds a fixed index to an Int callback as a no-argument function.
 */
package app.ui.sites

internal class IndexCallbackLambda(val callback: Function1<Int, Unit>, val index: Int) : Function0<Unit> {

    override operator fun invoke() {
        callback(index)
    }
}
