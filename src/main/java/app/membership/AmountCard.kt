/*
 * Shows a centered, three-line payment amount block inside 20 dp padding with 8 dp gaps: a small
 * grey label, the amount and its symbol in large bold green, and a small red note beneath.
 */
package app.membership

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun AmountCard(
    amount: String,
    symbol: String,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "需支付",
            fontSize = 14.sp,
            color = Color(0xFF999999),
        )
        // The amount string is shown as given, with one space before the symbol. For example,
        // "12.5" and "USDT" render as "12.5 USDT", and no rounding or formatting happens here.
        Text(
            text = "$amount $symbol",
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF1B8C3B),
        )
        Text(
            text = "请转入精确金额，否则无法自动确认",
            fontSize = 12.sp,
            color = Color(0xFFE53935),
        )
    }
}
