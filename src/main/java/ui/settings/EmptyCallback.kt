/*
 * No-op click callbacks; the three shared companion instances differ only in index, which invoke
 * never reads.
 */
package ui.settings

internal class EmptyCallback(private val index: Int) : () -> Unit {
    override fun invoke() {
        // 空操作
    }

    companion object {
        val onVersionClick = EmptyCallback(0)
        val onAgreementClick = EmptyCallback(1)
        val onPrivacyClick = EmptyCallback(2)
    }
}
