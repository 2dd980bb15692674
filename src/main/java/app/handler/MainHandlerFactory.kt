/*
 * Supplies a new Handler bound to the main looper on each call.
 */
package app.handler

import android.os.Handler
import android.os.Looper

/**
 * 主线程Handler工厂
 */
internal object MainHandlerFactory : () -> Handler {
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
