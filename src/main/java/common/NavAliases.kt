package common

typealias NavController = androidx.navigation.NavController
typealias ActionCallback = app.navigation.ActionCallback
