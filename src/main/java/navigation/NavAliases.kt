package navigation

typealias NavController = androidx.navigation.NavController
typealias NavBackStackEntry = androidx.navigation.NavBackStackEntry
typealias ActionCallback = app.navigation.ActionCallback
