/*
 * Holds one shared no-op lambda for callbacks that need a default.
 */
package app.ui.lottery

internal object EmptyLambda {
    val EMPTY: () -> Unit = {}
}
