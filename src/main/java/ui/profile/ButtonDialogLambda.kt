package ui.profile

// Restart lambda that re-invokes the profile dialogs on recomposition
class ButtonDialogLambda(
    val onClick: () -> Unit,
    val content: Function<*>,
    val enabled: Boolean,
    val changedFlags: Int,
    val kind: Int
) : kotlin.jvm.internal.Lambda<Unit>(2), kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, Int, Unit> {

    override fun invoke(composer: androidx.compose.runtime.Composer, flags: Int) {
        // kind 0 expects content to be a ColumnScope composable, and any other kind expects a
        // plain composable. A mismatch fails the cast with ClassCastException.
        when (kind) {
            0 -> ProfileScreenKt.showBindAccountDialog(
                onClick = onClick,
                content = content as kotlin.jvm.functions.Function3<androidx.compose.foundation.layout.ColumnScope, androidx.compose.runtime.Composer, Int, Unit>,
                enabled = enabled,
                composer = composer,
                changed = androidx.compose.runtime.updateChangedFlags(changedFlags or 1)
            )
            else -> ProfileScreenKt.showLoginDialog(
                onClick = onClick,
                content = content as kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, Int, Unit>,
                enabled = enabled,
                composer = composer,
                changed = androidx.compose.runtime.updateChangedFlags(changedFlags or 1)
            )
        }
    }
}
