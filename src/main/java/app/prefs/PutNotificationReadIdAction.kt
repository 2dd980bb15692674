// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.prefs

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import androidx.datastore.preferences.core.MutablePreferences

/** Stores [count] under [notificationReadIdKey] in the preferences being edited. */
internal class PutNotificationReadIdAction(
    @JvmField val count: Int,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var mutablePreferences: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        (mutablePreferences as MutablePreferences).set(PrefsStore.notificationReadIdKey, count)
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Capturing count in a new instance lets one action be invoked many times, each run with
        // its own receiver.
        return PutNotificationReadIdAction(count, completion as Continuation<Any?>).also { instance ->
            instance.mutablePreferences = value
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Any p1 that is not MutablePreferences throws before notificationReadIdKey is touched.
        return (create(p1 as MutablePreferences, p2 as Continuation<*>) as PutNotificationReadIdAction)
            .invokeSuspend(Result.success(Unit))
    }
}
