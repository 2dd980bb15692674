/*
 * Builds the devices screen's white TopAppBar, taking title and actions from DevicesScreenLambdas
 * and its navigation icon from AppBarIconContent kind 0, which routes clicks through the
 * navigator.
 */
package ui.profile

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DevicesTopBar(navigator: NavController) {
    TopAppBar(
        title = DevicesScreenLambdas.title,
        navigationIcon = { AppBarIconContent(0, navigator) },
        actions = DevicesScreenLambdas.actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
    )
}
