/*
 * Chooses one of three text buttons by destination, each closing the dialog and navigating through
 * ResetAndNavigate.
 */
package app.feature.user

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.ui.sites.SitesButtonLambdas

@Composable
internal fun ServersButtonContent(
    appNavigator: NavController,
    dialogState: MutableState<Boolean>,
    destination: Int
) {
    when (destination) {
        0 -> TextButton(
            onClick = { ResetAndNavigate(appNavigator, dialogState, 0) },
            content = ServersScreenLambdas.serversButtonContent
        )
        // Destination 1 passes 1 and any other value passes 2, so both lead to the "home" route;
        // only 0 leads to "membership".
        1 -> TextButton(
            onClick = { ResetAndNavigate(appNavigator, dialogState, 1) },
            content = SitesButtonLambdas.categoryButton
        )
        else -> TextButton(
            onClick = { ResetAndNavigate(appNavigator, dialogState, 2) },
            content = SitesButtonLambdas.sitesCategoryButton
        )
    }
}
