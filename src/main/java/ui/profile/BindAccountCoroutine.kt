package ui.profile

class BindAccountCoroutine(
    private val viewModel: ProfileViewModel,
    private val account: String,
    private val password: String,
    private val deviceId: String
) {
    fun launchBind() {
        // bindAccount runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        // Each call starts a new one.
        viewModel.bindAccount(account, password, deviceId)
    }
}
