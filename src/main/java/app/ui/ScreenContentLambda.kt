/*
 * Composable content that draws the button icon from the stored enabled flag and click action.
 */
package app.ui

import androidx.compose.runtime.Composable
import common.ButtonIconLambdas

class ScreenContentLambda(
    @JvmField val enabled: Boolean,
    @JvmField val onClick: Function0<Any?>,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) {

    @Composable
    operator fun invoke() {
        ButtonIconLambdas.buttonIcon(enabled, onClick)
    }
}
