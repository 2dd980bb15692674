package nav

/** The androidx navigation types under the names the screens import. */
typealias NavController = androidx.navigation.NavController
typealias NavHostController = androidx.navigation.NavHostController
typealias NavBackStackEntry = androidx.navigation.NavBackStackEntry
typealias AppNavController = androidx.navigation.NavController
typealias RouteEntry = androidx.navigation.NavBackStackEntry
typealias ActionCallback = app.navigation.ActionCallback
typealias RouteDestination = androidx.navigation.NavDestination

/** A navigator whose NavigatorState its own lambdas may read. */
abstract class RouteNavigator<D : androidx.navigation.NavDestination> : androidx.navigation.Navigator<D>() {
    fun navigatorState(): androidx.navigation.NavigatorState = state
}
