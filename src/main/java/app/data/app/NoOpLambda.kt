/*
 * Shared do-nothing lambda: invoking it has no effect.
 */
package app.data.app

class NoOpLambda : Function0<Unit> {
    override fun invoke() {}

    companion object {
        val Instance: NoOpLambda = NoOpLambda()
    }
}
