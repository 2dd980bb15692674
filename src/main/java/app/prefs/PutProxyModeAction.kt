// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.prefs

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import androidx.datastore.preferences.core.MutablePreferences

/** Stores [text] under [proxyModeKey] in the preferences being edited. */
internal class PutProxyModeAction(
    @JvmField val text: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Stays null until create assigns it, and invokeSuspend casts it to MutablePreferences, so
     * running an instance not built by create throws.
     */
    @JvmField
    var mutablePreferences: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        (mutablePreferences as MutablePreferences).set(PrefsStore.proxyModeKey, text)
        return Unit
    }

    /**
     * Builds a fresh instance that carries the same text and the given completion, so this
     * object's own field is never overwritten; value becomes the preferences to edit.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return PutProxyModeAction(text, completion as Continuation<Any?>).also { instance ->
            instance.mutablePreferences = value
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Runs the body at once with a successful Unit result, so the call never suspends and
        // returns Unit after the single set.
        return (create(p1 as MutablePreferences, p2 as Continuation<*>) as PutProxyModeAction)
            .invokeSuspend(Result.success(Unit))
    }
}
