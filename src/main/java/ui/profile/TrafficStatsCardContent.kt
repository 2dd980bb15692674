/*
 * Draws the monthly traffic card from the TrafficStats given to the constructor: a bold title, the
 * used amount beside the quota, a progress bar, and a footer row with remaining and total usage.
 * Invoke is a ColumnScope extension, so it runs inside an enclosing column and reads nothing but
 * those stats. The used, remaining and total figures are formatted to two decimals, while the
 * quota is interpolated as it stands.
 */
package ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galberen.vpn.data.model.TrafficStats

internal class TrafficStatsCardContent(private val stats: TrafficStats) {

    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "本月流量使用",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(16.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The format uses the default locale, so the decimal separator can be a comma; a
                // monthlyUsed of 3.456 renders as 3.46 GB.
                Text(
                    text = "%.2f GB".format(stats.monthlyUsed),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary,
                )
                // Aligned to the bottom of the row, so the smaller 16sp quota text sits along the
                // lower edge of the 24sp used figure rather than its top.
                Text(
                    text = "/ ${stats.monthlyQuota} GB",
                    fontSize = 16.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    modifier = Modifier.align(Alignment.Bottom),
                )
            }
            Spacer(modifier = Modifier.height(8.dp))

            // usedPercent is on a 0 to 100 scale; dividing by 100 and clamping maps 45 to 0.45,
            // 120 to 1.0 and any negative value to 0, keeping the bar within range.
            val progress = (stats.usedPercent / 100.0).toFloat().coerceIn(0f, 1f)
            // The check is strictly greater than 80: a value of 80 keeps the theme primary colour,
            // while 81 switches the bar to red.
            val progressColor = if (stats.usedPercent > 80) {
                Color(0xFFEF4444)
            } else {
                MaterialTheme.colorScheme.primary
            }
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp),
                color = progressColor,
                trackColor = MaterialTheme.colorScheme.surfaceVariant,
            )
            Spacer(modifier = Modifier.height(8.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The unit is appended after formatting, so only the number passes through the
                // format string.
                Text(
                    text = "剩余 %.2f".format(stats.monthlyRemain) + " GB",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                )
                Text(
                    text = "累计使用 %.2f".format(stats.totalUsed) + " GB",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                )
            }
        }
    }
}
