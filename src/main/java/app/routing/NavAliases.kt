package app.routing

typealias NavController = androidx.navigation.NavController
