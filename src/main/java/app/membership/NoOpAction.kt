package app.membership

/**
 * Stateless do-nothing callback; every reference shares one instance.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
