/*
 * Renders the inside of the auth button as RowScope content. While loading is true it shows a 24
 * dp white spinner; otherwise it shows a bold white label chosen by isLogin. Both flags are
 * MutableState, so reading them in invoke makes the button recompose when either one changes. The
 * scope argument is not used.
 */
package app.auth3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ui.profile.scaledSp

class AuthButtonContent(
    private val loading: MutableState<Boolean>,
    private val isLogin: MutableState<Boolean>,
    private val fontSize: Float,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        if (loading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            val s = if (isLogin.value) "登录" else "注册"
            // fontSize and the fixed 18 go to scaledSp, and its result is used directly as the
            // label size.
            val fontSizeValue = scaledSp(fontSize, 18)
            Text(text = s, color = Color.White, fontSize = fontSizeValue, fontWeight = FontWeight.Bold)
        }
    }
}
