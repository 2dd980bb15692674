/*
 * Builds the settings screen and its issue-report dialog. settingsScreen reads preferences from
 * the DataStore as state and passes them, a coroutine scope and four dialog flags into the
 * LazyColumn content. Each dialog is drawn only while its flag is set. Closing a dialog resets the
 * flag, which removes the dialog and its remembered state from composition. The proxy choice is
 * written in scope.launch so the UI does not wait for DataStore. The option lists at the top feed
 * the proxy, report and stability dialogs.
 */
package ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.chat.ui.ButtonSlotLambda
import app.device.SettingGuideItem
import app.prefs.PrefsStore
import app.prefs.dataStore
import app.security.SecurityCheckResult
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import ui.home.ActionLambda

/** 代理模式选项 ((value, title), description) */
internal val proxyModeOptions = listOf(
    ("smart" to "智能分流（国内直连）") to "国内网站直连，国外网站走代理",
    ("global" to "全局代理") to "所有流量都走代理",
)

/**
 * The first entry is the initial type in the report dialog.
 */
internal val issueTypes = listOf("无法连接", "连接后断开", "速度慢", "其他问题")

internal val stabilityGuideItems = listOf(
    SettingGuideItem("关闭电池优化", "在系统设置中将本应用设为「不优化」"),
    SettingGuideItem("允许自启动", "在应用管理中开启自启动权限"),
    SettingGuideItem("锁定后台任务", "在最近任务中锁定本应用，防止被清理"),
)

/** 打开指南：kind 1 为电池优化设置（部署指南），其余为应用详情设置（异常处理指南） */
fun guideAction(context: Context, kind: Int): () -> Unit = {
    val intent = when (kind) {
        // Kind 1 opens the system battery-optimization list; every other kind opens this app's
        // details page through a package: Uri.
        1 -> Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        else -> Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
    }
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** 设置页 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun settingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val prefs = koinInject<PrefsStore>()
    val scope = rememberCoroutineScope()
    val data = prefs.context.dataStore.data
    // Initial values are placeholders until the first DataStore read: null for proxy mode and
    // auto-reconnect, false for auto-connect.
    val proxyMode = prefs.proxyFlow.collectAsState(initial = null as String?)
    // remember keeps the mapped Flow stable across recompositions, so collectAsState does not
    // restart collection; a missing key reads as true here.
    val autoReconnect = remember { data.map { it[PrefsStore.autoReconnectKey] ?: true } }.collectAsState(initial = null as Boolean?)
    val autoConnect = remember { data.map { it[Keys.AUTO_CONNECT] ?: false } }.collectAsState(false)
    // Starting at true keeps the unread marker (!guideRead) hidden until the stored value arrives.
    val guideRead by remember { data.map { it[PrefsStore.stabilityGuideReadKey] ?: false } }.collectAsState(true)
    // Checked once when the screen enters composition; it is not re-read while the screen stays
    // open.
    val needsOptimization = remember {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        pm.isIgnoringBatteryOptimizations(context.packageName).not()
    }
    val proxyDialog = remember { mutableStateOf(false) }
    val stabilityDialog = remember { mutableStateOf(false) }
    // Holds a key rather than a flag; only the value secDetect opens a dialog below.
    val securityDialog = remember { mutableStateOf<String?>(null) }
    val reportDialog = remember { mutableStateOf(false) }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("设置") },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } }
        )
    }) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            content = SettingsLazyContent(
                1f, proxyDialog, proxyMode, autoReconnect, scope, prefs, needsOptimization, !guideRead,
                autoConnect, stabilityDialog, securityDialog, reportDialog
            )
        )
    }

    // A null proxyMode is passed on as smart.
    if (proxyDialog.value) {
        AlertDialog(
            onDismissRequest = { proxyDialog.value = false },
            title = { Text("代理模式") },
            text = {
                ProxyModeDialogContent(proxyModeOptions, proxyMode.value ?: "smart") { mode ->
                    scope.launch { setProxyMode(prefs, mode) }
                    // The dialog closes right away, without waiting for the launched write to
                    // finish.
                    proxyDialog.value = false
                }()
            },
            confirmButton = { ButtonSlotLambda(5) { proxyDialog.value = false }.Content() }
        )
    }

    // The dialog text gets the manufacturer and model string and the optimization flag computed
    // above.
    if (stabilityDialog.value) {
        AlertDialog(
            onDismissRequest = { stabilityDialog.value = false },
            title = { Text("后台稳定性") },
            text = {
                StabilityGuideDialogContent("${Build.MANUFACTURER} ${Build.MODEL}", stabilityGuideItems, needsOptimization)
            },
            confirmButton = { StabilityGuideActions({ stabilityDialog.value = false }, context) },
            dismissButton = { StabilityGuideButton(needsOptimization, context) }
        )
    }

    if (securityDialog.value == "secDetect") {
        // Remembered inside the if, so the check runs once per opening and again the next time the
        // dialog is shown.
        val result = remember { SecurityCheckResult.check(context) }
        AlertDialog(
            onDismissRequest = { securityDialog.value = null },
            title = { SecurityCheckTitle(result) },
            text = { SecurityCheckDialogContent(result, false) },
            confirmButton = { ButtonSlotLambda(6) { securityDialog.value = null }.Content() }
        )
    }

    if (reportDialog.value) reportIssueDialog { reportDialog.value = false }
}

/** 报告问题弹窗：选类型、写描述，提交后经 ReportQueue 上报 */
@Composable
fun reportIssueDialog(onDismiss: () -> Unit) {
    // These states live inside the dialog, so each new opening starts with empty text, the first
    // issue type and no success message.
    val showSuccess = remember { mutableStateOf(false) }
    val feedbackText = remember { mutableStateOf("") }
    val selectedType = remember { mutableStateOf(issueTypes.first()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("报告问题") },
        text = { ReportIssueContent(showSuccess, issueTypes, feedbackText, selectedType) },
        confirmButton = {
            if (showSuccess.value) {
                // After a successful submit the only button closes the dialog.
                TextButton(onClick = onDismiss) { Text("关闭") }
            } else {
                // 空内容不提交
                TextButton(
                    onClick = ActionLambda(selectedType, feedbackText, showSuccess, 5),
                    enabled = feedbackText.value.isNotBlank()
                ) { Text("提交") }
            }
        }
    )
}
