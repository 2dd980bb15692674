/*
 * Stateless singleton that takes two strings and ignores both; invoking it has no effect.
 */
package app.membership

internal object NoopStringPairHandler : (String, String) -> Unit {
    override fun invoke(first: String, second: String) {
    }
}
