/*
 * Renders the order summary inside 20 dp padding, with 12 dp between items. A full-width row puts
 * the bold order title on the left and the ¥ price on the right. A light divider follows, then two
 * InfoRow calls for the payment network and the order number.
 */
package app.membership

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun PaymentInfoCard(
    network: String,
    orderNumber: String,
    orderTitle: String,
    cnyAmount: Double,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Order name and price
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = orderTitle,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF333333),
            )
            // The %.0f format rounds half up to a whole number, so 29.5 shows as ¥30 and 29.4 as
            // ¥29; no decimals are ever displayed.
            Text(
                text = "¥${"%.0f".format(cnyAmount)}",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF333333),
            )
        }

        Divider(color = Color(0xFFEEEEEE))

        InfoRow("支付网络", network)
        InfoRow("订单号", orderNumber)
    }
}
