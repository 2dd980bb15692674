/*
 * Renders a profile page whose layout is drawn for a 375 by 812 dp reference frame and scaled to
 * the current window. It also hosts the dialogs this page can open. profileScreen collects the
 * view model's UI state and computes one scale factor. It then places the avatar, account text, an
 * account-action label, a membership banner and a menu column at absolute offsets, each multiplied
 * by that factor through scaledDp, scaledDpOf and scaledSp. The banner shows a day, hour or minute
 * countdown chosen from the profile's level, expiry flag and expiry timestamp. Dialog visibility
 * is remembered state inside profileScreen, and the invite-code dialog shares its state holders
 * among its button and field content.
 */
package ui.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.chat.ui.ButtonSlotLambda
import com.galberen.vpn.R
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.model.MembershipLevel
import com.galberen.vpn.data.model.UserProfile
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.koin.compose.koinInject

/**
 * Shared gradient stops. They tint the menu icons in profileMenuItem and fill every gradient-brush
 * text on this screen, so editing this list restyles all of them together.
 */
val gradientColors = listOf(Color(0xFF310BE8), Color(0xFF0027FE), Color(0xFF8200FF), Color(0xFFD703FF))

/**
 * The dialog owns its field and error state, and the same MutableState objects go to both the
 * confirm-button content and the text content. What the fields write is therefore what the button
 * reads. The state is remembered here, so it starts empty each time the dialog enters composition
 * again.
 */
@Composable
fun showBindAccountDialog(
    onDismiss: () -> Unit,
    onBind: (String, String, String) -> Unit,
    isBinding: Boolean
) {
    val accountState = remember { mutableStateOf("") }
    val passwordState = remember { mutableStateOf("") }
    val confirmPasswordState = remember { mutableStateOf("") }
    val remarkState = remember { mutableStateOf("") }
    val accountErrorState = remember { mutableStateOf<String?>(null) }
    val passwordErrorState = remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            BindAccountDialogLambda(accountState, accountErrorState, passwordState, passwordErrorState, confirmPasswordState, onBind, remarkState, isBinding).Content()
        },
        dismissButton = { ButtonSlotLambda(3, onDismiss).Content() },
        title = { BindAccountDialogTitle() },
        text = { BindAccountContent(accountState, accountErrorState, passwordState, passwordErrorState, confirmPasswordState, remarkState) }
    )
}

/**
 * Built like the bind dialog: the email, password and both error holders are shared between
 * LoginButton and LoginDialogContent. LoginDialogContent(...) returns a value that is then invoked
 * with () to emit the fields.
 */
@Composable
fun showLoginDialog(
    onDismiss: () -> Unit,
    onLogin: (String, String) -> Unit,
    isBinding: Boolean
) {
    val emailState = remember { mutableStateOf("") }
    val passwordState = remember { mutableStateOf("") }
    val accountErrorState = remember { mutableStateOf<String?>(null) }
    val passwordErrorState = remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { LoginButton(accountErrorState, passwordErrorState, emailState, passwordState, onLogin, isBinding) },
        dismissButton = { ButtonSlotLambda(4, onDismiss).Content() },
        title = { LoginDialogTitle() },
        text = { LoginDialogContent(emailState, accountErrorState, passwordState, passwordErrorState)() }
    )
}

/**
 * Draws one rounded menu row that has a gradient-tinted icon and a label. The whole row is the
 * click target, and it has no ripple because indication is null.
 */
@Composable
fun profileMenuItem(
    text: String,
    highlighted: Boolean,
    iconRes: Int,
    height: Dp,
    iconSize: Dp,
    fontSize: TextUnit,
    onClick: () -> Unit
) {
    val brush = Brush.horizontalGradient(gradientColors)
    // Half the height makes both ends fully round. The same value is used as horizontal padding,
    // which keeps the icon and text clear of the curves. For example, a 64dp row gets a 32dp
    // radius and 32dp side padding.
    val cornerRadius = height / 2
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(cornerRadius))
            .background(Color(0xFFF5F5F5))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onClick() }
            .padding(horizontal = cornerRadius),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 用渐变色给图标着色
        Box(
            modifier = Modifier
                .size(iconSize)
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                .drawWithContent {
                    // The offscreen layer makes SrcAtop blend only against this box's own pixels.
                    // The gradient rectangle is kept just where the icon image is opaque, which
                    // replaces the icon's colours with the gradient. Without the offscreen layer,
                    // the blend would also pick up whatever is drawn beneath the row.
                    drawContent()
                    drawRect(brush = brush, blendMode = BlendMode.SrcAtop)
                }
        ) {
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = text,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }
        // The gap between icon and label is half the icon size, for example 16dp beside a 32dp
        // icon.
        Spacer(modifier = Modifier.width(iconSize / 2))
        // A highlighted row paints its label with the same gradient brush; any other row uses
        // plain black text.
        if (highlighted) {
            Text(
                text = text,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                style = TextStyle(brush = Brush.horizontalGradient(gradientColors))
            )
        } else {
            Text(
                text = text,
                color = Color.Black,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Builds the whole page inside a Box whose children are mostly positioned by offsets, so they
 * overlap freely rather than stacking. Each new uiState emission recomposes it. The dialogs are
 * composed after the Box, driven by remembered visibility flags.
 */
@Composable
fun profileScreen(navController: NavController, viewModel: ProfileViewModel) {
    val uiState by viewModel.uiState.collectAsState()

    // 对话框状态
    var isBindDialogVisible by remember { mutableStateOf(false) }
    var isLoginDialogVisible by remember { mutableStateOf(false) }
    val isInviteDialogVisible = remember { mutableStateOf(false) }

    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // The window size in dp feeds the scale factor below, and it updates whenever the
    // configuration changes.
    val screenWidthDp = configuration.screenWidthDp.toFloat()
    val screenHeightDp = configuration.screenHeightDp.toFloat()

    // 获取系统栏占位
    val statusBarPadding = with(density) {
        WindowInsets.statusBars.getTop(this).toDp()
    }
    val navBarPadding = with(density) {
        WindowInsets.navigationBars.getBottom(this).toDp()
    }

    // The reference frame is 375 wide and 812 tall after removing the status and navigation bar
    // heights. Taking the smaller ratio keeps the design inside the window in both directions.
    // Example: a 393 by 851 window with 24dp and 48dp bars gives scaleX 1.048 and scaleY 779/812 ≈
    // 0.959, so scale is 0.959.
    val scaleX = screenWidthDp / 375f
    val scaleY = (screenHeightDp - statusBarPadding.value - navBarPadding.value) / 812f
    val scale = minOf(scaleX, scaleY)
    remember { mutableStateOf(false) }

    // Offsets inside this Box are measured from its top-left corner, which sits below the status
    // bar because of the padding applied here.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // 标题栏
            Box(
                modifier = Modifier.fillMaxWidth().height(scaledDp(scale, 50)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "个人中心",
                    color = Color.Black,
                    fontSize = scaledSp(scale, 20),
                    fontWeight = FontWeight.Bold
                )
            }

        }

        // The avatar is placed at (25, 50) in reference units with a 94 unit size. It is cropped
        // to a circle, so non-square images fill it without distortion.
        Image(
            painter = painterResource(id = R.drawable.profile_avatar),
            contentDescription = "Avatar",
            modifier = Modifier
                .offset(x = scaledDpOf(25f, scale), y = scaledDpOf(50f, scale))
                .size(scaledDpOf(94f, scale))
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )

        // 用户信息区域
        Column(
            modifier = Modifier.offset(x = scaledDpOf(116f, scale), y = scaledDpOf(68f, scale))
        ) {
            // Bound means there is a profile and its isBound flag is set. A null profile is
            // treated as a guest.
            val profile: UserProfile? = uiState.profile
            val isBound = profile != null && profile.isBound
            var isPasswordVisible by remember { mutableStateOf(false) }
            if (isBound) {
                // A non-empty saved account takes precedence. Otherwise the profile's account is
                // used, and if that is null a fixed placeholder literal is shown.
                val account = uiState.savedAccount.ifEmpty { profile?.account ?: "账户" }
                Text(
                    text = account,
                    color = Color.Black,
                    fontSize = (17 * scale).sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(scaledDp(scale, 4)))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val password = uiState.savedPassword
                    // While hidden, the text is a fixed run of dots whatever the password length.
                    // When revealed with no saved password, a hint literal is shown instead of an
                    // empty line.
                    val passwordText = if (isPasswordVisible) {
                        if (password.isNotEmpty()) password else "重新登录可显示"
                    } else {
                        "••••••••"
                    }
                    val passwordFontSize = 14 * scale
                    Text(
                        text = passwordText,
                        color = Color(0xFF666666),
                        fontSize = passwordFontSize.sp
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The eye toggle appears only when a saved password exists. With an empty
                    // saved password, the visibility flag cannot be flipped from here.
                    if (password.isNotEmpty()) {
                        // The icon size adds 4 to the scaled font number and reads it as dp. At
                        // scale 1 this gives 18dp beside 14sp text.
                        Icon(
                            painter = painterResource(
                                id = if (isPasswordVisible) R.drawable.ic_eye_open else R.drawable.ic_eye_closed
                            ),
                            contentDescription = if (isPasswordVisible) "隐藏密码" else "显示密码",
                            modifier = Modifier
                                .size((passwordFontSize + 4).dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) { isPasswordVisible = !isPasswordVisible },
                            tint = Color(0xFF999999)
                        )
                    }
                }
            } else {
                Text(
                    text = "游客用户",
                    color = Color.Black,
                    fontSize = (scale * 17).sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(scaledDp(scale, 4)))
                val displayId = uiState.displayId
                // An empty display id means it has not arrived yet, so a loading literal is shown
                // after the "ID: " prefix.
                val displayText = if (displayId.isNotEmpty()) displayId else "加载中..."
                Text(
                    text = "ID: $displayText",
                    color = Color(0xFF666666),
                    fontSize = (scale * 14).sp
                )
            }
        }

        // 绑定/切换账号按钮
        val profile = uiState.profile
        // The bound state is recomputed outside the column above. The label text and the flag
        // passed to openAccountPage both depend on it.
        val isBound = profile != null && profile.isBound
        val labelFontSize = 16 * scale
        Text(
            text = if (isBound) "切换账号" else "绑定登录",
            modifier = Modifier
                .offset(x = scaledDpOf(283f, scale), y = scaledDpOf(80f, scale))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { openAccountPage(isBound, navController) },
            fontSize = labelFontSize.sp,
            fontWeight = FontWeight.Bold,
            style = TextStyle(brush = Brush.horizontalGradient(gradientColors))
        )

        // 会员横幅
        val membershipProfile: UserProfile? = uiState.profile
        val level: MembershipLevel? = membershipProfile?.level
        // VIP needs a profile, a non-null level whose id is above 1, and a profile not marked
        // expired. A level id of 1 is never VIP.
        val isVip = membershipProfile != null && level != null && level.id > 1 && !membershipProfile.isExpired
        // The VIP banner sits lower (154 against 135) and narrower. Its width is 327 × 0.75 =
        // 245.25 scaled units, against 327 × 1.1 = 359.7 for the regular banner.
        val bannerY = if (isVip) 154f else 135f
        val widthFactor = if (isVip) 0.75f else 1.1f
        Box(
            modifier = Modifier
                .offset(x = scaledDpOf(if (isVip) 23f else 11f, scale), y = scaledDpOf(bannerY, scale))
                .width((327 * widthFactor * scale).dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { openMembership(navController) }
        ) {
            Image(
                painter = painterResource(
                    id = if (isVip) R.drawable.profile_banner_vip else R.drawable.profile_banner
                ),
                contentDescription = "Membership Banner",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
            if (isVip) {
                val daysRemaining = membershipProfile?.daysRemaining ?: 0
                // Any "Z" is removed and everything after the first '.' is dropped, so fractional
                // seconds never reach the pattern. The remaining text is parsed as UTC to epoch
                // milliseconds. A null expireAt, a null parse result or any exception yields 0.
                val expireTime = membershipProfile?.expireAt?.let { expireAt ->
                    try {
                        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                        format.timeZone = TimeZone.getTimeZone("UTC")
                        format.parse(expireAt.replace("Z", "").split(".")[0])?.time ?: 0L
                    } catch (e: Exception) {
                        0L
                    }
                } ?: 0L
                // The current time is kept in state so that each update pushed by the callback
                // recomposes the countdown numbers.
                var currentTime by remember { mutableStateOf(System.currentTimeMillis()) }
                // When the expiry is 0 or already past, remaining is not positive, and both
                // minutes and hours fall to 0.
                val remaining = expireTime - currentTime
                // Milliseconds are truncated to whole minutes and then to whole hours. Example:
                // 7,500,000 ms gives 125 minutes and 2 hours.
                val totalMinutes = if (remaining > 0L) (remaining / 60000).toInt() else 0
                val totalHours = totalMinutes / 60
                // The effect is keyed on expireTime, so it restarts with the new value whenever
                // the parsed expiry changes, and is cancelled when the VIP branch leaves
                // composition.
                LaunchedEffect(expireTime) {
                    refreshUntilExpiry(expireTime) { currentTime = it }
                }
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .offset(x = scaledDpOf(100f, scale), y = scaledDpOf(-26f, scale))
                        .padding(end = scaledDp(scale, 24)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The branch order is the profile's daysRemaining first, then hours when there
                    // are at least 2, then minutes when any remain; otherwise the row is empty.
                    // Example: with 0 days, 125 minutes shows 2 hours, while 119 minutes shows 119
                    // minutes because its hour count is 1. Days come from the profile, not from
                    // expireTime.
                    if (daysRemaining > 0) {
                        Text(
                            text = daysRemaining.toString(),
                            fontSize = (40 * scale).sp,
                            fontWeight = FontWeight.Bold,
                            style = TextStyle(brush = Brush.horizontalGradient(gradientColors))
                        )
                        Spacer(modifier = Modifier.width(scaledDp(scale, 6)))
                        Text(
                            text = "天",
                            fontSize = labelFontSize.sp,
                            fontWeight = FontWeight.Bold,
                            style = TextStyle(brush = Brush.horizontalGradient(gradientColors))
                        )
                    } else if (totalHours >= 2) {
                        Text(
                            text = totalHours.toString(),
                            fontSize = (40 * scale).sp,
                            fontWeight = FontWeight.Bold,
                            style = TextStyle(brush = Brush.horizontalGradient(gradientColors))
                        )
                        Spacer(modifier = Modifier.width(scaledDp(scale, 6)))
                        Text(
                            text = "小时",
                            fontSize = labelFontSize.sp,
                            fontWeight = FontWeight.Bold,
                            style = TextStyle(brush = Brush.horizontalGradient(gradientColors))
                        )
                    } else if (totalMinutes > 0) {
                        Text(
                            text = totalMinutes.toString(),
                            fontSize = (40 * scale).sp,
                            fontWeight = FontWeight.Bold,
                            style = TextStyle(brush = Brush.horizontalGradient(gradientColors))
                        )
                        Spacer(modifier = Modifier.width(scaledDp(scale, 6)))
                        Text(
                            text = "分钟",
                            fontSize = labelFontSize.sp,
                            fontWeight = FontWeight.Bold,
                            style = TextStyle(brush = Brush.horizontalGradient(gradientColors))
                        )
                    }
                }
            }
        }

        // 菜单列表
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
        ) {
            // The menu starts 255 scaled units down, the sum 135 + 120 written inline, below the
            // top of this column.
            Spacer(modifier = Modifier.height(scaledDpOf(135f + 120, scale)))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = scaledDp(scale, 20)),
                verticalArrangement = Arrangement.spacedBy(scaledDp(scale, 16))
            ) {
                // Every row uses the same 64 height, 32 icon and 18 text size, scaled, with 16
                // units between rows. Only this first row is highlighted.
                profileMenuItem(
                    "邀请好友获得奖励", true, R.drawable.ic_invite,
                    scaledDp(scale, 64), scaledDp(scale, 32), scaledSp(scale, 18)
                ) { openInviteFriends(navController) }
                // This row shows the invite-code dialog on this page rather than navigating
                // elsewhere.
                profileMenuItem(
                    "填写邀请码", false, R.drawable.ic_invite,
                    scaledDp(scale, 64), scaledDp(scale, 32), scaledSp(scale, 18)
                ) { isInviteDialogVisible.value = true }
                profileMenuItem(
                    "免费抽会员", false, R.drawable.ic_lottery,
                    scaledDp(scale, 64), scaledDp(scale, 32), scaledSp(scale, 18)
                ) { openLottery(navController) }
                profileMenuItem(
                    "在线客服", false, R.drawable.ic_service,
                    scaledDp(scale, 64), scaledDp(scale, 32), scaledSp(scale, 18)
                ) { openCustomerService(navController) }
                profileMenuItem(
                    "我的设备", false, R.drawable.ic_devices,
                    scaledDp(scale, 64), scaledDp(scale, 32), scaledSp(scale, 18)
                ) { openDevices(navController) }
                profileMenuItem(
                    "使用记录", false, R.drawable.ic_devices,
                    scaledDp(scale, 64), scaledDp(scale, 32), scaledSp(scale, 18)
                ) { navController.navigate("usage") }
            }
        }
    }

    if (isBindDialogVisible) {
        // Both callbacks close the dialog. The bind callback forwards the three strings to the
        // view model first. isBinding comes from the current UI state.
        showBindAccountDialog(
            onDismiss = { isBindDialogVisible = false },
            onBind = { account, password, code ->
                viewModel.bindAccount(account, password, code)
                isBindDialogVisible = false
            },
            isBinding = uiState.isBinding
        )
    }

    if (isLoginDialogVisible) {
        // The login callback hands the email and password to the view model and then hides the
        // dialog in the same way.
        showLoginDialog(
            onDismiss = { isLoginDialogVisible = false },
            onLogin = { email, password ->
                viewModel.login(email, password)
                isLoginDialogVisible = false
            },
            isBinding = uiState.isBinding
        )
    }

    // 邀请码对话框
    if (isInviteDialogVisible.value) {
        // The API client and the dialog state are obtained only while the dialog is composed.
        // Because the states are remembered inside this branch, the code, saving flag and error
        // text reset each time the dialog reopens.
        val apiService = koinInject<ApiService>()
        val inviteCodeState = remember { mutableStateOf("") }
        val isSavingState = remember { mutableStateOf(false) }
        val errorState = remember { mutableStateOf("") }
        val scope = rememberCoroutineScope()

        AlertDialog(
            onDismissRequest = {
                if (!isSavingState.value) {
                    isInviteDialogVisible.value = false
                }
            },
            confirmButton = {
                ProfileSaveButtonContent(scope, inviteCodeState, isSavingState, apiService, errorState, isInviteDialogVisible)()
            },
            dismissButton = { ProfileCancelButtonContent(isInviteDialogVisible, isSavingState) },
            title = { InviteCodeDialogTitle() },
            text = { ProfileInputFieldsContent(inviteCodeState, errorState, isSavingState)() }
        )
    }
}

/**
 * Takes scale first and an Int value. Example: scaledDp(0.959f, 50) is about 47.95dp.
 */
fun scaledDp(scale: Float, value: Int): Dp = (value * scale).dp

/**
 * Takes the value first, as a Float, and the scale second. This is the reverse order of scaledDp,
 * so swapping the arguments still compiles only when both are Floats.
 */
fun scaledDpOf(value: Float, scale: Float): Dp = (value * scale).dp

/**
 * Same as scaledDp but returns sp. Example: scale 0.959 turns 20 into about 19.18sp.
 */
fun scaledSp(scale: Float, value: Int): TextUnit = (value * scale).sp
