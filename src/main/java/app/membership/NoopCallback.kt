package app.membership

/**
 * A shared callback that does nothing when invoked.
 */
private object NoopCallback : () -> Unit {
    override fun invoke() {
    }
}
