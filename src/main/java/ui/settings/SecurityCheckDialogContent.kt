/*
 * Renders the body of the security-check dialog from a SecurityCheckResult and a token flag.
 * SecurityCheckDialogContent places SecurityCheckSummary inside a tinted card, then lists one
 * securityCheckItem row per detection flag and three rows for protective measures, split by a
 * divider. The card tint, the summary icon, the icon tint, the headline and the headline colour
 * each call isSafe() on their own, so they switch together only while that call returns the same
 * value.
 */
package ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.security.SecurityCheckResult

/**
 * 安全检测结果卡片内容。
 */
@Composable
private fun SecurityCheckSummary(result: SecurityCheckResult) {
    // The safe state uses one colour for both icon and headline; the risk state uses one colour
    // for the icon and a different one for the text.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A null contentDescription gives the icon no spoken label, so the headline next to it is
        // what states the outcome to accessibility services.
        Icon(
            imageVector = if (result.isSafe()) Icons.Filled.CheckCircle else Icons.Filled.Warning,
            contentDescription = null,
            tint = if (result.isSafe()) Color(0xFF4CAF50) else Color(0xFFFFC107),
            modifier = Modifier.size(24.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = if (result.isSafe()) "未检测到风险" else "检测到潜在风险",
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            color = if (result.isSafe()) Color(0xFF4CAF50) else Color(0xFFFF5722)
        )
    }
}

/**
 * 安全检测弹窗内容。
 *
 * @param securityResult 安全检测结果
 * @param tokenEncrypted Token 是否已加密存储
 */
@Composable
internal fun SecurityCheckDialogContent(
    securityResult: SecurityCheckResult,
    tokenEncrypted: Boolean
) {
    // Layout runs top to bottom: summary card, the "检测项目" heading, the detection rows, a divider,
    // the "安全措施" heading, then the measure rows.
    Column {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (securityResult.isSafe()) {
                    // The safe background reuses the summary's safe colour at 10% alpha; the risk
                    // background uses a third warning shade, distinct from both the summary's icon
                    // tint and its text colour.
                    Color(0xFF4CAF50).copy(alpha = 0.1f)
                } else {
                    Color(0xFFFF9800).copy(alpha = 0.1f)
                }
            )
        ) {
            SecurityCheckSummary(securityResult)
        }

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = "检测项目",
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Each detection row passes the negated flag as its second argument and picks its status
        // text from the same flag, so proxyDetected = true yields false plus "检测到代理".
        securityCheckItem("代理/抓包检测", !securityResult.proxyDetected,
            if (securityResult.proxyDetected) "检测到代理" else "未检测到代理", false)
        securityCheckItem("用户证书检测", !securityResult.userCertsDetected,
            if (securityResult.userCertsDetected) "检测到用户证书" else "未检测到用户证书", false)
        securityCheckItem("调试器检测", !securityResult.debuggerAttached,
            if (securityResult.debuggerAttached) "检测到调试器" else "未检测到调试器", false)
        // Only the Root and emulator rows pass their detection flag as the fourth argument; every
        // other detection row passes false there.
        securityCheckItem("Root 检测", !securityResult.rootDetected,
            if (securityResult.rootDetected) "设备已 Root" else "设备未 Root", securityResult.rootDetected)
        securityCheckItem("模拟器检测", !securityResult.emulatorDetected,
            if (securityResult.emulatorDetected) "运行在模拟器" else "运行在真机", securityResult.emulatorDetected)
        securityCheckItem("Hook 框架检测", !securityResult.hookDetected,
            if (securityResult.hookDetected) "检测到 Hook" else "未检测到 Hook", false)

        // The vertical padding on the divider spaces the detection block from the measures block.
        Divider(
            modifier = Modifier.padding(vertical = 8.dp)
        )

        Text(
            text = "安全措施",
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(modifier = Modifier.height(8.dp))

        // These measure rows pass true as the second argument whatever the result holds; only the
        // token row's status text depends on tokenEncrypted.
        securityCheckItem("Token 加密存储", true,
            if (tokenEncrypted) "已加密存储 Token" else "Token 加密已启用", false)
        securityCheckItem("代理检测拦截", true, "已启用代理检测", false)
        securityCheckItem("代码混淆保护", true, "Release 版本已启用", false)
    }
}
