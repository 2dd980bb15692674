/*
 * Serves as a click callback: codes 0 and 1 dismiss the notification, and any other code clears
 * the error message.
 */
package ui.home

class ViewModelActionLambda(
    private val viewModel: HomeViewModel,
    private val actionType: Int,
) : () -> Unit {
    override fun invoke() {
        when (actionType) {
            0, 1 -> viewModel.dismissNotification()
            else -> viewModel.mutableErrorMessage.value = null
        }
    }
}
