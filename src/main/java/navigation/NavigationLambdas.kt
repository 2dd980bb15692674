package navigation

import androidx.compose.runtime.Composable
import app.navigation.MainNavigation
import app.theme.AppTheme

/** The activity's content: the app's navigation inside its theme. */
object NavigationLambdas {
    val content: @Composable () -> Unit = { AppTheme.applyTheme { MainNavigation() } }
}
