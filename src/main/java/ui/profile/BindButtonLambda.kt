/*
 * Renders the bind button's content in a row: a small 20dp progress spinner while loading,
 * otherwise the fixed text label.
 */
package ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class BindButtonLambda(private val loading: Boolean) {
    @Composable
    fun RowScope.Content() {
        // The spinner takes the text's place, because the button is disabled while loading.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.then(Modifier.size(20.dp)), strokeWidth = 2.dp)
        } else {
            Text("确认绑定")
        }
    }
}
