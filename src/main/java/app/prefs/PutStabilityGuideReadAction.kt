// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.prefs

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import androidx.datastore.preferences.core.MutablePreferences

/** Stores [enabled] under [stabilityGuideReadKey] in the preferences being edited. */
internal class PutStabilityGuideReadAction(
    @JvmField val enabled: Boolean,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var mutablePreferences: Any? = null

    /**
     * Rethrows a failed result before writing, so the flag changes only on success; otherwise it
     * sets stabilityGuideReadKey to enabled and returns Unit without suspending.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        (mutablePreferences as MutablePreferences).set(PrefsStore.stabilityGuideReadKey, enabled)
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Copies enabled into a new instance and hands it the preferences, so each edit gets its
        // own instance instead of reusing this one.
        return PutStabilityGuideReadAction(enabled, completion as Continuation<Any?>).also { instance ->
            instance.mutablePreferences = value
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A p1 that is not MutablePreferences or a p2 that is not a Continuation fails its cast
        // before anything is written.
        return (create(p1 as MutablePreferences, p2 as Continuation<*>) as PutStabilityGuideReadAction)
            .invokeSuspend(Result.success(Unit))
    }
}
