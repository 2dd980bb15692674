/*
 * A no-op object usable wherever a () -> Unit callback is required.
 */
package app.membership

internal object EmptyCallback : () -> Unit {
    override fun invoke() {}
}
