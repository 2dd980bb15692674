/*
 * Renders a browser toolbar: a 48 dp row holding back, title, forward, refresh and close buttons,
 * with a thin green progress bar under it while loading. Every value is captured in the
 * constructor, and each button calls its matching callback. canForward is the only flag that
 * affects the buttons; it both disables the forward button and dims its icon.
 */
package app.browser

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * There is no back-enabled flag here, so the back button stays clickable whatever the history
 * holds.
 */
class BrowserToolbarLambda(
    val isLoading: Boolean,
    val progress: Int,
    val onBack: () -> Unit,
    val onForward: () -> Unit,
    val canForward: Boolean,
    val onRefresh: () -> Unit,
    val onClose: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Stacks the button row above the optional progress bar.
        Column(verticalArrangement = Arrangement.Top) {
            // The 48 dp height leaves room for the 40 dp buttons, with 4 dp of padding at each
            // side.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.size(40.dp),
                ) {
                    BackIconLambda()
                }

                // Weight 1f lets the title fill whatever width the four buttons leave, cut to one
                // line with an ellipsis.
                Text(
                    text = "蓝鲸加速",
                    style = TextStyle(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                Color(0xFF310BE8),
                                Color(0xFF0027FE),
                                Color(0xFF8200FF),
                                Color(0xFFD703FF),
                            ),
                        ),
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                    ),
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )

                // Disabling the button blocks clicks, but the icon sets its own tint, so the
                // dimming has to come from ForwardIconLambda using the same flag.
                IconButton(
                    onClick = onForward,
                    modifier = Modifier.size(40.dp),
                    enabled = canForward,
                ) {
                    // ForwardIconLambda is a class rather than an object, so it is constructed
                    // first and then invoked by the trailing ().
                    ForwardIconLambda(
                        enabled = canForward,
                    )()
                }

                IconButton(
                    onClick = onRefresh,
                    modifier = Modifier.size(40.dp),
                ) {
                    RefreshIconLambda()
                }

                IconButton(
                    onClick = onClose,
                    modifier = Modifier.size(40.dp),
                ) {
                    CloseIconLambda()
                }
            }

            // When loading ends, the bar is removed and not just hidden, so the toolbar shrinks by
            // its 2 dp.
            if (isLoading) {
                // progress is read as a percentage; for example 45 becomes 0.45f and 100 fills the
                // width.
                LinearProgressIndicator(
                    progress = progress / 100f,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp),
                    color = Color(0xFF4CAF50),
                )
            }
        }
    }
}
