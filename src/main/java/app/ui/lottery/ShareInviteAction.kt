/*
 * Passes invite text to onShare: variant 0 substitutes a fixed promotional message when
 * inviteShareText is null, and other variants forward it unchanged, null included.
 */
package app.ui.lottery

internal class ShareInviteAction(
    private val inviteShareText: String?,
    private val variant: Int,
    private val onShare: (String?) -> Unit
) : () -> Unit {
    override fun invoke() {
        val defaultShareText = "我在用飞鸟加速器，速度超快！快来一起用吧！"
        when (variant) {
            0 -> onShare(inviteShareText ?: defaultShareText)
            else -> onShare(inviteShareText)
        }
    }
}
