/*
 * Stateless singleton that takes a UsdtOrderInfo and ignores it; invoking it has no effect.
 */
package app.membership

internal object NoopConsumer : (UsdtOrderInfo) -> Unit {
    override fun invoke(orderInfo: UsdtOrderInfo) {
    }
}
