/*
 * A one-argument function that ignores its input and returns null.
 */
package app.chat.ui

object NullResultLambda : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
