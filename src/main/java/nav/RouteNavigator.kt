package nav

/** A navigator whose NavigatorState its own lambdas may read. */
abstract class RouteNavigator<D : androidx.navigation.NavDestination> : androidx.navigation.Navigator<D>() {
    fun navigatorState(): androidx.navigation.NavigatorState = state
}
