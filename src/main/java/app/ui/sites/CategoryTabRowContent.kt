/*
 * Draws a horizontally scrolling row of category items. Each item is a 48dp coloured rounded
 * square above a one-line label, and the square shows either a remote icon or the first characters
 * of the name. Item width comes from the surrounding box constraints, so four items and their gaps
 * fill the visible width and any further items scroll. Selection is not stored here: the caller
 * passes the selected index in and receives tapped indices through the click callback.
 */
package app.ui.sites

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.galberen.vpn.data.model.SiteCategory

/**
 * Category tab row content: a horizontally scrollable row with one item per category.
 */
class CategoryTabRowContent(
    private val categories: List<SiteCategory>,
    private val selectedIndex: Int,
    private val iconBaseUrl: String,
    private val onCategoryClick: (Int) -> Unit
) {
    /**
     * Declared as an extension on the constraints scope so that maxWidth can be read, which means
     * it can only be called from inside a BoxWithConstraints content block.
     */
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // Subtracts the three 16dp gaps between four items: at a maxWidth of 360dp each item is
        // (360 - 48) / 4 = 78dp, and 4 × 78 + 48 = 360, so exactly four items fit before the row
        // scrolls.
        val itemWidth = (this.maxWidth - 48.dp) / 4

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Indices are list positions, and an item is highlighted only when its position equals
            // selectedIndex, so an index outside the list highlights nothing.
            categories.forEachIndexed { index, category ->
                val isSelected = index == selectedIndex
                // Any exception from parsing the configured colour string falls back to a fixed
                // colour instead of failing composition.
                val iconColor = try {
                    Color(android.graphics.Color.parseColor(category.iconColor))
                } catch (e: Exception) {
                    Color(0xFF667EEA)
                }

                // The iconImage field is tried first, and icon is used only when that resolution
                // returns null.
                val iconUrl = resolveIconUrl(category.iconImage, iconBaseUrl)
                    ?: resolveIconUrl(category.icon, iconBaseUrl)

                androidx.compose.foundation.layout.Column(
                    modifier = Modifier
                        .width(itemWidth)
                        .clickable { onCategoryClick(index) },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Icon container
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(11.dp))
                            .background(iconColor),
                        contentAlignment = Alignment.Center
                    ) {
                        if (!iconUrl.isNullOrBlank()) {
                            val context = LocalContext.current
                            // Disk caching is turned off and memory caching is on, so icons are
                            // reused from the in-memory cache but downloaded again once that cache
                            // no longer holds them.
                            val imageRequest = ImageRequest.Builder(context)
                                .data(iconUrl)
                                .crossfade(true)
                                .diskCachePolicy(CachePolicy.DISABLED)
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .build()

                            AsyncImage(
                                model = imageRequest,
                                contentDescription = category.name,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        } else {
                            // Shows up to two leading characters of the name; shorter names show
                            // fewer.
                            Text(
                                text = category.name.take(2),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color.White
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // The selected item differs only in this label's heavier weight and darker
                    // colour, while the icon box looks the same.
                    Text(
                        text = category.name,
                        fontSize = 12.sp,
                        fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
                        color = if (isSelected) Color(0xFF333333) else Color(0xFF999999),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
