package app.ui

import androidx.compose.runtime.Composer
import common.ButtonIconLambdas
import kotlin.jvm.internal.Lambda

class ScreenContentLambda(
    @JvmField val enabled: Boolean,
    @JvmField val onClick: Function0<Any?>,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        // p2 is ignored, and the lowest bit of changed is always set before forwarding.
        ButtonIconLambdas.buttonIcon(enabled, onClick, composer, changed or 1, defaults)
        return Unit
    }
}
