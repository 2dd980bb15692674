/*
 * Saves an uncaught exception through CrashStore, then passes it on to the handler stored in
 * defaultHandler.
 */
package app.core

import android.util.Log

/** 记录未捕获异常后交给原来的处理器。 */
class CrashHandler(private val store: CrashStore) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // A failure while saving is only logged, so the exception still reaches the previous
        // handler; if no handler is stored, nothing further happens.
        try {
            store.save(thread, throwable)
        } catch (e: Exception) {
            Log.e("CrashReporter", "Failed to save crash: " + e.message)
        }
        store.defaultHandler?.uncaughtException(thread, throwable)
    }
}
