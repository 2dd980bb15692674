/*
 * Sends the entered invite code to the API once and reports the outcome through the shared Compose
 * states it was built with. A success message is shown, and the loading flag is cleared two
 * seconds later. A rejection or exception only updates the message. The applying flag is reset
 * after every success, rejection or caught exception.
 */
package ui.profile

import androidx.compose.runtime.MutableState
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.api.ApplyInviteCodeRequest
import kotlinx.coroutines.delay

class ApplyInviteCodeAction(
    private val apiService: ApiService,
    private val codeState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val applyingState: MutableState<Boolean>
) {
    suspend fun applyInvite() {
        try {
            val response = apiService.applyInviteCode(ApplyInviteCodeRequest(codeState.value))
            val body = response.body()
            // The server reports success with either code 200 or code 0
            if (response.isSuccessful && body != null && (body.code == 200 || body.code == 0)) {
                messageState.value = "邀请码使用成功，奖励已发放！"
                // The pause keeps the success message visible for two seconds before the loading
                // flag drops.
                delay(2000)
                loadingState.value = false
            } else {
                // If the body is null or carries no message, a generic failure text is shown.
                messageState.value = body?.message ?: "使用失败"
            }
        } catch (e: Exception) {
            // Any caught exception shows the same retry text, whatever the cause.
            messageState.value = "网络错误，请重试"
        }
        applyingState.value = false
    }
}
