/*
 * Two shared functions that ignore their argument and always return null.
 */
package ui.profile

internal val DetectOnClickPlainInstance: (Any?) -> Any? = NullResultLambda()

internal val DetectOnClickIndexedInstance: (Any?) -> Any? = NullResultLambda()

internal class NullResultLambda : (Any?) -> Any? {
    override fun invoke(value: Any?) = null
}
