// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.prefs

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import androidx.datastore.preferences.core.MutablePreferences

/** Stores [count] under [userIdKey] in the preferences being edited. */
internal class PutUserIdAction(
    @JvmField val count: Int,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Only create sets this field; the constructor leaves it null.
     */
    @JvmField
    var mutablePreferences: Any? = null

    /**
     * Stores count as an Int under userIdKey; for example, a count of 42 leaves the edited
     * preferences mapping userIdKey to 42, whatever it held before.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        (mutablePreferences as MutablePreferences).set(PrefsStore.userIdKey, count)
        // Unit is the lambda's result; the COROUTINE_SUSPENDED marker is never returned.
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return PutUserIdAction(count, completion as Continuation<Any?>).also { instance ->
            instance.mutablePreferences = value
        }
    }

    /**
     * Casts both arguments, builds the working instance and runs it in the same call.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as MutablePreferences, p2 as Continuation<*>) as PutUserIdAction)
            .invokeSuspend(Result.success(Unit))
    }
}
