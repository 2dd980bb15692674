// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.prefs

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import androidx.datastore.preferences.core.MutablePreferences

/** Stores [text] under [tokenKey] in the preferences being edited. */
internal class PutTokenAction(
    @JvmField val text: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var mutablePreferences: Any? = null

    /**
     * Result carries the resume value; a failure is thrown here, so the token is never written on
     * an error path.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        (mutablePreferences as MutablePreferences).set(PrefsStore.tokenKey, text)
        return Unit
    }

    /**
     * value is the MutablePreferences to edit and completion is the caller's continuation; both go
     * to a new instance, and text is copied across.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return PutTokenAction(text, completion as Continuation<Any?>).also { instance ->
            instance.mutablePreferences = value
        }
    }

    /**
     * p2 is the caller's continuation; the call returns Unit once text has been set under
     * tokenKey.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as MutablePreferences, p2 as Continuation<*>) as PutTokenAction)
            .invokeSuspend(Result.success(Unit))
    }
}
