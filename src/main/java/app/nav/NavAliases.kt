package app.nav

typealias NavController = androidx.navigation.NavController
typealias NavBackStackEntry = androidx.navigation.NavBackStackEntry
