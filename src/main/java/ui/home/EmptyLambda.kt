package ui.home

/**
 * 空操作回调
 */
internal val EmptyLambda: () -> Unit = {}
