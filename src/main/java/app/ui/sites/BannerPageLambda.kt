/*
 * Draws one banner page of a pager. Pages fade and shrink as they move away from the scroll
 * position. The image address is resolved against the base URL, with the raw image URL used when
 * that gives null. A tap reports that page's banner to the handler.
 */
package app.ui.sites

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.galberen.vpn.data.model.Banner
import kotlin.math.absoluteValue

private class BannerPageLambda(
    private val pagerState: PagerState,
    private val banners: List<Banner>,
    private val baseUrl: String,
    private val onBannerClick: (Banner) -> Unit
) {
    @Composable
    operator fun PagerScope.invoke(page: Int) {
        // Signed distance in pages from the scroll position. With current page 2 and fraction
        // 0.25, page 2 gets 0.25 and page 3 gets -0.75.
        val pageOffset = ((pagerState.currentPage - page) + pagerState.currentPageOffsetFraction)
        // The distance is clamped to 1, so alpha runs from 1 at the centre down to 0.7 one page
        // away or farther. Scale below likewise runs from 1 down to 0.9.
        val alpha = 1f - (pageOffset.absoluteValue.coerceIn(0f, 1f) * 0.3f)
        val scale = 1f - (pageOffset.absoluteValue.coerceIn(0f, 1f) * 0.1f)

        AsyncImage(
            model = resolveIconUrl(banners[page].imageUrl, baseUrl) ?: banners[page].imageUrl,
            contentDescription = banners[page].title,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    this.alpha = alpha
                    scaleX = scale
                    scaleY = scale
                }
                .clickable { 
                    onBannerClick(banners[page])
                },
            contentScale = ContentScale.FillWidth
        )
    }
}
