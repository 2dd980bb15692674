package app.membership

/**
 * Accepts a UsdtOrderInfo and ignores it.
 */
private object NoopConsumer : (UsdtOrderInfo) -> Unit {
    override fun invoke(orderInfo: UsdtOrderInfo) {
    }
}
