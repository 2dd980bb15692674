/*
 * Shows a UsageLog's protocol as a small uppercase tag in onSecondaryContainer with 6dp by 2dp
 * padding. Locale.ROOT keeps the casing independent of the device language, so "tcp" becomes "TCP"
 * even under a Turkish locale.
 */
package ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galberen.vpn.data.model.UsageLog

import java.util.Locale

internal class UsageLogProtocolLabel(private val log: UsageLog) {

    @Composable
    operator fun invoke() {
        Text(
            text = log.protocol.uppercase(Locale.ROOT),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            fontSize = 10.sp,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
        )
    }
}
