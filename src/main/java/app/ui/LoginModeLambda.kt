/*
 * Runs one of two actions, chosen by constructor. Kind 0 enables or disables a back callback
 * according to flag. Kind 1 navigates to the login route with mode login when flag is true and
 * bind otherwise.
 */
package app.ui

import androidx.navigation.NavController

class LoginModeLambda : Function0<Any?> {
    @JvmField val kind: Int
    @JvmField val target: Any?
    @JvmField val flag: Boolean

    constructor(callback: BackCallback, flag: Boolean) {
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

    constructor(flag: Boolean, navController: NavController) {
        kind = 1
        this.flag = flag
        target = navController
    }

    fun perform() {
        when (kind) {
            0 -> {
                val callback = target as BackCallback
                // Setting isEnabled stores the flag and then notifies the dispatcher's listener.
                callback.isEnabled = flag
            }
            else -> {
                val mode = if (flag) "login" else "bind"
                (target as NavController).navigate("login?mode=" + mode)
            }
        }
    }
}
