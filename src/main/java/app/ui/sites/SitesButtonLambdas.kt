package app.ui.sites

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Button contents of the sites screens, shared with other screens. */
object SitesButtonLambdas {
    val categoryNavigationIcon: @Composable () -> Unit = BackIconLambda()
    val categoryButton: @Composable RowScope.() -> Unit = ConnectButtonTextLambda()
    val sitesCategoryButton: @Composable RowScope.() -> Unit = { with(SitesButtonLabel) { Label() } }
}
