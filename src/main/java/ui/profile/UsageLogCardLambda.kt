/*
 * Draws one usage-log entry as a row: an icon, then a weighted column with the server name, a
 * protocol badge and the connection time, then a right-aligned column with total traffic and, when
 * known, the duration. Every value is read from the single UsageLog passed in and nothing is
 * stored, so the card is redrawn purely from that log.
 */
package ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galberen.vpn.data.model.UsageLog

class UsageLogCardLambda(private val log: UsageLog) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.Public, null,
                modifier = Modifier.size(32.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives this column all width left after the icon and the traffic column,
            // which pushes the traffic column to the right edge.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.then(Modifier.weight(1f))) {
                    Text(log.serverName, fontWeight = FontWeight.Medium)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Surface(shape = RoundedCornerShape(4.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
                            // The protocol is matched in lowercase to a display label, so "ss" and
                            // "shadowsocks" both become "SS". Any other value, e.g. "wireguard",
                            // is shown exactly as received.
                            Text(
                                    when (log.protocol.lowercase()) {
                                        "vless" -> "Vless"
                                        "hysteria" -> "Hysteria"
                                        "tuic" -> "TUIC"
                                        "vmess" -> "VMess"
                                        "trojan" -> "Trojan"
                                        "ss", "shadowsocks" -> "SS"
                                        "ssr" -> "SSR"
                                        "custom" -> "Custom"
                                        else -> log.protocol
                                    },
                                    fontSize = 9.sp,
                                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                                    modifier = Modifier.then(Modifier.padding(horizontal = 4.dp, vertical = 1.dp))
                                )
                        }
                        Spacer(Modifier.width(8.dp))
                        // Keeps the first 16 characters and swaps T for a space, so a value shaped
                        // yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd HH:mm. Shorter strings stay
                        // whole because take does not fail on them.
                        Text(
                                log.connectedAt.take(16).replace("T", " "),
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                                fontSize = 11.sp
                            )
                    }
                }
            Column(horizontalAlignment = Alignment.End) {
                    // Upload and download bytes are summed into one figure.
                    val totalBytes = log.trafficUp + log.trafficDown
                    // Uses the largest unit the total reaches, in steps of 1024. For example, 1536
                    // bytes gives 1536/1024 = 1.5 KB and 5,242,880 bytes gives 5.00 MB. KB shows
                    // one decimal, MB and GB show two.
                    Text(
                        when {
                            totalBytes < 1024L -> "${totalBytes} B"
                            totalBytes < 1024 * 1024L -> "${"%.1f".format(totalBytes / 1024.0)} KB"
                            totalBytes < 1024 * 1024 * 1024L -> "${"%.2f".format(totalBytes / 1024.0 / 1024)} MB"
                            else -> "${"%.2f".format(totalBytes / 1024.0 / 1024 / 1024)} GB"
                        },
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Medium
                    )
                    // Zero or negative durations are hidden, so such entries show only traffic.
                    if (log.duration > 0L) {
                        val duration = log.duration
                        // The value is treated as seconds. Below 60 it shows seconds alone, and
                        // below 3600 it shows minutes and seconds. Otherwise it shows hours and
                        // leftover minutes and drops the seconds: 3725 gives 1 hour (3725/3600)
                        // and 2 minutes (125/60).
                        Text(
                            when {
                                duration < 60L -> "${duration}秒"
                                duration < 3600L -> "${duration / 60}分${duration % 60}秒"
                                else -> "${duration / 3600}时${(duration % 3600) / 60}分"
                            },
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                            fontSize = 11.sp
                        )
                    }
                }
        }
    }
}
