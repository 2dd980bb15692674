/*
 * Draws a full-screen form that switches between registering a new account and signing in to an
 * existing one, then calls the auth repository and stores the result. loginScreen keeps all form
 * state in remembered Compose state and scales every size by a factor taken from the screen size.
 * It passes that factor into customTextField so the inputs grow and shrink with the rest of the
 * layout. Pressing the main button checks the fields in a fixed order; if they pass, it launches a
 * coroutine that calls login or register. A returned token is written to secure storage and
 * preferences before onLoginSuccess runs, and switching tabs wipes the inputs and any error.
 */
package app.auth3

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.auth.AuthRepository
import app.prefs.PrefsStore
import app.security.SecureStorage
import com.galberen.vpn.R
import kotlin.math.min
import kotlinx.coroutines.launch

/**
 * Shared by the active tab label, its underline and the main button, so all three show the same
 * left-to-right gradient; the two bottom-row circles build their own two-color gradients from
 * colors in this list.
 */
val gradientColors = listOf(
    Color(0xFF310BE8),
    Color(0xFF0027FE),
    Color(0xFF8200FF),
    Color(0xFFD703FF)
)

/**
 * Holds no text of its own: the caller owns value and applies each edit through onValueChange, so
 * a keystroke shows only once the caller writes the new text back into its state. scale multiplies
 * every size. At scale 0.8 the field is 44.8dp tall with a 22.4dp corner radius, still half the
 * height, so both ends stay fully round.
 */
@Composable
fun customTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    isPassword: Boolean = false,
    scale: Float = 1f,
) {
    // Remembered per field instance and starts false; it is read only when choosing the visual
    // transformation below.
    val passwordVisible = remember { mutableStateOf(false) }
    
    // This Box supplies the grey rounded background and the clip. The inner TextField has every
    // container and indicator color set to transparent, so this Box is the only visible shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height((56 * scale).dp)
            .clip(RoundedCornerShape((28 * scale).dp))
            .background(Color(0xFFF5F5F5)),
        contentAlignment = Alignment.CenterStart
    ) {
        // singleLine keeps each field to one row, which fits inside the fixed-height Box above.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = (16 * scale).dp),
            placeholder = {
                Text(
                    text = placeholder,
                    color = Color(0xFFB4BBBF),
                    fontSize = (14 * scale).sp
                )
            },
            singleLine = true,
            visualTransformation = if (isPassword && !passwordVisible.value) {
                // Masks the characters on screen only for password fields while passwordVisible is
                // false; the text passed to onValueChange is unchanged.
                PasswordVisualTransformation()
            } else {
                VisualTransformation.None
            },
            keyboardOptions = if (isPassword) {
                // The password keyboard type is requested only for password fields; the account
                // field uses the default options.
                KeyboardOptions(keyboardType = KeyboardType.Password)
            } else {
                KeyboardOptions.Default
            },
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                cursorColor = Color(0xFF8200FF)
            )
        )
    }
}

/**
 * Hosts the whole form. initialExisting only seeds the tab on first composition, because its
 * remember call has no key, so a later change to that argument does not switch tabs.
 * onLoginSuccess runs after a sign-in or a registration, once the token and the credentials have
 * all been saved.
 */
@Composable
fun loginScreen(
    navController: NavController,
    authRepository: AuthRepository,
    preferencesManager: PrefsStore,
    secureStorage: SecureStorage,
    initialExisting: Boolean = false,
    onLoginSuccess: () -> Unit
) {
    var isExistingAccount by remember { mutableStateOf(initialExisting) }
    var account by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // Null hides the error line. Each validation or repository failure sets it, and any edit to a
    // field clears it.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Tied to this composition: leaving the screen cancels a running login or register coroutine.
    val scope = rememberCoroutineScope()
    
    // Rebuilt on each recomposition from the shared color list; the active tab label and its
    // underline use it.
    val gradientBrush = Brush.horizontalGradient(gradientColors)
    
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.toFloat()
    val screenHeight = configuration.screenHeightDp.toFloat()
    // Sizes are designed for a 375 by 812 dp screen and are scaled by the smaller of the two
    // ratios, so the layout shrinks to fit whichever side is tighter. On a 360 by 640 dp screen
    // the ratios are 0.96 and about 0.788, so the scale is about 0.788 and 24.scaledDp() gives
    // about 18.9dp.
    val baseScale = min(screenWidth / 375f, screenHeight / 812f)
    
    // Local helpers that capture baseScale, so each hard-coded size in this layout can be written
    // as its design value.
    fun Int.scaledDp() = (this * baseScale).dp
    fun Int.scaledSp() = (this * baseScale).sp
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.scaledDp()),
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(modifier = Modifier.height(60.scaledDp()))
            
            // Logo区域
            Image(
                painter = painterResource(id = R.drawable.login_logo),
                contentDescription = "Logo",
                modifier = Modifier.size(50.scaledDp()),
                contentScale = ContentScale.Fit
            )
            
            Spacer(modifier = Modifier.height(24.scaledDp()))
            
            // 标题区域
            Text(
                text = if (isExistingAccount) "欢迎回来" else "欢迎登陆",
                color = Color.Black,
                fontSize = 28.scaledSp(),
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "      星桥加速器",
                color = Color.Black,
                fontSize = 28.scaledSp(),
                fontWeight = FontWeight.Bold
            )
            
            Spacer(modifier = Modifier.height(12.scaledDp()))
            
            Text(
                text = if (isExistingAccount) "登录已有账号，恢复会员状态" else "注册新账号，享受安全私密环境",
                color = Color.Gray,
                fontSize = 14.scaledSp()
            )
            
            Spacer(modifier = Modifier.height(24.scaledDp()))
            
            // 标签按钮
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start
            ) {
                // 注册标签
                Column(
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { 
                            // Switching tabs clears all three inputs and the error, so typed text
                            // and messages from one mode never carry over to the other. indication
                            // is null, so taps on a tab show no ripple.
                            isExistingAccount = false
                            account = ""
                            password = ""
                            confirmPassword = ""
                            errorMessage = null
                        }
                        .padding(end = 32.scaledDp()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // For the active label, color stays Unspecified so the gradient brush in the
                    // style paints the text; the inactive label gets flat grey and a plain style.
                    Text(
                        text = "注册",
                        color = if (!isExistingAccount) Color.Unspecified else Color(0xFFAAAAAA),
                        fontSize = 18.scaledSp(),
                        fontWeight = if (!isExistingAccount) FontWeight.Bold else FontWeight.Normal,
                        style = if (!isExistingAccount) {
                            androidx.compose.ui.text.TextStyle(brush = gradientBrush)
                        } else {
                            androidx.compose.ui.text.TextStyle()
                        }
                    )
                    Spacer(modifier = Modifier.height(6.scaledDp()))
                    // The underline keeps its 40 by 3 size in both states and only turns
                    // transparent when inactive, so the row does not shift as the tabs change.
                    Box(
                        modifier = Modifier
                            .width(40.scaledDp())
                            .height(3.scaledDp())
                            .clip(RoundedCornerShape(2.dp))
                            .background(
                                if (!isExistingAccount) gradientBrush
                                else Brush.horizontalGradient(
                                    colors = listOf(Color.Transparent, Color.Transparent)
                                )
                            )
                    )
                }
                
                // 登录标签
                Column(
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { 
                            // Mirrors the register tab: the same resets, with the mode set to
                            // sign-in.
                            isExistingAccount = true
                            account = ""
                            password = ""
                            confirmPassword = ""
                            errorMessage = null
                        },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "登录",
                        color = if (isExistingAccount) Color.Unspecified else Color(0xFFAAAAAA),
                        fontSize = 18.scaledSp(),
                        fontWeight = if (isExistingAccount) FontWeight.Bold else FontWeight.Normal,
                        style = if (isExistingAccount) {
                            androidx.compose.ui.text.TextStyle(brush = gradientBrush)
                        } else {
                            androidx.compose.ui.text.TextStyle()
                        }
                    )
                    Spacer(modifier = Modifier.height(6.scaledDp()))
                    // Same underline as the register tab with the branches reversed, so exactly
                    // one of the two underlines is visible at a time.
                    Box(
                        modifier = Modifier
                            .width(40.scaledDp())
                            .height(3.scaledDp())
                            .clip(RoundedCornerShape(2.dp))
                            .background(
                                if (!isExistingAccount) Brush.horizontalGradient(
                                    colors = listOf(Color.Transparent, Color.Transparent)
                                )
                                else gradientBrush
                            )
                    )
                }
            }
            
            Spacer(modifier = Modifier.height(24.scaledDp()))
            
            // 输入框
            customTextField(
                value = account,
                onValueChange = { 
                    account = it
                    errorMessage = null
                },
                placeholder = "账号",
                scale = baseScale
            )
            
            Spacer(modifier = Modifier.height(16.scaledDp()))
            
            customTextField(
                value = password,
                onValueChange = { 
                    password = it
                    errorMessage = null
                },
                placeholder = "密码",
                isPassword = true,
                scale = baseScale
            )
            
            // 注册时显示确认密码
            if (!isExistingAccount) {
                // The confirm field exists only in register mode. confirmPassword is reset on
                // every tab switch, so a value typed before switching is never compared later.
                Spacer(modifier = Modifier.height(16.scaledDp()))
                
                customTextField(
                    value = confirmPassword,
                    onValueChange = { 
                        confirmPassword = it
                        errorMessage = null
                    },
                    placeholder = "确认密码",
                    isPassword = true,
                    scale = baseScale
                )
            }
            
            // 错误提示
            errorMessage?.let {
                // The spacer and message appear only while an error is set, so the button moves
                // down by their height while a message shows.
                Spacer(modifier = Modifier.height(8.scaledDp()))
                Text(
                    text = it,
                    color = Color.Red,
                    fontSize = 12.scaledSp()
                )
            }
            
            Spacer(modifier = Modifier.height(24.scaledDp()))
            
            // 操作按钮
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.scaledDp())
                    .clip(RoundedCornerShape(28.scaledDp()))
                    .background(Brush.horizontalGradient(gradientColors)),
                contentAlignment = Alignment.Center
            ) {
                // The Button's container is transparent, so the gradient of the surrounding
                // clipped Box shows through. That Box's 28 radius on a 56 height gives the pill
                // shape.
                Button(
                    onClick = {
                        when {
                            // Checks run from top to bottom and stop at the first match: empty
                            // account, then empty password, then the mode. Because the sign-in
                            // branch comes before the mismatch check, sign-in never looks at
                            // confirmPassword. When registering with password abc and confirm abd,
                            // the check reaches the mismatch branch and nothing is sent.
                            account.isEmpty() -> {
                                errorMessage = "请输入账号"
                            }
                            password.isEmpty() -> {
                                errorMessage = "请输入密码"
                            }
                            isExistingAccount -> {
                                // 登录流程
                                isLoading = true
                                // The error is cleared before the call so an old message does not
                                // sit beside the spinner. isLoading disables the button, which
                                // stops a second tap from starting a parallel login.
                                errorMessage = null
                                scope.launch {
                                    // Suspends until the repository returns a Result; fold then
                                    // runs exactly one of its two branches.
                                    val loginResult = authRepository.login(account, password)
                                    // On success the token, then the account and password are
                                    // saved, then onLoginSuccess runs. If any save
                                    // throws, onLoginSuccess is skipped and the save-failure
                                    // message shows. An exception from onLoginSuccess itself lands
                                    // in the same catch. finally clears isLoading on every success
                                    // path.
                                    loginResult.fold(
                                        onSuccess = { token ->
                                            try {
                                                secureStorage.saveToken(token)
                                                preferencesManager.saveAuthToken(token)
                                                preferencesManager.setAccount(account)
                                                secureStorage.savePassword(password)
                                                onLoginSuccess()
                                            } catch (e: Exception) {
                                                errorMessage = "登录成功但保存 Token 失败"
                                            } finally {
                                                isLoading = false
                                            }
                                        },
                                        onFailure = { error ->
                                            errorMessage = error.message ?: "登录失败"
                                            isLoading = false
                                        }
                                    )
                                }
                            }
                            // Reached only in register mode with both account and password
                            // non-empty. An empty confirm field against a non-empty password also
                            // lands here.
                            password != confirmPassword -> {
                                errorMessage = "密码不一致"
                            }
                            else -> {
                                // 注册流程
                                isLoading = true
                                // Same guards as sign-in: the error is cleared and the button
                                // stays disabled until a branch of fold resets isLoading.
                                errorMessage = null
                                scope.launch {
                                    // Follows the same save order and failure handling as the
                                    // sign-in path, so a registration also ends in onLoginSuccess;
                                    // only the messages differ.
                                    val registerResult = authRepository.register(account, password)
                                    registerResult.fold(
                                        onSuccess = { token ->
                                            try {
                                                secureStorage.saveToken(token)
                                                preferencesManager.saveAuthToken(token)
                                                preferencesManager.setAccount(account)
                                                secureStorage.savePassword(password)
                                                onLoginSuccess()
                                            } catch (e: Exception) {
                                                errorMessage = "注册成功但保存 Token 失败"
                                            } finally {
                                                isLoading = false
                                            }
                                        },
                                        onFailure = { error ->
                                            errorMessage = error.message ?: "注册失败"
                                            isLoading = false
                                        }
                                    )
                                }
                            }
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    enabled = !isLoading,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                    )
                ) {
                    // The spinner replaces the label from the tap until a branch of fold resets
                    // isLoading.
                    if (isLoading) {
                        CircularProgressIndicator(
                            color = Color.White,
                            modifier = Modifier.size(24.scaledDp()),
                            strokeWidth = 2.dp
                        )
                    } else {
                        // The label follows the current mode, so switching tabs changes both the
                        // action taken and the text on the button.
                        Text(
                            text = if (isExistingAccount) "确认登录" else "确认注册",
                            color = Color.White,
                            fontSize = 16.scaledSp(),
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(20.scaledDp()))
            
            // 提示文字
            if (isExistingAccount) {
                // The footer text follows the mode in the same way as the title and subtitle.
                Text(
                    text = "登录后将切换到新账号",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFF333333),
                    fontSize = 14.scaledSp(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "会员状态会同步更新",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFF333333),
                    fontSize = 14.scaledSp(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            } else {
                Text(
                    text = "请保管好您的账户密码",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFF333333),
                    fontSize = 14.scaledSp(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "客服无法帮助您找回",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFF333333),
                    fontSize = 14.scaledSp(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
            
            // Takes all leftover height in the full-size Column, pushing the bottom row to the
            // lower edge. If the content above already fills the height, this spacer gets no
            // space.
            Spacer(modifier = Modifier.weight(1f))
            
            // 底部栏
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.scaledDp()),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "您可以自由访问",
                    color = Color.Gray,
                    fontSize = 14.scaledSp()
                )
                // This Spacer and the divider Box both carry weight 1, so they split evenly the
                // width left after the text and the fixed-size items. The line therefore fills the
                // right half of that space.
                Spacer(modifier = Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(1.dp)
                        .background(Color(0xFFE5E5E5))
                )
                Spacer(modifier = Modifier.width(16.scaledDp()))
                // A 40 square clipped with a corner radius of 20, half its side, becomes a circle;
                // the same sizing applies to the second circle.
                Box(
                    modifier = Modifier
                        .size(40.scaledDp())
                        .clip(RoundedCornerShape(20.scaledDp()))
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    Color(0xFF310BE8),
                                    Color(0xFF8200FF)
                                )
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "G",
                        color = Color.White,
                        fontSize = 18.scaledSp(),
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.width(12.scaledDp()))
                // Same circle as the one before it, with a gradient running from the third to the
                // fourth shared color.
                Box(
                    modifier = Modifier
                        .size(40.scaledDp())
                        .clip(RoundedCornerShape(20.scaledDp()))
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    Color(0xFF8200FF),
                                    Color(0xFFD703FF)
                                )
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "f",
                        color = Color.White,
                        fontSize = 20.scaledSp(),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
