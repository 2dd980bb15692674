/*
 * Stateless singleton with no arguments; invoking it has no effect.
 */
package app.membership

internal object NoopCallback : () -> Unit {
    override fun invoke() {
    }
}
