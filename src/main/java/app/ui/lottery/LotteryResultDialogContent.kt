/*
 * Builds the body of a lottery result card in Compose: an emoji, a headline and a description
 * derived from isWinner and result.prize, then one of three action areas. A when picks the action
 * area by checking showShareButton first and then !isWinner, so the share prompt appears whenever
 * showShareButton is true, even for a non-winner. The composable holds no state of its own. Each
 * click goes straight to a caller lambda, except the share box, which gets an ActionLambda built
 * from shareText, context and onPurchaseClick.
 */
package app.ui.lottery

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galberen.vpn.data.model.LotteryResult
import ui.home.ActionLambda

/**
 * Every size except the card's outer 16.dp padding goes through scaledDp or scaledSp with
 * scale, so the card keeps its proportions as scale changes.
 */
@Composable
internal fun LotteryResultDialogContent(
    scale: Float,
    isWinner: Boolean,
    result: LotteryResult,
    showShareButton: Boolean,
    onPurchaseClick: () -> Unit,
    onShareClick: () -> Unit,
    shareText: String,
    context: Context,
    onDismissClick: () -> Unit
) {
    // The fixed 16.dp outer padding insets the card from the dialog edges, and the container is
    // white whatever the theme.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = RoundedCornerShape(scaledDp(scale, 16)),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(scaledDp(scale, 24)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The elvis binds inside the winner branch, so a winner whose prize icon is null gets
            // the gift emoji, while a non-winner always gets the sad face whatever icon is set.
            Text(
                text = if (isWinner) result.prize.icon ?: "🎁" else "😢",
                fontSize = scaledSp(scale, 48)
            )

            Spacer(modifier = Modifier.height(scaledDp(scale, 16)))

            // Winners see the prize name as the headline, and everyone else sees a fixed
            // consolation headline.
            Text(
                text = if (isWinner) result.prize.name else "很遗憾",
                fontSize = scaledSp(scale, 24),
                fontWeight = FontWeight.Bold,
                color = Color.Black
            )

            Spacer(modifier = Modifier.height(scaledDp(scale, 8)))

            // The description is chosen by prize.type alone, not by isWinner. An unlisted type
            // yields an empty string, which leaves a blank 14sp line.
            Text(
                text = when (result.prize.type) {
                    1 -> "没有中奖，下次一定！"
                    2 -> "额外获得1次抽奖机会"
                    3 -> "获得${result.prize.value}小时VIP体验\n已自动发放到您的账户"
                    // value is read in tenths, so 85 / 10.0 prints as "8.5" and 9 prints as "0.9".
                    // String.format uses the default locale, so some locales print a comma instead
                    // of the dot.
                    4 -> "获得${String.format("%.1f", result.prize.value / 10.0)}折优惠券"
                    5 -> "邀请好友额外获得${result.prize.value}天会员\n24小时内有效，仅限一次"
                    else -> ""
                },
                fontSize = scaledSp(scale, 14),
                color = Color.Gray,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(scaledDp(scale, 24)))

            // Branch order decides the layout. With showShareButton true, the share layout wins
            // even when isWinner is false, and a winner without it falls through to the single
            // button at the end.
            when {
                showShareButton -> {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // clip comes before background and clickable, so both the gradient and the
                        // click ripple are cut to the pill shape; with height 48 and corner 24 the
                        // ends are full semicircles. Its click handler is an ActionLambda carrying
                        // shareText, context and onPurchaseClick with actionType 1.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(scaledDp(scale, 48))
                                .clip(RoundedCornerShape(scaledDp(scale, 24)))
                                .background(Brush.horizontalGradient(gradientColors))
                                .clickable(
                                    onClick = ActionLambda(
                                        first = shareText,
                                        second = context,
                                        third = onPurchaseClick,
                                        actionType = 1
                                    )
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "立即分享给好友",
                                fontSize = scaledSp(scale, 16),
                                fontWeight = FontWeight.Bold,
                                color = Color.White
                            )
                        }

                        Spacer(modifier = Modifier.height(scaledDp(scale, 12)))

                        // The text link under the share box calls onShareClick, and
                        // GiveUpButtonLabel(scale) returns content that is invoked with the
                        // TextButton's RowScope as receiver.
                        TextButton(onClick = onShareClick) {
                            GiveUpButtonLabel(scale)(this)
                        }
                    }
                }
                !isWinner -> {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // This box has the same pill styling as the share box, but a plain click
                        // goes to onDismissClick.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(scaledDp(scale, 48))
                                .clip(RoundedCornerShape(scaledDp(scale, 24)))
                                .background(Brush.horizontalGradient(gradientColors))
                                .clickable(onClick = onDismissClick),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "去购买会员",
                                fontSize = scaledSp(scale, 16),
                                fontWeight = FontWeight.Bold,
                                color = Color.White
                            )
                        }

                        Spacer(modifier = Modifier.height(scaledDp(scale, 12)))

                        // The secondary link here calls onPurchaseClick, and RetryButtonLabel
                        // supplies its label in the same receiver-invoking way.
                        TextButton(onClick = onPurchaseClick) {
                            RetryButtonLabel(scale)(this)
                        }
                    }
                }
                else -> {
                    // Winners without a share prompt get one solid purple Button wired to
                    // onPurchaseClick. Its label comes from SwitchableItemLambda(scale, 0),
                    // applied to the button's RowScope.
                    Button(
                        onClick = onPurchaseClick,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(scaledDp(scale, 24)),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8200FF))
                    ) {
                        SwitchableItemLambda(scale, 0).invoke(this)
                    }
                }
            }
        }
    }
}
