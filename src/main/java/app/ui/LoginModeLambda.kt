package app.ui

import androidx.activity.s_2
import kotlin.jvm.internal.Lambda
import nav.AppNavController

/**
 * kind 0 sets the flag on a back callback and notifies its listener; kind 1 opens the login
 * screen.
 */
class LoginModeLambda : Lambda<Any?>, Function0<Any?> {
    @JvmField val kind: Int
    @JvmField val target: Any?
    @JvmField val flag: Boolean

    constructor(callback: BackCallback, flag: Boolean) : super(0) {
        kind = 0
        target = callback
        this.flag = flag
    }

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                perform()
                Unit
            }
            else -> {
                perform()
                Unit
            }
        }
    }

    constructor(flag: Boolean, navController: AppNavController) : super(0) {
        kind = 1
        this.flag = flag
        target = navController
    }

    fun perform() {
        when (kind) {
            0 -> {
                val callback: s_2 = target as BackCallback
                // The flag is stored before the listener runs, so the listener sees the new value.
                callback.a = flag
                val listener = callback.c
                listener?.invoke()
            }
            else -> {
                // true gives "login?mode=login" and false gives "login?mode=bind".
                val mode = if (flag) "login" else "bind"
                AppNavController.navigateTo(target as AppNavController, "login?mode=" + mode, null, 6)
            }
        }
    }
}
