/*
 * A callable that, each time it runs, reads the banner at its fixed index and hands it to the
 * click handler.
 */
package app.ui.sites

import com.galberen.vpn.data.model.Banner

internal class BannerClickLambda(
    private val banners: List<Banner>,
    private val index: Int,
    private val onClick: (Banner) -> Unit
) : () -> Unit {
    override fun invoke() {
        val banner = banners[index]
        onClick(banner)
    }
}
