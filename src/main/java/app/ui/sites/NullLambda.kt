package app.ui.sites

import kotlin.jvm.internal.Lambda

/**
 * Ignores its argument and always returns null; one shared instance serves every caller.
 */
internal object NullLambda : Lambda<Unit?>(1), Function1<Any?, Unit?> {

    override operator fun invoke(arg: Any?): Unit? {
        return null
    }
}
