/*
 * Shows one of two dismiss buttons: rowType 0 gives the notification one, any other value the
 * error one, each clicking through ViewModelActionLambda.
 */
package ui.home

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

class ButtonRowLambda(
    private val viewModel: HomeViewModel,
    private val rowType: Int,
) {
    @Composable
    operator fun invoke() {
        when (rowType) {
            // Action code 1 dismisses the notification; code 2 clears the error message.
            0 -> TextButton(
                onClick = ViewModelActionLambda(viewModel, 1),
                content = HomeDialogButtonTexts.dismissNotificationButtonContent
            )
            else -> TextButton(
                onClick = ViewModelActionLambda(viewModel, 2),
                content = HomeDialogButtonTexts.dismissErrorButtonContent
            )
        }
    }
}
