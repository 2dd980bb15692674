/*
 * Shows a circular progress spinner, centered, as a full-width item inside a lazy list.
 */
package app.chat.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * 加载指示器 Lambda 类
 */
object LoadingIndicatorLambda {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // 创建内部 Composable
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                color = Color(0xFF8200FF)
            )
        }
    }
}
