/*
 * Picks one top-bar element by kind: kinds 0, 1 and any other value give an IconButton whose click
 * is an ActionCallback on the navigator, and kind 2 builds a whole TopAppBar.
 */
package ui.profile

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import app.ui.sites.SitesButtonLambdas
import app.navigation.ActionCallback
import androidx.navigation.NavController

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AppBarIconContent(
    kind: Int,
    navigator: NavController,
) {
    when (kind) {
        0 -> IconButton(
            onClick = ActionCallback(navigator, 5),
            content = DevicesScreenLambdas.navigationIcon,
        )

        1 -> IconButton(
            onClick = ActionCallback(navigator, 12),
            content = UsageScreenLambdas.navigationIcon,
        )

        2 -> TopAppBar(
            title = UsageScreenLambdas.title,
            navigationIcon = { AppBarIconContent(1, navigator) },
        )

        else -> IconButton(
            onClick = ActionCallback(navigator, 15),
            content = SitesButtonLambdas.categoryNavigationIcon,
        )
    }
}
