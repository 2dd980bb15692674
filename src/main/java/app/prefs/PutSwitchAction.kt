// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.prefs

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import androidx.datastore.preferences.core.MutablePreferences

/** Stores [enabled] under [isVipKey] in the preferences being edited. */
internal class PutSwitchAction(
    @JvmField val enabled: Boolean,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Holds the preferences passed to create; it stays null on an instance made directly through
     * the constructor.
     */
    @JvmField
    var mutablePreferences: Any? = null

    /**
     * Writes enabled under isVipKey, replacing any earlier value there, and finishes in one step,
     * so there is no suspension point or label state to resume.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        (mutablePreferences as MutablePreferences).set(PrefsStore.isVipKey, enabled)
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return PutSwitchAction(enabled, completion as Continuation<Any?>).also { instance ->
            instance.mutablePreferences = value
        }
    }

    /**
     * Works as create followed by invokeSuspend with success; the result goes back to the caller
     * rather than through completion.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as MutablePreferences, p2 as Continuation<*>) as PutSwitchAction)
            .invokeSuspend(Result.success(Unit))
    }
}
