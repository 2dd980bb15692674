// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.prefs

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import androidx.datastore.preferences.core.MutablePreferences

/** Stores [enabled] under [isBoundKey] in the preferences being edited. */
internal class PutBoundAction(
    @JvmField val enabled: Boolean,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Set only by create; it stays null on an instance built directly, which makes the cast in
     * invokeSuspend throw.
     */
    @JvmField
    var mutablePreferences: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows a failure passed in; the body never suspends, so it runs to completion in this
        // one call.
        result.getOrThrow()
        (mutablePreferences as MutablePreferences).set(PrefsStore.isBoundKey, enabled)
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return PutBoundAction(enabled, completion as Continuation<Any?>).also { instance ->
            instance.mutablePreferences = value
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A p1 that is not MutablePreferences throws here, before any value is stored.
        return (create(p1 as MutablePreferences, p2 as Continuation<*>) as PutBoundAction)
            .invokeSuspend(Result.success(Unit))
    }
}
