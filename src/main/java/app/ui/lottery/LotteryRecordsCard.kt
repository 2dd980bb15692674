/*
 * Renders the winning-records card as composable content: a white rounded card holding a header, a
 * divider and either an empty-state message or a scrolling list. Each record becomes a RecordItem
 * row. Each row also receives the constructor's mode, timestamp and title as invite bonus days,
 * expiry time and share text, plus the current clock time. Tapping the close label calls
 * onDismiss, and a row's share action calls onItemClick with that row's record. Every size except
 * the divider thickness is multiplied by scale.
 */
package app.ui.lottery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galberen.vpn.data.model.LotteryRecord

/** 中奖记录弹窗的卡片内容。 */
internal class LotteryRecordsCard(
    private val scale: Float,
    private val mode: Int,
    private val timestamp: Long,
    private val expanded: MutableState<*>,
    private val title: String,
    private val records: List<LotteryRecord>,
    private val onDismiss: () -> Unit,
    private val onItemClick: (LotteryRecord) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val s = scale
        // The 0.7 fraction limits the card to 70% of the height offered by the parent; corner
        // radius scales, so scale 1.5 gives 24 dp.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(fraction = 0.7f),
            shape = RoundedCornerShape((16 * s).dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top
            ) {
                // A Box lets the title be centered across the full width while the close label is
                // pinned to the end edge, instead of the two being laid out side by side.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding((16 * s).dp)
                ) {
                    Text(
                        text = "中奖记录",
                        modifier = Modifier.align(Alignment.Center),
                        fontSize = (18 * s).sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.Black
                    )
                    // The remembered interaction source with a null indication makes the close
                    // label clickable without any ripple or pressed highlight.
                    Text(
                        text = "关闭",
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = onDismiss
                            ),
                        fontSize = (14 * s).sp,
                        color = Color.Gray
                    )
                }
                // The divider thickness stays at 1 dp whatever the scale.
                Divider(thickness = 1.dp, color = Color(0xFFEEEEEE))
                // With no records, the placeholder box fills the remaining column space and
                // centers its message, and no list is composed.
                if (records.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "暂无中奖记录",
                            fontSize = (14 * s).sp,
                            color = Color.Gray
                        )
                    }
                } else {
                    // nowMs is read as each row composes, so rows can see slightly different times
                    // and only get a new value when recomposed; padding scales, so scale 2 gives
                    // 24 dp at the sides and 16 dp top and bottom.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = (12 * s).dp, vertical = (8 * s).dp)
                    ) {
                        // The card's title is passed to every row, not a per-record one.
                        items(records) { record ->
                            RecordItem(
                                record = record,
                                inviteBonusDays = mode,
                                inviteBonusExpiresAtMs = timestamp,
                                nowMs = System.currentTimeMillis(),
                                inviteShareText = title,
                                onShare = { onItemClick(record) },
                                scale = s
                            )
                        }
                    }
                }
            }
        }
    }
}
