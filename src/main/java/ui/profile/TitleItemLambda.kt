/*
 * Holds a lazy-list item lambda that draws the bold "连接历史" section title in the theme's
 * titleMedium style, with 8 dp of top padding separating it from the item before.
 */
package ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object TitleItemLambda {
    public val content: @Composable LazyItemScope.() -> Unit = {
        Text(
            "连接历史",
            modifier = Modifier.padding(top = 8.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
