/*
 * Renders the USDT payment page for one order: a plan header, transfer instructions, the receiving
 * address with a copy button, the order details and a countdown. Two effects run side by side. One
 * decrements countdown every second. The other polls the order status through ApiService every ten
 * seconds. Both loops stop once countdown reaches zero or showSuccessDialog turns true, so these
 * two values tie the loops together.
 */
package app.membership

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galberen.vpn.data.api.ApiService
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UsdtPaymentScreen(
    orderNo: String, chainCode: String, chainName: String,
    payAddress: String, payAmount: String, currency: String,
    planName: String, amount: Double, expireTime: String,
    remainingSeconds: Int = 1800, onBack: () -> Unit = EmptyCallback, onDismiss: () -> Unit = EmptyCallback
) {
    val context = LocalContext.current
    // ApiService comes from Koin injection, and context is kept for the clipboard copy below.
    val apiService: ApiService = koinInject()
    // Starts from remainingSeconds clamped to 0..1800. For example, 2500 becomes 1800, and -5
    // becomes 0, in which case neither loop runs.
    var countdown by remember { mutableIntStateOf(remainingSeconds.coerceIn(0, 1800)) }
    var paymentStatus by remember { mutableStateOf("pending") }
    // The polling loop overwrites this with fixed text when the status is paid or expired, and
    // with the raw status string otherwise.
    var statusMessage by remember { mutableStateOf("等待付款") }
    var showSuccessDialog by remember { mutableStateOf(false) }

    // Keyed on Unit, so it starts once and is not restarted by recomposition; the condition is
    // rechecked after each one-second tick.
    LaunchedEffect(Unit) { while (countdown > 0 && !showSuccessDialog) { delay(1000L); countdown-- } }

    // Restarts if orderNo changes, and the first request goes out only after ten seconds. A failed
    // response, null data or an exception leaves the state unchanged and polling continues. Only
    // paid or expired ends the loop early, and paid also stops the countdown through
    // showSuccessDialog.
    LaunchedEffect(orderNo) { while (!showSuccessDialog && countdown > 0) { delay(10_000L); try { val r = apiService.getCryptoOrderStatus(orderNo); val d = r.body()?.data; if (r.isSuccessful && d != null) { paymentStatus = d.status; when (d.status) { "paid" -> { showSuccessDialog = true; statusMessage = "支付成功"; break }; "expired" -> { statusMessage = "付款已过期"; break }; else -> { statusMessage = d.status } } } } catch (e: Exception) {} } }

    // showSuccessDialog is never set back to false here; both the confirm button and a dismiss
    // request only call onDismiss.
    if (showSuccessDialog) { AlertDialog(onDismissRequest = { onDismiss() }, confirmButton = { TextButton(onClick = onDismiss) { Text("完成") } }, title = { Text("支付成功") }, text = { Text("$planName 已开通") }) }

    val gradientColors = listOf(Color(0xFF0066FF), Color(0xFFD703FF))
    Scaffold(topBar = { TopAppBar(title = { Text("USDT 支付") }, navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) } }) }, containerColor = Color(0xFFF5F5F5)) {
        // Scaffold padding is applied before scrolling so the content clears the top bar; the
        // inner 16 dp padding scrolls with the content.
        padding -> Column(modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(planName, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Brush.linearGradient(gradientColors)).padding(18.dp)) {
                // amount is a Double printed as its default text, so 10.0 shows as "10.0 USDT",
                // unlike the payAmount string shown below.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text(planName, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.White); Text("${amount} USDT", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = Color.White) }
            }
            Text("请使用「$chainName」网络向下方地址转账，金额为 $payAmount $currency。付款后将自动开通。")
            Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("收币地址", color = Color(0xFF6A7280))
                    Text(payAddress, textAlign = TextAlign.Center, fontFamily = FontFamily.Monospace)
                    Text(statusMessage)
                    Column(modifier = Modifier.fillMaxWidth().background(Color(0xFFF2F7FF)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("$chainName 链")
                        InfoRow("应付金额：", "$payAmount $currency")
                        InfoRow("订单号：", orderNo)
                        Text("付款后系统将自动开通套餐，无需人工处理。", color = Color.Red)
                        // Puts payAddress on the system clipboard as plain text labelled wallet.
                        Button(onClick = { val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager; cm.setPrimaryClip(ClipData.newPlainText("wallet", payAddress)) }, modifier = Modifier.fillMaxWidth()) { Text("复制地址") }
                    }
                }
            }
            // Shows minutes and zero-padded seconds: 125 shows as 2:05, 1800 as 30:00 and 0 as
            // 0:00.
            Text("剩余时间：${countdown/60}:${String.format("%02d", countdown%60)}")
        }
    }
}

/**
 * Puts the grey label on the left and pushes the darker value to the right edge, both at 14 sp.
 */
@Composable fun InfoRow(label: String, value: String) { Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text(label, fontSize = 14.sp, color = Color(0xFF999999)); Text(value, fontSize = 14.sp, color = Color(0xFF333333)) } }
