/*
 * Closes the dialog by clearing its flag, then routes to "membership" for destination 0 and "home"
 * for any other value.
 */
package app.feature.user

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

internal fun ResetAndNavigate(appNavigator: NavController, dialogState: MutableState<Boolean>, destination: Int) {
    dialogState.value = false
    if (destination == 0) appNavigator.navigate("membership") else appNavigator.navigate("home")
}
