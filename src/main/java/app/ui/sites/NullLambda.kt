/*
 * Single shared one-argument function that ignores its input and returns null.
 */
package app.ui.sites

internal object NullLambda : Function1<Any?, Unit?> {

    override operator fun invoke(arg: Any?): Unit? {
        return null
    }
}
