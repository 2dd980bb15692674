/*
 * Rotates a banner pager forever, waiting the interval in milliseconds before every move and
 * wrapping from the last page back to the first.
 */
package app.ui.sites

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import com.galberen.vpn.data.model.Banner
import kotlinx.coroutines.delay

private suspend fun BannerAutoScroll(
    bannerInterval: Int,
    pagerState: PagerState,
    banners: List<Banner>
) {
    delay(bannerInterval.toLong())
    while (true) {
        // With 3 banners on page 2, (2 + 1) % 3 gives page 0, animated over 500 ms.
        pagerState.animateScrollToPage(
            page = (pagerState.currentPage + 1) % banners.size,
            animationSpec = tween(500, easing = FastOutSlowInEasing)
        )
        delay(bannerInterval.toLong())
    }
}
